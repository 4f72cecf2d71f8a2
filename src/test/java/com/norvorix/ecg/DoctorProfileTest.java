/*
 * Tests the doctor's profile jobs, reached through a real login and the Me tab. A profile edit
 * uses a picked gallery picture, the sex sheet, the title wheel and the specialty text screen. A
 * failed avatar upload is checked on its own. Changing the bound phone takes two SMS screens, and
 * the business card's QR is decoded with ZXing. Login, click, toast and code helpers are shared
 * from DoctorAccountTest. Bottom sheets are found as the fragment tagged BottomDialog, and results
 * of started screens are passed back by hand with receiveResult.
 */
package com.norvorix.ecg;

import static com.norvorix.ecg.DoctorAccountTest.click;
import static com.norvorix.ecg.DoctorAccountTest.login;
import static com.norvorix.ecg.DoctorAccountTest.nextToast;
import static com.norvorix.ecg.DoctorAccountTest.requestCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvorix.ecg.doctor.AddNewPhoneActivity;
import com.norvorix.ecg.doctor.ChangePhoneActivity;
import com.norvorix.ecg.doctor.DocInfoActivity;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.doctor.QRFragment;
import com.norvorix.ecg.record.SRActivity;
import com.norvorix.ecg.report.model.User;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Doctor profile jobs: view and edit the profile, change the bound phone, the business card. */
public class DoctorProfileTest extends AppTestBase {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The open bottom sheet (BottomDialog stand-in) of the activity. */
    static View sheet(DocInfoActivity a) {
        // Idling lets the dialog fragment's commit run first; without it findFragmentByTag returns
        // null and getView fails.
        idle();
        return ((Fragment) a.getSupportFragmentManager().findFragmentByTag("BottomDialog")).getView();
    }

