/*
 * Static helpers that drive the DevManager connection. connect asks for location permissions and,
 * for a bound device that is neither connected nor locked, starts a scan or turns Bluetooth on.
 * doInitCMD runs on its own thread. It sends the startup commands with fixed pauses and resets the
 * loss counters and DataSave buffers. It then repeats the channel command every 2.5 s until isFour
 * reports true, at which point the remaining setup commands are sent. connTimer and timer are
 * shared static state that both close and doInitCMD cancel.
 */
package com.norvorix.ecg.base.ble;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DeviceUtil {
    /**
     * Reset to 0 and false, together with the loss counters, in doInitCMD.
     */
    static long tempCount = 0;

    static boolean cf = false;

    /**
     * Read on the timer thread; the lead command sends leadPosition + 1, so the default of 1 sends
     * 2.
     */
    public static volatile int leadPosition = 1;

    /**
     * Replaced on each doInitCMD call and cancelled by close; doInitCMD's own task also cancels
     * connTimer once setup finishes.
     */
    public static Timer connTimer;
    public static Timer timer;


    public static void connect(final Activity ctx) {

        PermissionsManager.requestPermissions(ctx,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                new ActivityPermissionsListener() {
                    @Override
                    public void onGranted(Activity activity) {

                        // When no device is bound, or the bound one is already connected, nothing
                        // happens and no message is shown.
                        if (DevManager.getInstance().isBindMac(ctx) && !DevManager.getInstance().getConnStateByMac()) {
                            //再次检查锁定状态
                            boolean locked = DevManager.getInstance().isLocked();
                            // Both branches show the same message after 2 s; only the unlocked
                            // branch goes on to scan or open Bluetooth.
                            if (!locked) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx, ctx.getString(R.string.ss142), Toast.LENGTH_SHORT).show();

                                    }
                                }, 2000);
                                if (ClientManager.getClient().isBluetoothOpened()) {
                                    DevManager.getInstance().startScan();
                                } else {
                                    // With Bluetooth off, this call only opens it; no scan is
                                    // started here.
                                    ClientManager.getClient().openBluetooth();
                                }
                            } else {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx, ctx.getString(R.string.ss142), Toast.LENGTH_SHORT).show();

                                    }
                                }, 2000);
                            }


                        }
                    }

                    @Override
                    public void onDenied(Activity activity) {
                        Toast.makeText(ctx, ctx.getString(R.string.ss145), Toast.LENGTH_SHORT).show();

                        return;
                    }
                });

    }


    /**
     * 丢包判断：丢包率大于5%时返回true
     *
     * @return
     */
    public static boolean isDiu() {

        // Returns true before the division whenever losses reach the received total, including 0
        // of 0.
        if (DevManager.allCount <= DevManager.diuCount) {
            return true;
        }

        // The rate is lost over lost plus received: diuCount 6 with allCount 100 gives 6/106 ≈
        // 0.057, above 0.05, so true; 5 with 100 gives about 0.048, so false.
        float diuRate = (DevManager.diuCount * 1.0f / (DevManager.diuCount + DevManager.allCount));

        return diuRate > 0.05;
    }

    /**
     * 0 不丢包
     * 1 有丢包
     *
     * @return
     */
    public static int getDiuLevel() {
        if (DevManager.diuCount == 0) {

            return 0;
        }

        return 1;
    }

    public static void doDataOver() {
        EventBus.getDefault().post(new DataOver());
        DevManager.getInstance().close();
    }


    /**
     * 发送设备初始CMD EeG ECG配置数据
     *
     * @param ctx
     */
    public static void doInitCMD(final Context ctx) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Pauses of 800 ms and then 500 ms separate the OS setting command from the
                    // time and version commands.
                    sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                DevManager.getInstance().sendOSSettingCommand((byte) 2);

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DevManager.getInstance().sendSetTimeCommand(System.currentTimeMillis());
                DevManager.getInstance().sendVersion();

                DevManager.getInstance().initIsFour();

                // Counters and buffers are cleared before the new timers start, so loss figures
                // and saved data cover only this connection.
                DevManager.allCount = 0;
                DevManager.diuCount = 0;
                tempCount = 0;
                cf = false;
                DevManager.getInstance().getDataSave().clearAllData();


                // Cancelling first means a repeated call leaves only one repeating task.
                if (connTimer != null) {
                    connTimer.cancel();
                    connTimer = null;
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                connTimer = new Timer();
                timer = new Timer();
                // The task cancels this captured instance rather than whatever connTimer holds
                // when it finishes.
                final Timer ownTimer = connTimer;


                //开启定时任务 延迟500毫秒，每2.5秒发送一次，设备就绪后停止
                connTimer.schedule(new TimerTask() {
                    public void run() {

                        // Sent on every tick, including the ticks before the device reports
                        // isFour.
                        DevManager.getInstance().sendChannelSettingCommand((byte) DevManager.TDNUM);

                        // Until isFour returns true, only the channel command goes out every 2.5
                        // s; once it does, the lead, user info and time commands follow 500 ms
                        // apart and the timer is stopped.
                        if (DevManager.getInstance().isFour()) {
                            SystemClock.sleep(500);

                            DevManager.getInstance().sendLeadSelectionCommand(leadPosition + 1);


                            SystemClock.sleep(500);

                            DevManager.getInstance().sendHolterUserInfoCommand();

                            SystemClock.sleep(500);

                            DevManager.getInstance().getHolterTimeCommand();


                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                            // Only this connection's timer: a reconnect meanwhile has put its own in connTimer.
                            ownTimer.cancel();
                            if (connTimer == ownTimer) {
                                connTimer = null;
                            }
                        }

                    }
                }, 500, 2500);
            }
        }.start();
    }

    /**
     * Cancels both timers; a doInitCMD thread that is still in its startup pauses creates new ones
     * afterwards.
     */
    public static void close() {
        if (connTimer != null) {
            connTimer.cancel();
            connTimer = null;
        }


        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
