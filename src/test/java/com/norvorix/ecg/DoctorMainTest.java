/*
 * Tests the doctor's main screen reached through a real login. The radio buttons and the ViewPager
 * must follow each other in both directions. The patient list fills from the server with a per-row
 * unseen dot, and a pull reloads it. A doctor without patients gets the empty view. Avatars are
 * checked both as the bitmap Fresco set and as the pixel actually drawn. The helpers row, text,
 * pullDown, image and drawn turn views into plain values. Anything that depends on a server reply
 * sits inside waitFor.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.DrawableParent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.doctor.MeFragment;
import com.norvorix.ecg.doctor.QRFragment;
import com.norvorix.ecg.doctor.UserListFragment;
import com.norvorix.ecg.base.api.LoginApi;
import com.lzy.okgo.callback.StringCallback;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.Call;
import okhttp3.Response;

/** The doctor's main screen after a real log in: three tabs and the patient list (GET /doctor/getPatientList). */
public class DoctorMainTest extends AppTestBase {

    @Test
    public void tabsAndRadioButtonsStayInStep() {
        MainActivity2 main = DoctorLoginTest.logIn("13800000001");
        ViewPager pager = main.findViewById(R.id.vp_content);
        Class<?>[] pages = {UserListFragment.class, QRFragment.class, MeFragment.class};
        RadioButton[] tabs = {main.findViewById(R.id.first), main.findViewById(R.id.two), main.findViewById(R.id.third)};
        assertTrue(tabs[0].isChecked());
        // Tab 0 starts checked, so visiting 2, 1, 0 changes the page on every click; starting with
        // 0 would test nothing for that step.
        for (int i : new int[]{2, 1, 0}) { // buttons -> pages
            tabs[i].performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            // The lookup uses the tag FragmentPagerAdapter gives the fragment at position i, and
            // getUserVisibleHint must be true only for the page the pager shows.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            assertTrue(pages[i].isInstance(shown) && shown.getUserVisibleHint());
        }
        // The order 1, 2, 0 again changes the page on each step, starting from page 0 where the
        // first loop ended.
        for (int i : new int[]{1, 2, 0}) { // pages -> buttons
            pager.setCurrentItem(i);
            idle();
            assertTrue(tabs[i].isChecked());
        }
    }

    private static View row(ListView list, int i) {
        // Idling first lets the ListView lay out rows for data that just arrived; getChildAt only
        // returns laid-out rows, so i must be a row on screen.
        idle();
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A drag down on the list, as the finger does it. */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // Y values are pixels inside the view: press at 10, a move to 60 to get past touch slop,
        // then 400 and 800 to drag far enough to trigger a refresh, and release at 800; all events
        // share the timestamp t.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0));
        }
    }

    @Test
    public void listsOwnPatientsAndReloadsOnPull() {
        MainActivity2 main = DoctorLoginTest.logIn("13800000001");
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 3);
        String[] names = {"张三", "李四", "赵五"};
        int[] dots = {View.VISIBLE, View.INVISIBLE, View.VISIBLE}; // 李四 is already seen
        for (int i = 0; i < 3; i++) {
            View r = row(list, i);
            assertEquals(names[i], text(r, R.id.name));
            assertEquals(dots[i], r.findViewById(R.id.iv).getVisibility());
            assertEquals("报告 解读 档案", text(r, R.id.name1) + " " + text(r, R.id.name2) + " " + text(r, R.id.name3));
        }
        // 张三 is marked seen on the server; only a pull shows it
        AtomicBoolean seen = new AtomicBoolean();
        // The patient is marked seen through the app's own API call, outside the screen, so the
        // list has no reason to change until it reloads.
        LoginApi.chakan(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                seen.set(true);
            }
        }, "7001");
        waitFor(seen::get);
        // The dot must still be visible here, proving that only the pull, and not the server
        // change alone, updates the row.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv).getVisibility());
        pullDown(main.findViewById(R.id.refreshLayout));
        waitFor(() -> row(list, 0).findViewById(R.id.iv).getVisibility() == View.INVISIBLE);
        // A reload that returns rows must keep the empty-state view hidden.
        assertEquals(View.GONE, main.findViewById(R.id.noReport).getVisibility());
    }

    @Test
    public void doctorWithoutPatientsSeesEmptyState() {
        // This seeded doctor has no bound patients, so the empty-state view must appear and the
        // list must be hidden.
        MainActivity2 main = DoctorLoginTest.logIn("13800000003");
        waitFor(() -> main.findViewById(R.id.noReport).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.listView).getVisibility());
    }

    /** The bitmap Fresco has set as the view's image (placeholders are colours here), or null. */
    private static Bitmap image(Drawable d) {
        // A BitmapDrawable yields its bitmap, wrappers are unwrapped, and ArrayDrawable layers are
        // searched in order with the first bitmap found winning; colour placeholders give null, so
        // waiting for non-null means a real image arrived.
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        if (d instanceof DrawableParent) return image(((DrawableParent) d).getDrawable());
        for (int i = 0; d instanceof ArrayDrawable && i < ((ArrayDrawable) d).getNumberOfLayers(); i++) {
            Bitmap b = image(((ArrayDrawable) d).getDrawable(i));
            if (b != null) return b;
        }
        return null;
    }

    /** The colour drawn at the middle of the avatar, as the screen draws it (also saved to target/NAME.png). */
    private static int drawn(View photo, String name) throws Exception {
        View root = photo.getRootView();
        // The root must already be laid out, because Bitmap.createBitmap throws for a width or
        // height of zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 2; frame++) { // page scrolls end; a first frame starts the images' fade-in, the next shows its end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(new Canvas(shot));
        }
        // The path is relative to the working directory, and opening the stream throws if the
        // target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // The location in the window plus half the view's size gives its centre pixel; masking
        // with 0xFFFFFF drops alpha so the comparison uses RGB only.
        return shot.getPixel(at[0] + photo.getWidth() / 2, at[1] + photo.getHeight() / 2) & 0xFFFFFF;
    }

    /**
     * Robolectric's native graphics mode makes drawing onto a Canvas produce real pixels, which
     * the pixel check in drawn needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarsComeFromTheServerOrTheDefaultAndAreDrawn() throws Exception {
        MainActivity2 main = DoctorLoginTest.logIn("13800000001");
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 3);
        SimpleDraweeView own = row(list, 1).findViewById(R.id.photo), none = row(list, 0).findViewById(R.id.photo);
        waitFor(() -> image(own.getTopLevelDrawable()) != null && image(none.getTopLevelDrawable()) != null);
        // The two widths tell the server's 32-pixel image apart from the 48-pixel default, so each
        // row is known to have loaded the right source.
        assertEquals(32, image(own.getTopLevelDrawable()).getWidth()); // 李四's: avatar-9001.png from the server
        assertEquals(48, image(none.getTopLevelDrawable()).getWidth()); // the default avatar
        assertEquals(0x5BA2D6, drawn(own, "patient-list"));

        main.findViewById(R.id.two).performClick();
        idle();
        SimpleDraweeView doctor = null;
        // The QR tab's fragment is found by type among the manager's fragments; it is copied into
        // photo below because the lambda needs an effectively final variable.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof QRFragment) doctor = f.requireView().findViewById(R.id.photo);
        SimpleDraweeView photo = doctor;
        waitFor(() -> image(photo.getTopLevelDrawable()) != null);
        assertEquals(32, image(photo.getTopLevelDrawable()).getHeight());
        assertEquals(0x5BA2D6, drawn(photo, "qr-card"));
    }
}