    static ActivityController<DocInfoActivity> openProfile(MainActivity2 main) {
        main.findViewById(R.id.third).performClick();
        idle();
        main.findViewById(R.id.rlInfo).performClick();
        return Robolectric.buildActivity(DocInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void profileEditsAreSavedAndShownAgain() throws Exception {
        DocInfoActivity info = openProfile(login("13800000002", "123456")).get();
        assertEquals("李医生", text(info.getWindow().getDecorView(), R.id.etName));
        info.findViewById(R.id.btnNext).performClick();
        // Saving before a new avatar has been uploaded must be refused with a toast.
        assertEquals("请重新上传头像后，再试", lastToast());

        info.findViewById(R.id.rlPhone).performClick();
        sheet(info).findViewById(R.id.tvxc).performClick();
        File picture = File.createTempFile("gallery", ".png");
        // REPLACE_EXISTING is needed because createTempFile has already made the file, and
        // Files.copy would throw otherwise.
        Files.copy(Paths.get("stubs/server/avatar-9001.png"), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The album entry must start an ACTION_PICK for a result; that result is fed back with the
        // file's Uri and the upload is awaited.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        awaitReplies();

        type(info, R.id.etName, "李明");
        info.findViewById(R.id.rlSex).performClick();
        View sex = sheet(info);
        sex.findViewById(R.id.rbMan).performClick();
        sex.findViewById(R.id.btnOk).performClick();
        info.findViewById(R.id.rlAge1).performClick();
        View title = sheet(info);
        ((WheelPicker) title.findViewById(R.id.wheel_time_picker_hour)).setSelectedItemPosition(0);
        title.findViewById(R.id.cancel_action1).performClick();
        info.findViewById(R.id.rlAge11).performClick();
        ShadowActivity.IntentForResult goodAt = shadowOf(info).getNextStartedActivityForResult();
        SRActivity sr = Robolectric.buildActivity(SRActivity.class, goodAt.intent).setup().get();
        type(sr, R.id.et, "冠心病");
        sr.findViewById(com.calnovo.baselibrary.R.id.base_tv_right).performClick();
        // The activities are built separately, so the specialty screen's result code and intent
        // are handed to the profile screen by hand.
        shadowOf(info).receiveResult(goodAt.intent, shadowOf(sr).getResultCode(), shadowOf(sr).getResultIntent());

        info.findViewById(R.id.btnNext).performClick();
        waitFor(info::isFinishing);
        assertEquals("保存成功", lastToast());
        // A fresh profile screen reads the stored values, so this shows that the save persisted
        // locally.
        View again = Robolectric.buildActivity(DocInfoActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("李明 男 主任医师 冠心病", text(again, R.id.etName) + " " + text(again, R.id.tvValueSex) + " "
                + text(again, R.id.tvValueAge1) + " " + text(again, R.id.tvValueAge11));
        // Logging in again reloads User.userBean from the server, so the checks below cover what
        // the server stored, including sex stored as 1 and an uploaded avatar URL on the local
        // server with any port.
        assertNotNull(login("13800000002", "123456"));
        assertEquals("李明 1 主任医师 冠心病", User.userBean.name + " " + User.userBean.sex + " "
                + User.userBean.competent + " " + User.userBean.goodAtDisease);
        assertTrue(User.userBean.headIon, User.userBean.headIon.matches("http://127\\.0\\.0\\.1:\\d+/files/up\\d+\\.jpg"));
    }

    @Test
    public void failedAvatarUploadIsToldAndTheStoredAvatarShown() throws Exception {
        DocInfoActivity info = openProfile(login("13800000001", "123456")).get();
        info.findViewById(R.id.rlPhone).performClick();
        sheet(info).findViewById(R.id.tvxc).performClick();
        File picture = File.createTempFile("gallery", ".png");
        Files.copy(Paths.get("stubs/server/avatar-9001.png"), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // Stopping the server before the result arrives makes the upload fail, which must give the
        // generic failure toast.
        server.stop(); // the network is gone
        assertEquals("请稍后再试", nextToast(() -> shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)))));
        String preview = String.valueOf(((SimpleDraweeView) info.findViewById(R.id.tvValuePhone)).getController());
        // The preview's controller text must still name the stored avatar URL, followed by a
        // comma.
        assertTrue(preview, preview.contains("uri=" + User.userBean.headIon + ",")); // the avatar a save would send
    }

    @Test
    public void boundPhoneChangesInTwoSmsSteps() {
        ActivityController<DocInfoActivity> info = openProfile(login("13800000001", "123456"));
        info.get().findViewById(R.id.rlzz).performClick();
        ChangePhoneActivity old = Robolectric.buildActivity(ChangePhoneActivity.class, shadowOf(info.get()).getNextStartedActivity()).setup().get();
        assertEquals("13800000001", text(old.getWindow().getDecorView(), R.id.etPhone));
        String code = requestCode(server, old, "13800000001");
        // The wrong code always differs from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(old, R.id.etPassword, code.equals("000000") ? "111111" : "000000");
        assertEquals("请稍后再试", nextToast(() -> click(old, R.id.btnLogin)));
        type(old, R.id.etPassword, code);
        click(old, R.id.btnLogin);
        waitFor(old::isFinishing);

        // Only after the old phone is verified does the first screen start the screen for the new
        // number.
        AddNewPhoneActivity add = Robolectric.buildActivity(AddNewPhoneActivity.class, shadowOf(old).getNextStartedActivity()).setup().get();
        type(add, R.id.etPhone, "13900000009");
        type(add, R.id.etPassword, requestCode(server, add, "13900000009"));
        click(add, R.id.btnLogin);
        waitFor(add::isFinishing);
        assertEquals("绑定成功", lastToast());
        // Resuming the profile screen reloads it, so it must show the new number; logging in with
        // that number and the old password must then work.
        info.pause().resume();
        assertEquals("13900000009", text(info.get().getWindow().getDecorView(), R.id.tvValuezz));
        assertNotNull(login("13900000009", "123456"));
    }

    @Test
    public void businessCardShowsDoctorAndDecodableQr() throws Exception {
        MainActivity2 main = login("13800000001", "123456");
        main.findViewById(R.id.two).performClick();
        idle();
        QRFragment card = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof QRFragment) card = (QRFragment) f;
        View v = card.getView();
        assertEquals("王医生 第一人民医院 心内科 主治医师 心律失常、高血压", text(v, R.id.name) + " " + text(v, R.id.name1) + " "
                + text(v, R.id.name2) + " " + text(v, R.id.name3) + " " + text(v, R.id.sc));
        ImageView iv = v.findViewById(R.id.iv);
        // Waiting for a BitmapDrawable skips the placeholder and reads only the generated QR.
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable); // the QR, not the placeholder
        Bitmap qr = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The ARGB pixels feed an RGBLuminanceSource, which HybridBinarizer turns into the binary
        // image QRCodeReader decodes; the text must be the doctor's uid and name joined by a
        // colon.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
        assertEquals("9001:王医生", new QRCodeReader().decode(image).getText());
    }
}
