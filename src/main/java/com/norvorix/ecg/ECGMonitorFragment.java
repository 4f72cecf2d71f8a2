/*
 * Shows a live ECG trace, the heart rate and the battery or charging state of a BLE device, and
 * prompts the user to reconnect when the link drops. onCreateView registers the fragment on the
 * default EventBus, builds the views and spinners, then runs initData to call
 * DataFileFound.uploadBefore, init DevManager and start DeviceUtil.connect; onDetach cancels the
 * timer and unregisters. Wave samples arrive on a background thread, pass through a per-lead
 * sliding-window baseline filter and go to EcgSurfaceView in one batch per event. Heart-rate,
 * charging, connection and scan events update the views on the main thread. The isReceiveData flag
 * and the leads vector are shared by the lead-change handler and the data handlers.
 */
package com.norvorix.ecg;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.base.ble.DataFileFound;
import com.norvorix.ecg.base.ble.DevManager;
import com.norvorix.ecg.base.ble.DeviceConnState;
import com.norvorix.ecg.base.ble.DeviceScannState;
import com.norvorix.ecg.base.ble.DeviceUtil;
import com.norvorix.ecg.base.ble.model.ChargingData;
import com.norvorix.ecg.base.ble.model.ECGWaveData;
import com.norvorix.ecg.base.ble.model.HRData;
import com.norvorix.ecg.base.view.EcgSurfaceView;
import com.norvorix.ecg.base.view.EcgWaveData;
import com.norvorix.ecg.bind.BindSucc;
import com.norvorix.ecg.hr.AlertTool;
import com.norvorix.ecg.report.model.ECGLeadBean;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ECGMonitorFragment extends BaseBusinessFragment implements View.OnClickListener {
    private static final String EXTRA = "param";
    private EcgSurfaceView ecgView;
    private LinearLayout llContainer11;
    private TextView tvHeartRate;
    private TextView tvLeadSelect;

    private Spinner spYaxis;//纵轴
    private Spinner spSpeed;//走纸速度
    private Spinner spSelect;//导联选择

    private ImageView ivCharge;
    private View vBattyRemain;
    private LinearLayout llBatty;

    /**
     * Lead numbers currently shown; initData seeds 6 and 7, and onECGLeadBean replaces the whole
     * set from a background thread when a different set arrives.
     */
    public Vector<Integer> leads = new Vector<Integer>();

    private String mExtra;

    public static ECGMonitorFragment newInstance(String param) {
        ECGMonitorFragment fragment = new ECGMonitorFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The reconnect prompt appears only when the fragment becomes visible while the device is
        // neither connected nor locked; hiding the fragment never shows it.
        if(!DevManager.getInstance().getConnStateByMac() && !DevManager.getInstance().isLocked() ){
            if(!hidden){
                showDialog(R.string.ss110);

            }
        }
    }

    public ECGMonitorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ecg_monitor, container, false);
        // Paired with the unregister in onDetach; the @Subscribe handlers below receive nothing
        // before this call.
        EventBus.getDefault().register(this);
        initView(rootView);
        initData();
        return rootView;
    }


    private void initView(View view) {
        CustomTitlebar mCustomTitle = view.findViewById(R.id.titleBar);
        mCustomTitle.setLineGone();
        mCustomTitle.setTilte(mExtra);
        mCustomTitle.setTitle_textColor(Color.WHITE);
        mCustomTitle.setTitleTextSize(getResources().getInteger(R.integer.title_text_size));
        mCustomTitle.setTitleBarBackground(getResources().getColor(R.color.colorPrimary));
        mCustomTitle.setLeftIcon(R.drawable.icon_left_menu);
        mCustomTitle.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });

        llContainer11=view.findViewById(R.id.ll_container11);
        llContainer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound MAC gives toast ss143. Bound but disconnected gives the reconnect
                // dialog when unlocked, or toast ss142 when locked. Already connected does
                // nothing.
                if(DevManager.getInstance().isBindMac(getActivity())){
                    if(!DevManager.getInstance().getConnStateByMac()){
                        if(!DevManager.getInstance().isLocked() ){
                            showDialog(R.string.ss110);
                        }else{
                            Toast.makeText(getActivity(), getString(R.string.ss142), Toast.LENGTH_SHORT).show();
                        }
                    }

                }else{
                    Toast.makeText(getActivity(), getString(R.string.ss143), Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvHeartRate = view.findViewById(R.id.tv_heart_rate);
        spYaxis=view.findViewById(R.id.sp_yaxis);
        spSpeed=view.findViewById(R.id.sp_speed);
        spSelect=view.findViewById(R.id.sp_select);

        ivCharge = view.findViewById(R.id.ivCharge);
        llBatty = view.findViewById(R.id.ll_batty);
        tvLeadSelect = view.findViewById(R.id.tv_lead_select);
        vBattyRemain = view.findViewById(R.id.v_batty_remain);
        tvLeadSelect.setOnClickListener(this);
        //默认隐藏
        tvLeadSelect.setVisibility(View.INVISIBLE);

        // The raw values are kept separately because the gain listener parses them with
        // Float.valueOf, so each entry must be numeric; only the labels get the unit suffix, e.g.
        // "10" is shown as "10mm/mv".
        final String[] enhance=mContext.getResources().getStringArray( R.array.ecg_yaxis);
        String[] enhanceLabels= new String[enhance.length];
        for (int i=0;i<enhance.length;i++) enhanceLabels[i]=enhance[i]+"mm/mv";
        ArrayAdapter aa=new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item,R.id.tv_spinner,enhanceLabels);
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spYaxis.setAdapter(aa);

        // Same scheme as the gain list: the raw entries feed switchXspeed, and the labels carry
        // "mm/s".
        final String[] xSpeedValue = mContext.getResources().getStringArray(R.array.ecg_speed);
        String[] xSpeed= new String[xSpeedValue.length];
        for (int i=0;i<xSpeedValue.length;i++) xSpeed[i]=xSpeedValue[i]+"mm/s";
        ArrayAdapter aa1=new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item,R.id.tv_spinner, xSpeed);
        aa1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spSpeed.setAdapter(aa1);

        String[] lead = mContext.getResources().getStringArray(R.array.ecg_speed1);
        // Lead labels are copied unchanged and reused as the trace caption in ecgView.labelText.
        final String[] leadLabels= new String[lead.length];
        for (int i=0;i<lead.length;i++) leadLabels[i]=lead[i];
        ArrayAdapter aa2=new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item,R.id.tv_spinner, leadLabels);
        aa2.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spSelect.setAdapter(aa2);


        // These default indexes must exist in the three string arrays.
        spYaxis.setSelection(2);
        spSpeed.setSelection(1);
        spSelect.setSelection(1);
        spSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ecgView.clearData();
                DeviceUtil.leadPosition = position;

                // The first selection callback follows the default setSelection(1), so it only
                // records the position and caption. Each later choice is sent to the device
                // one-based, e.g. spinner index 2 sends command value 3.
                if(!isFirst){
                    DevManager.getInstance().sendLeadSelectionCommand(position + 1);
                }else{
                    isFirst =false;
                }
                ecgView.labelText = leadLabels[position];

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spYaxis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ecgView.switchEnhance(Float.valueOf(enhance[position]));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ecgView.switchXspeed(Float.valueOf(xSpeedValue[position]));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // ecgView is found last, but the spinner listeners only read it when a selection event
        // fires, which happens after initView returns.
        ecgView =  view.findViewById(R.id.ecg_view);
    }

    private void initData() {
        //上传之前的ecg测量的文件
        DataFileFound.uploadBefore(getActivity());
        DevManager.getInstance().init(getActivity());
        leads.add(6);
        leads.add(7);
        DeviceUtil.connect(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onBindSucc(BindSucc succ) {
        DeviceUtil.connect(getActivity());
    }


     @Subscribe(threadMode = ThreadMode.MAIN )
    public void onDeviceConnState(DeviceConnState connState) {
        // State 2 shows the battery bar at zero width instead of the charging icon and shows a
        // long, centred ss148 toast.
        if (connState.connState == 2) {
            ivCharge.setVisibility(View.GONE);
            llBatty.setVisibility(View.VISIBLE);
            setBatteryLevel(0);
             Toast toast = Toast.makeText(getActivity(),getString(R.string.ss148), Toast.LENGTH_LONG);
             toast.setGravity(Gravity.CENTER, 0, 0);
             toast.show();
        }

        if (connState.connState == 1) {
             if(DevManager.getInstance().isBindMac(getActivity()) ) {
                 // 3秒钟提示一次
                 if(System.currentTimeMillis() - conLastTime > 3000) {
                     Toast.makeText(getActivity(), getString(R.string.ss149), Toast.LENGTH_LONG).show();
                     tvHeartRate.setText("0");
                     setBatteryLevel(0);
                     showDialog(R.string.ss110);
                     conLastTime = System.currentTimeMillis();
                 }
             }
        }
    }
     @Subscribe(threadMode = ThreadMode.MAIN )
    public void onDeviceScannState(DeviceScannState devState) {
        // Scan state 1 with a bound device shows the same ss1110 text both as a toast and as a
        // dialog.
        if (devState.scannState == 1) {
            if(DevManager.getInstance().isBindMac(getActivity()) ) {
                Toast.makeText(getActivity(),getString(R.string.ss1110), Toast.LENGTH_SHORT).show();
                showDialog(R.string.ss1110);
            }
        }
    }
     /**
      * At most one prompt dialog is kept; showDialog replaces it on every call.
      */
     Dialog conndialog;
     void showDialog(int srcId){
         // A newer prompt replaces the one still showing.
         if (conndialog != null) {
             conndialog.dismiss();
         }
         // An outside touch cannot close the dialog. Back can, because it is cancelable. The only
         // button is the confirm button wired below.
         conndialog = new CBDialogBuilder(getActivity(), R.layout.layout_custom_dialog_layout_dark, 0.7f)
                 .setTouchOutSideCancelable(false)
                 .showCancelButton(false)
                 .setDialoglocation(10)
                 .setTitle(null)
                 .setMessageTextColor(R.color.white)
                 .setCancelable(true)
                 .setMessage(getString(srcId))
                 .setConfirmButtonText(getString(R.string.ss105))
                 .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                 .create();

        conndialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conndialog.dismiss();
                // Confirming starts a new connection only when a MAC is bound; otherwise it shows
                // the same ss143 hint as the container click.
                if(DevManager.getInstance().isBindMac(getActivity())) {
                    DeviceUtil.connect(getActivity());
                }else{
                    Toast.makeText(getActivity(), getString(R.string.ss143), Toast.LENGTH_SHORT).show();
                }
            }
        });

         conndialog.show();
         Window window = conndialog.getWindow();
         WindowManager.LayoutParams lp=window.getAttributes();
         // Dim amount 0 keeps the trace behind the dialog at full brightness.
         lp.dimAmount=0.0f;
         window.setAttributes(lp);

     }
     Timer timer=new Timer();

    @Override
    public void onDetach() {
        super.onDetach();

        this.timer.cancel();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Cleared by the first lead-spinner callback so that default selection is not sent to the
     * device.
     */
    Boolean isFirst = true;
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
     public void onECGWaveData(ECGWaveData ecgWave) {
        // While onECGLeadBean is swapping the lead set, incoming batches are dropped instead of
        // being drawn with the old leads.
        if(!isReceiveData){
            return;
        }

         //移除基线
         ArrayList<EcgWaveData> datas = new ArrayList<>();

         //对每个导联的数据都进行处理
         Iterator<Integer> itr = ecgWave.maps.keySet().iterator();
         // Every sample of every lead in the event is filtered in arrival order and tagged with
         // its lead, then the whole list goes to the view in one notifyData call. A lead key
         // outside 0 to 7 would index past the filter arrays.
         while(itr.hasNext()){
             int lead = itr.next();
             List<Float> arrayList = ecgWave.maps.get(lead);
             for (Float value : arrayList) {
                  float filtered = removeBaseline(lead, value);
                  Log.d("qwert", filtered+"ECGWaveData: " + value);
                  datas.add(new EcgWaveData(lead,filtered));
             }
         }
         ecgView.notifyData(datas);
     }

    /**
     * Sliding window of the last N samples for the baseline filter, one per lead (the wave data
     * holds leads 0 to 7).
     */
    int N = 52;
    /**
     * Ring buffer per lead, zero-filled at start, so the first 52 outputs of a lead average in
     * those zeros.
     */
    float[][] hfdata=new float[8][N];
    /**
     * Next write slot per lead, cycling 0 to N-1.
     */
    int[] hfptr=new int[8];//下次该存的位置
    //自适应基线滤波
    float[] hfy = new float[8];//基线总和
    /**
     * Running-sum moving average. hfy gains the new sample and loses the one it overwrites, so it
     * always holds the sum of the last N samples. The output is the sample N/2 slots behind the
     * write pointer minus the window mean, so it lags the input by 26 samples. For example, with
     * hfptr 10 the base slot is 10+52-26=36, and with hfptr 30 it is 4. A constant input of 1.0
     * settles at sum 52 and mean 1, giving output 0.
     */
    float removeBaseline(int lead, Float x) {
        hfy[lead]=hfy[lead]+x-hfdata[lead][hfptr[lead]];
        int bptr=(hfptr[lead]-N/2)<0?hfptr[lead]+N-N/2:hfptr[lead]-N/2;//基线点，均值
        float fz=hfdata[lead][bptr]-hfy[lead]/N;//滤波
        hfdata[lead][hfptr[lead]]=x;
        hfptr[lead]++;if(hfptr[lead]==N)hfptr[lead]=0;
        return fz;
    }

    /**
     * Up to 10 recent accepted readings, used for a median display.
     */
    Vector<Integer> hrArray = new Vector<Integer>();
    long lastTime =0L;
    long conLastTime = 0L;
    Integer count = 0;
    //业务处理:数据处理后，心率和充电，导联信息
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onHRData(final HRData hrData) {
        if(!isReceiveData){
            return;
        }
        // Only 40 to 150 bpm is accepted; other values show "NA" in white and are not stored.
        if (hrData.heartRate <=150 && hrData.heartRate >= 40) {
            // While fewer than 10 readings are stored, new readings are only collected and the
            // display is not updated.
            if(hrArray.size() == 10){
                // A sorted copy, so hrArray keeps the arrival order.
                Vector<Integer> sorted = new Vector<Integer>(hrArray);
                Collections.sort(sorted);
                // Median of ten is the mean of the two middle values with integer division. For
                // example, middle values 72 and 75 show 73. The shown value is computed before the
                // new reading is stored, so it lags one reading.
                int hr = (sorted.get(4) +sorted.get(5))/2;
                tvHeartRate.setText(String.valueOf(hr));
                AlertTool.doAleartState(getActivity(),hr, tvHeartRate);
                // The new reading replaces the slot at count, which cycles 0 to 9, so the oldest
                // reading goes.
                hrArray.set(count, hrData.heartRate);
                count ++;
                if (count == 10){
                    count = 0;
                }
            }else if(hrArray.size() < 10){
                hrArray.add(hrData.heartRate);
            }
        } else {
            tvHeartRate.setText("NA");
            tvHeartRate.setTextColor(Color.WHITE);
        }

        // The battery bar updates at most once per 60 s. Since lastTime starts at 0, the first
        // event always updates it, even when the heart rate is out of range.
        if (System.currentTimeMillis() - lastTime  > 60000L) {
            if (hrData.batteryLevel < 2) {
                // Levels below 2 are raised to 2.
                hrData.batteryLevel = 2;
            }
            setBatteryLevel(hrData.batteryLevel);
            Log.d("qwert", "onHRData: "+hrData.batteryLevel );
            lastTime = System.currentTimeMillis();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onChargingData(ChargingData chargingData) {
        // State 1 swaps the bar for the charging icon. Any other state shows the bar at zero width
        // until onHRData next passes its 60-second gate.
        if (chargingData.state == 1) {
            ivCharge.setVisibility(View.VISIBLE);
            llBatty.setVisibility(View.GONE);
        } else {
            ivCharge.setVisibility(View.GONE);
            llBatty.setVisibility(View.VISIBLE);
            setBatteryLevel(0);
        }
    }


    //设置电池电量
    public void setBatteryLevel(int bettryLevel) {

        // Expects a percentage 0 to 100, and the fill is at most 80% of the battery_width
        // dimension. Multiplying before dividing keeps small levels from truncating early. For
        // example, a 50 px dimension gives base 40, and level 55 gives 40*55/100 = 22 px. Levels
        // of 20 or less are drawn red.
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.battery_width);
        //头部的电池底座宽度80%
        int baseWidth = (int) (maxWidth * 0.8f);


        int realWidth =  baseWidth * bettryLevel / 100;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        vBattyRemain.setLayoutParams(params);
        if (bettryLevel <= 20) {
            vBattyRemain.setBackgroundColor(Color.RED);
        } else {
            vBattyRemain.setBackgroundColor(Color.WHITE);
        }
        vBattyRemain.requestLayout();
    }

    private boolean isReceiveData = true;
    @Subscribe(threadMode = ThreadMode.BACKGROUND )
    public void onECGLeadBean(ECGLeadBean bean) {
        // Only type 0 beans change the displayed lead set.
        if (bean.type!=0){
            return;
        }
        // The set counts as changed when the size differs or a member is missing. Wave and
        // heart-rate handling pause while the leads are replaced and the view cleared, then
        // resume.
        if (leads.size()!=bean.leads.size()||!leads.containsAll(bean.leads)){
            isReceiveData = false;
            leads.clear();
            leads.addAll( bean.leads);
            ecgView.clearData();
            isReceiveData = true;
        }

    }

    @Override
    public void onClick(View v) {
        // tvLeadSelect routes its clicks here; the method only reads the view id.
        v.getId();
    }

}
