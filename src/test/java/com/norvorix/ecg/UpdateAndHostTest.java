/*
 * Tests update checks and the fragment host. UpdateMgr.update is checked against a served version
 * 1.0.1. When the installed version differs, a dialog shows the served title and notes. Its
 * upgrade button downloads the file into the caller's files dir as aiarmour.apk. Installing then
 * fails, and the dialog stays open. When versions match, the two calls to update together show one
 * toast and no dialog. Network work is asynchronous, so waitFor polls a condition before
 * asserting. The last test starts WrapperActivity through UISwitch and checks that it hosts the
 * given fragment class and closes on back.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.norvorix.ecg.base.util.UISwitch;
import com.norvorix.ecg.base.util.UpdateMgr;
import com.norvorix.ecg.base.util.WrapperActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateAndHostTest extends AppTestBase {

    /**
     * Reads the text of a TextView inside the dialog by id. It throws if the id is missing or the
     * view is not a TextView.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherVersionOffersTheUpdateDownloadsItAndRefusesAForeignPackage() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateMgr.update(caller, false);
        // update returns before the check finishes, so the dialog is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现软件版本1.0.1", text(dialog, R.id.dialog_title));
        assertEquals("修复已知问题\n", text(dialog, R.id.dialog_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_neg_btn).getVisibility()); // updCode 0: may wait
        TextView upgrade = dialog.findViewById(R.id.dialog_posi_btn);
        // The click starts the download and shows the downloading toast at once.
        upgrade.performClick();
        assertEquals("正在下载...", lastToast());
        // the server's file is not this app's signed package
        waitFor(() -> "安装失败".equals(lastToast()));
        // After the failed install, the button shows the upgrade label again and the dialog stays
        // open.
        assertEquals("立即升级", upgrade.getText().toString());
        assertTrue(dialog.isShowing());
        // The downloaded file must be byte-for-byte the served update.apk.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/update.apk")),
                Files.readAllBytes(new File(caller.getFilesDir(), "aiarmour.apk").toPath())));
    }

    @Test
    public void theSameVersionEndsQuietlyOrSaysSoWhenAskedByHand() {
        // the installed app is already at the server's version
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.1";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateMgr.update(caller, false);
        // Between the call with false and this call with true, exactly one toast appears: the
        // "already latest" text.
        UpdateMgr.update(caller, true);
        // Waits until OkGo's OkHttp dispatcher has no running calls, so both checks have answered.
        // idle then runs the main-thread work that shows the toast.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals("已经是最新版本", lastToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theWrapperHostsTheFragmentClassItIsGivenAndBackClosesIt() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UISwitch.switchWithWrapperActivity(caller, ECGLeadOffFragment.class);
        // Robolectric records the start instead of launching, so the wrapper is built by hand from
        // the recorded intent.
        Intent intent = nextStarted(caller);
        WrapperActivity wrapper = Robolectric.buildActivity(WrapperActivity.class, intent).setup().get();
        androidx.fragment.app.Fragment hosted = wrapper.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(hosted instanceof ECGLeadOffFragment);
        // The fragment's root view is a direct child of the container.
        assertEquals(wrapper.findViewById(R.id.container), hosted.getView().getParent());
        // BaseBusinessFragment leaves the back key to the activity, which closes
        wrapper.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and up events are sent, and after them the wrapper is finishing.
        wrapper.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(wrapper.isFinishing());
    }
}
