/*
 * Hosts four tab fragments switched by a MagicIndicator bar, plus a side drawer of account, device
 * and Wi-Fi actions, and reacts to device events that arrive over EventBus. onCreate registers
 * with EventBus and builds the tab names first. initView then creates the progress HUD, the drawer
 * entries and the tabs, and initData shows tab 0. Tab taps go through switchPages, which hides the
 * other added fragments and shows or adds the chosen one. Scan, connection and Bluetooth-switch
 * events drive reconnection through DevManager and DeviceUtil. A Wi-Fi status query pairs a
 * 6-second timeout runnable in doCha with onWifiCmdResponse, which cancels it.
 */
package com.norvorix.ecg;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.ble.DataFileFound;
import com.norvorix.ecg.base.ble.DevManager;
import com.norvorix.ecg.base.ble.DeviceConnState;
import com.norvorix.ecg.base.ble.DeviceScannState;
import com.norvorix.ecg.base.ble.DeviceSwitchState;
import com.norvorix.ecg.base.ble.DeviceUtil;
import com.norvorix.ecg.base.ble.model.OneKeyAlertResponse;
import com.norvorix.ecg.base.util.NotiMrg;
import com.norvorix.ecg.bind.CustomCaptureActivity1;
import com.norvorix.ecg.hr.SettingActivity;
import com.norvorix.ecg.record.JiankangdanganMainActivity;
import com.norvorix.ecg.report.model.MoveToHolter;
import com.norvorix.ecg.report.model.TabModel;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.MoreActivity;
import com.norvorix.ecg.user.UserMrg;
import com.norvorix.ecg.wifi.WifiCmdResponse;
import com.norvorix.ecg.wifi.WifiOverActivity;
import com.norvorix.ecg.wifi.WifiTipActivity;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseBusinessActivity implements View.OnClickListener {

    /**
     * Parallel to itemName and to the order in initFragments: entry i is tab i's idle icon here
     * and its selected icon in itemResSelect, so the three arrays and the fragment list must keep
     * the same order.
     */
    private static final int[] itemRes = {R.drawable.icon_ecg_monitor, R.drawable.icon_ecg_tuji, R.drawable.icon_ecg_holter, R.drawable.icon_ecg_report};
    private static final int[] itemResSelect = {R.drawable.icon_ecg_monitor_choosed, R.drawable.icon_ecg_tuji_choosed, R.drawable.icon_ecg_holter_choosed, R.drawable.icon_ecg_report_choosed};

    /**
     * Static, but refilled in every onCreate from string resources so the tab names follow the
     * current locale; index 2 is the fixed text "Holter".
     */
    private static String[] itemName;

    /**
     * Set by the indicator's onSelected callback to the tab it reports as selected; reaching index
     * 2 also posts MoveToHolter.
     */
    public int mIndex = 0;
    int lastIndex = 0;

    private TextView tvDeviceBind;

    /**
     * mFragments and mDataList are filled together, one TabModel per fragment at the same index;
     * the indicator adapter counts mDataList while switchPages walks mFragments.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<TabModel> mDataList = new ArrayList<>();

    /**
     * Keeps the indicator's selected and animated state in step with the fragment shown; each
     * switch calls handlePageSelected before switchPages.
     */
    private FragmentContainerHelper mFragmentContainerHelper = new FragmentContainerHelper();

    int time = 0;
    private boolean isReconnect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // Built before initView because initFragments reads itemName by index.
        itemName = new String[]{getString(R.string.ss18), getString(R.string.ss131), "Holter", getString(R.string.ss19)};

        UserMrg.initWork();
        initView();


        // Needs drawer, which initView assigns, so it must come after initView.
        StatusBarUtil.setColorForDrawerLayout(this, drawer, getResources().getColor(R.color.colorPrimary));
        // Runs once the fragment list and indicator exist, selecting and adding tab 0.
        initData();

        new TestLock();
    }

    /**
     * Assigned in initView and used by the status bar tint, the back handler and openDrawer.
     */
    public DrawerLayout drawer;

    private void initView() {
        // Created once and non-cancellable; doCha shows it, and either the timeout runnable or the
        // matching Wi-Fi reply dismisses it.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.ss150))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0);
        drawer = findViewById(R.id.drawer_layout);
        tvDeviceBind = findViewById(R.id.tv_device_bind);
        TextView tvVer = findViewById(R.id.tvVer);
        PackageManager manager = this.getPackageManager();
        // Shows the installed versionName with a "v" prefix, falling back to "v1.0" if the package
        // lookup throws NameNotFoundException.
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String packageVer = info.versionName;
            tvVer.setText("v" + packageVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            tvVer.setText("v1.0");
        }
        TextView tvPhoneNum = findViewById(R.id.tv_phone_number);
        // Mask the middle digits of the phone number
        if (!TextUtils.isEmpty(User.userPhone) && User.userPhone.length() > 7) {
            String preStr = User.userPhone.substring(0, 3);
            String sufStr = User.userPhone.substring(7);
            tvPhoneNum.setText(preStr + "****" + sufStr);
        }
        LinearLayout llProfile = findViewById(R.id.ll_profile);
        LinearLayout llGuide = findViewById(R.id.ll_guide);
        LinearLayout llUnbind = findViewById(R.id.ll_unbind);
        LinearLayout llWarn = findViewById(R.id.ll_warn);
        RelativeLayout llExit = findViewById(R.id.ll_exit);


        LinearLayout llWifi = findViewById(R.id.ll_wifi);

        LinearLayout llWear = findViewById(R.id.ll_Whear);
        LinearLayout llMore = findViewById(R.id.ll_more);
        // The Wi-Fi entry is hidden for any language other than "zh", though it still gets a click
        // listener below.
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (!lang.equals("zh")) {
            llWifi.setVisibility(View.GONE);
        }
        // Every drawer entry is routed to this activity's onClick, which dispatches on the view
        // id.
        llProfile.setOnClickListener(this);
        llGuide.setOnClickListener(this);
        llUnbind.setOnClickListener(this);
        llWarn.setOnClickListener(this);
        llExit.setOnClickListener(this);
        llWifi.setOnClickListener(this);
        llWear.setOnClickListener(this);
        llMore.setOnClickListener(this);

        // Must precede initMagicIndicator, since the adapter's getCount and getTitleView read
        // mDataList.
        initFragments();
        initMagicIndicator();
    }

    private void initData() {
        // Selects tab 0 without animation, then switchPages adds its fragment, because none is
        // added yet.
        mFragmentContainerHelper.handlePageSelected(0, false);
        switchPages(0);
    }


    /**
     * Builds four TabModel/fragment pairs in fixed order 0 to 3, each fragment receiving its tab
     * name through newInstance; position 2 is the tab whose selection posts MoveToHolter.
     */
    private void initFragments() {
        TabModel tb = new TabModel();
        tb.name = itemName[0];
        tb.imgRes = itemRes[0];
        tb.imgResSelect = itemResSelect[0];
        mDataList.add(tb);
        ECGMonitorFragment tabFragment = ECGMonitorFragment.newInstance(tb.name);
        mFragments.add(tabFragment);

        TabModel tb1 = new TabModel();
        tb1.name = itemName[1];
        tb1.imgRes = itemRes[1];
        tb1.imgResSelect = itemResSelect[1];
        mDataList.add(tb1);
        ECGLeadOffFragment tabFragment1 = ECGLeadOffFragment.newInstance(tb1.name);
        mFragments.add(tabFragment1);

        TabModel tb2 = new TabModel();
        tb2.name = itemName[2];
        tb2.imgRes = itemRes[2];
        tb2.imgResSelect = itemResSelect[2];
        mDataList.add(tb2);
        ECGHolterFragment tabFragment2 = ECGHolterFragment.newInstance(tb2.name);
        mFragments.add(tabFragment2);

        TabModel tb3 = new TabModel();
        tb3.name = itemName[3];
        tb3.imgRes = itemRes[3];
        tb3.imgResSelect = itemResSelect[3];
        mDataList.add(tb3);
        ECGReportFragment tabFragment3 = ECGReportFragment.newInstance(tb3.name);
        mFragments.add(tabFragment3);
    }


    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.parseColor("#EDF9FF"));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the four titles evenly across the bar.
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title inflates a custom icon-plus-text layout; the text is blue when
                // selected and grey otherwise, and onEnter and onLeave swap the icon between its
                // selected and idle variants as the selection moves.
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null);
                final ImageView titleImg = customLayout.findViewById(R.id.title_img);
                final TextView titleText = customLayout.findViewById(R.id.title_text);
                titleImg.setImageResource(mDataList.get(index).imgRes);
                titleText.setText(mDataList.get(index).name);

                titleText.setTextSize(12.0f);
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int pIndex, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#0B78E3"));
                        mIndex = pIndex;
                        if (mIndex == 2) {
                            EventBus.getDefault().post(new MoveToHolter());
                        }
                    }

                    @Override
                    public void onDeselected(int pIndex, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#9BACB5"));
                    }

                    @Override
                    public void onLeave(int pIndex, int totalCount, float leavePercent, boolean leftToRight) {
                        titleImg.setImageResource(mDataList.get(pIndex).imgRes);
                    }

                    @Override
                    public void onEnter(int pIndex, int totalCount, float enterPercent, boolean leftToRight) {
                        titleImg.setImageResource(mDataList.get(pIndex).imgResSelect);
                    }
                });

                // A tap first tells the helper so the indicator updates, then swaps the visible
                // fragment.
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragmentContainerHelper.handlePageSelected(index);
                        switchPages(index);
                        lastIndex = index;
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null means no underline indicator is drawn; selection shows only
                // through title color and icon.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        mFragmentContainerHelper.attachMagicIndicator(magicIndicator);
    }


    /**
     * Fragments are added lazily on first visit and then only hidden or shown, so each keeps its
     * state across tab changes. For example, at start tab 0 is added; tapping tab 3 hides 0 and
     * adds 3, and tapping 0 again hides 3 and shows 0. commitAllowingStateLoss lets the commit run
     * even after state has been saved, instead of throwing.
     */
    private void switchPages(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final int N = mFragments.size();
        for (int i = 0; i < N; i++) {
            if (i == index) continue;
            Fragment fragment = mFragments.get(i);
            if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        Fragment selectFragment = mFragments.get(index);
        if (selectFragment.isAdded()) {
            ft.show(selectFragment);
        } else {
            ft.add(R.id.fragment_container, selectFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Public way back to tab 0, doing the same non-animated select and switch as initData.
     */
    public void swithToWavePage() {
        mFragmentContainerHelper.handlePageSelected(0, false);
        switchPages(0);
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise, a press more than 2000 ms after the last
        // recorded one only shows a toast and records the time; a press within 2000 ms sends the
        // user to the home screen without finishing this activity. For example: toast at t=0, home
        // at t=1500, but a press at t=2500 after t=0 gives another toast.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if ((System.currentTimeMillis() - mExitTime) > 2 * 1000) {
                mExitTime = System.currentTimeMillis();
                ToastUitl.showToast(activity, getString(R.string.ss144));
            } else {
                // Go to the home screen instead of finishing
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts at 0, so the first back press always lands in the toast branch.
     */
    private long mExitTime = 0;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return to the front, so the drawer label follows DevManager's bind
        // state rather than the state at creation.
        if (!DevManager.getInstance().isBindMac(this)) {
            tvDeviceBind.setText(getString(R.string.ss103));
        } else {
            tvDeviceBind.setText(getString(R.string.ss129));
        }
    }

    /**
     * Public toggle: closes the drawer if it is open, otherwise opens it from the start edge.
     */
    public void openDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_exit:
                loginOut();
                break;
            case R.id.ll_guide:
                startActivity(new Intent(this, H5GuideActivity.class));
                break;
            case R.id.ll_profile:
                startActivity(new Intent(this, JiankangdanganMainActivity.class));
                break;
            case R.id.ll_unbind:
                // The same entry binds or unbinds. With no bound device it asks for the camera and
                // opens CustomCaptureActivity1 once granted, or shows a toast if denied; with a
                // bound device it asks to confirm unbinding.
                if (!DevManager.getInstance().isBindMac(this)) {
                    PermissionsManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new ActivityPermissionsListener() {
                        @Override
                        public void onGranted(Activity activity) {
                            Intent intent = new Intent(MainActivity.this.activity, CustomCaptureActivity1.class);
                            MainActivity.this.activity.startActivity(intent);
                        }

                        @Override
                        public void onDenied(Activity activity) {
                            ToastUtils.show(MainActivity.this.activity, getString(R.string.ss145), Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    doUnBind();
                }
                break;
            case R.id.ll_wifi:
                // The query runs only for a bound, non-Holter, connected device. After three
                // timeouts counted by chaFailCount, the next tap shows a message and resets the
                // count instead of querying, so the tap after that queries again.
                if (!DevManager.getInstance().isBindMac(this)) {
                    ToastUitl.showToast(activity, getString(R.string.ss224));
                } else {
                    if (DevManager.isHolter) {
                        ToastUitl.showToast(activity, getString(R.string.ss161));
                    } else {
                        if (!DevManager.getInstance().getConnStateByMac()) {
                            ToastUitl.showToast(activity, getString(R.string.ss151));
                        } else {
                            if (chaFailCount >= 3) {
                                ToastUitl.showToast(this, getString(R.string.ss189));
                                chaFailCount = 0;
                            } else {
                                doCha(true);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_more:
                startActivity(new Intent(this, MoreActivity.class));
                break;

            case R.id.ll_warn:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    KProgressHUD kProgressHUD;

    /**
     * Sends the Wi-Fi query through DevManager and arms chaRun for 6 seconds; a matching reply in
     * onWifiCmdResponse removes it, otherwise it counts one failure.
     */
    void doCha(boolean show) {
        if (show) {
            kProgressHUD.show();
        }
        DevManager.getInstance().getWifiConn();
        handler.postDelayed(chaRun, 6000);
    }

    /**
     * Count of consecutive query timeouts; reset to 0 by a matching reply, by the limit message,
     * and by any connect success or failure.
     */
    private volatile int chaFailCount = 0;
    /**
     * Created without a Looper argument, so it posts to the thread that builds the activity, and
     * chaRun runs on the UI thread where it may touch the HUD.
     */
    Handler handler = new Handler();
    Runnable chaRun = new Runnable() {
        @Override
        public void run() {
            chaFailCount++;
            kProgressHUD.dismiss();
            ToastUitl.showToast(MainActivity.this, getString(R.string.ss152));
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiCmdResponse(WifiCmdResponse response) {
        // Only replies with byte 2 equal to 0xB0 count as the answer; masking with 0xFF turns the
        // signed byte (-80) into 176 so the comparison can match. Byte 4 equal to 0xA0 opens
        // WifiOverActivity, any other value opens WifiTipActivity.
        if ((response.data[2] & 0XFF) == 0XB0) {
            chaFailCount = 0;
            kProgressHUD.dismiss();
            handler.removeCallbacks(chaRun);
            if ((response.data[4] & 0XFF) == 0XA0) {
                startActivity(new Intent(activity, WifiOverActivity.class));
            } else {
                startActivity(new Intent(activity, WifiTipActivity.class));
            }
        }
    }

    /**
     * 登出dialog
     */
    private void loginOut() {
        // The confirm button is found by id inside the created dialog; pressing it dismisses the
        // dialog and then runs UserMrg.doAlllogOutWork with this activity.
        final Dialog loginOutDialog = new CBDialogBuilder(activity, R.layout.dialog_ubind, 0.8f)
                .setTouchOutSideCancelable(true)
                .showCancelButton(false)
                .setDialoglocation(10)
                .setTitle(null)
                .setMessage(getString(R.string.ss126))
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                .setConfirmButtonText(R.string.ss119)
                .setCancelButtonText(R.string.ss120)
                .create();
        View btnConfirm = loginOutDialog.findViewById(R.id.dialog_posi_btn);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOutDialog.dismiss();
                UserMrg.doAlllogOutWork(MainActivity.this);
            }
        });
        loginOutDialog.show();
    }

    /**
     * 解绑dialog
     */
    private void doUnBind() {
        // On confirm, the unbind record is handled through UserMrg first, then scanning stops,
        // both device links close, the lock clears and the label returns to the unbound text.
        final Dialog unbindDialog = new CBDialogBuilder(this, R.layout.dialog_ubind, 0.8f)
                .setTouchOutSideCancelable(true)
                .showCancelButton(false)
                .setDialoglocation(10)
                .setTitle(null)
                .setMessage(getString(R.string.ss130))
                .setConfirmButtonText(getString(R.string.ss119))
                .setCancelButtonText(getString(R.string.ss120))
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                .create();
        View btnSure = unbindDialog.findViewById(R.id.dialog_posi_btn);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unbindDialog != null) {
                    unbindDialog.dismiss();
                }

                UserMrg.unBindWork();

                DevManager.getInstance().stopScan();
                DevManager.getInstance().close();
                DeviceUtil.close();
                // The delayed reconnect in onDeviceScannState runs only while locked, so clearing
                // the lock keeps a pending scan result from reconnecting the unbound device.
                DevManager.getInstance().setLocked(false);
                tvDeviceBind.setText(getString(R.string.ss103));
                Toast.makeText(MainActivity.this, getString(R.string.ss146), Toast.LENGTH_SHORT).show();
            }
        });
        unbindDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOneKeyAlertResponse(OneKeyAlertResponse response) {
        // The one-key alert is raised twice: as an in-app dialog and as a system notification.
        NotiMrg.showAlertDialog(this, getString(R.string.ss147));
        NotiMrg.showNotifi(getString(R.string.ss147));
    }

    /**
     * 蓝牙开关状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSwitchState(DeviceSwitchState state) {
        if (state.state) {
            Log.d("debug", "onDeviceSwitchState: 蓝牙已开启");
            // When Bluetooth turns on, DeviceUtil.connect starts connecting again; turning off is
            // only logged.
            DeviceUtil.connect(this);
        } else {
            Log.d("debug", "onDeviceSwitchState: 蓝牙已关闭");
        }
    }

    /**
     * 设备扫描结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScannState(DeviceScannState event) {
        // State 2 with a non-empty device list schedules a connect to event.mac after 1 second.
        // Connection and lock are checked again when the runnable fires, so a connection made or a
        // lock cleared within that second cancels it.
        if (event.scannState == 2) {//扫描设备
            if (DevManager.getInstance().mSearchDevices != null) {
                if (DevManager.getInstance().mSearchDevices.size() > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("debug", "连接设备: ");
                            if (!DevManager.getInstance().getConnStateByMac() && DevManager.getInstance().isLocked()) {
                                DevManager.getInstance().connectDeviceWithReg(event.mac);
                            }
                        }
                    }, 1000);
                }
            }
        }

        if (event.scannState == 1) {//未扫描到设备
            // State 1 clears the lock, so a delayed connect from an earlier scan result finds it
            // unset and does nothing.
            DevManager.getInstance().setLocked(false);
            Log.d("debug", "未找到设备:bindmac= ");
        }
    }

    /**
     * 设备连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnState(DeviceConnState state) {
        // State 2 resets the Wi-Fi failure count and sends the device's initial commands; state 1
        // resets the count and clears the lock.
        if (state.connState == 2) {//蓝牙连接成功
            Log.d("debug", "连接成功:");
            chaFailCount = 0;
            DeviceUtil.doInitCMD(this);
        }

        if (state.connState == 1) {//蓝牙连接失败
            Log.d("debug", "连接失败: ");
            chaFailCount = 0;
            DevManager.getInstance().setLocked(false);
        }


    }

    /**
     * 退出其他界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAllAct(CloseAllAct act) {
        // Any CloseAllAct event posted on the bus finishes this activity.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lock is cleared first, so a delayed scan-result connect that fires after destruction
        // does not reconnect; then scanning, both device links and DataFileFound are closed, and
        // the bus subscription is dropped.
        DevManager.getInstance().setLocked(false);
        DevManager.getInstance().stopScan();
        DevManager.getInstance().close();
        DeviceUtil.close();
        DataFileFound.close();
        EventBus.getDefault().unregister(this);
        // A Wi-Fi query still waiting for its reply shows no timeout on a closed screen.
        handler.removeCallbacks(chaRun);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }
}
