/*
 * Raises alarm messages in two ways: showAlertDialog shows a titled dialog over the given screen,
 * and showNotifi posts a system notification through the application context. Both keep their
 * builders in static fields, so this state is shared across all callers and calls. The dialog
 * builder is made again only when the screen changes. The notification builder and manager are
 * made together on the first showNotifi call. Every notification uses the same id, so a new alarm
 * replaces the one shown before it.
 */
package com.norvorix.ecg.base.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.R;
import com.norvorix.ecg.MainActivity;
import com.zhl.cbdialog.CBDialogBuilder;

public class NotiMrg {

    private static CBDialogBuilder alertDialogBuilder;
    /**
     * Compared by reference against the caller's context to decide whether the cached builder can
     * be reused.
     */
    private static Context alertContext;
    private static Dialog alertDialog;

    /**
     * 显示报警提醒对话框
     */
    public static void showAlertDialog(Context activity, final String msg) {
        // The builder holds the screen it was made for, so it is made again when the alert comes
        // from another screen; later calls from the same screen change just the message.
        if (alertDialogBuilder == null || alertContext != activity) {
            alertContext = activity;
            alertDialogBuilder = new CBDialogBuilder(activity, R.layout.layout_custom_dialog_layout_dark11, 0.7f)

                    .setTouchOutSideCancelable(true)
                    .showCancelButton(false)
                    .setDialoglocation(10)
                    .setTitle("报警提醒")
                    .setMessageTextColor(R.color.white)
                    .setCancelable(true)
                    .setMessage(msg)
                    .setConfirmButtonText("知道了")
                    .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM);
            alertDialog = alertDialogBuilder.create();
        } else {
            alertDialog = alertDialogBuilder.setMessage(msg).create();
        }
        alertDialog.show();

        Window localWindow = alertDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // A dimAmount of 0 leaves the screen behind the alert undimmed; the window exists once
        // show() has run.
        localLayoutParams.dimAmount = 0.0f;
        localWindow.setAttributes(localLayoutParams);
    }

    private static NotificationManager mNotificationManager;
    /**
     * Wraps an empty Intent with request code 1 and the caller's flags; showNotifi uses it only as
     * the first content intent, which each call then replaces.
     */
    public static PendingIntent getDefalutIntent(int flags, Context context) {
        return PendingIntent.getActivity(context, 1,new Intent(), flags);
    }
    private static NotificationCompat.Builder mBuilder;
    /**
     * A fixed id, so each notify call updates the same notification instead of adding another.
     */
    private static int notifyId = 102;
    public static void showNotifi(String msg) {
        Context context = MyApplication.getInstance();
        // The first value is the delay before vibrating; the others alternate on and off, so this
        // is 0 ms wait, 1000 on, 1000 off, 1000 on.
        long[] vibratePattern = {0, 1000, 1000, 1000};
        // Builder and manager are set together here, so the manager is non-null on every later
        // call. Priority, auto-cancel and icon are set only on this first pass and then carried
        // over.
        if (null == mBuilder) {
            mBuilder = new NotificationCompat.Builder(MyApplication.getInstance());
            // 制定内容意图
            mBuilder.setContentIntent(getDefalutIntent(2, MyApplication.getInstance()))
                    .setWhen(System.currentTimeMillis())
                    .setVibrate(vibratePattern)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg).setBigContentTitle(context.getResources().getString(R.string.app_name)))
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.ic_launcher_round);
            mBuilder.build();
            mNotificationManager = (NotificationManager) MyApplication.getInstance().
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Each call sets a new content intent that opens the patient's MainActivity;
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent first.
        Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The style is rebuilt with the current msg because the cached builder would otherwise
        // still show the first call's text.
        Notification n = mBuilder
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg).setBigContentTitle(context.getResources().getString(R.string.app_name)))
                .setWhen(System.currentTimeMillis())
                .setVibrate(vibratePattern)
                .setContentIntent(pIntent).build();
        mNotificationManager.notify(notifyId, n);
    }

}
