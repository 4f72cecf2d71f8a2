/*
 * Connects the Holter tab's start and stop buttons and its status line to DevManager. Clicks send
 * commands, and the replies come back as EventBus events handled on the main thread. The fragment
 * registers with EventBus when its view is created and unregisters when the view is destroyed, so
 * replies update tvStatus only while the view exists. Each command is sent only after the
 * DevManager connection check passes.
 */
package com.norvorix.ecg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.base.ble.DevManager;
import com.norvorix.ecg.base.ble.model.ECGModeSettingData;
import com.norvorix.ecg.base.ble.model.HolterSetRepose;
import com.norvorix.ecg.report.model.MoveToHolter;
import com.calnovo.baselibrary.util.ToastUitl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holter tab. Selecting the tab asks the device for its Holter state (0x51); the user can start a
 * recording for a number of hours (0x50 on) or stop it (0x50 off). Replies update the status line.
 */
public class ECGHolterFragment extends BaseBusinessFragment implements View.OnClickListener {
    /**
     * Argument key for the title shown in the title bar.
     */
    private static final String EXTRA = "param";
    private String mExtra;
    private TextView tvStatus;
    private EditText etHours;

    /**
     * The title travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ECGHolterFragment newInstance(String param) {
        ECGHolterFragment fragment = new ECGHolterFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ecg_holter, container, false);
        // Uses the title bar setup shared with the lead-off tab.
        ECGLeadOffFragment.initTitle(this, rootView, mExtra);
        tvStatus = rootView.findViewById(R.id.tvHolterStatus);
        etHours = rootView.findViewById(R.id.etHolterHours);
        rootView.findViewById(R.id.btnHolterStart).setOnClickListener(this);
        rootView.findViewById(R.id.btnHolterStop).setOnClickListener(this);
        // Registration happens after tvStatus is assigned, so the reply handlers have a view to
        // write to.
        EventBus.getDefault().register(this);
        // The first MoveToHolter is posted before this tab exists, so the state is asked here too.
        onMoveToHolter(null);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // With no connection, nothing is sent and a toast is shown instead.
        if (!DevManager.getInstance().getConnStateByMac()) {
            ToastUitl.showToast(getActivity(), getString(R.string.ss151));
            return;
        }
        if (v.getId() == R.id.btnHolterStart) {
            String hours = etHours.getText().toString();
            // An empty hours field stops the start command and shows a hint toast.
            if (TextUtils.isEmpty(hours)) {
                ToastUitl.showToast(getActivity(), getString(R.string.dev_holter_hours_hint));
                return;
            }
            // The typed hours go as the second argument of the start command.
            DevManager.getInstance().sendHolterTimeCommand(0, Integer.parseInt(hours));
        } else {
            // Only the start and stop buttons use this listener, so any other id here is the stop
            // button.
            DevManager.getInstance().sendStopHolterTimeCommand(0, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveToHolter(MoveToHolter event) {
        // The event itself is never read, which lets onCreateView call this with null.
        if (DevManager.getInstance().getConnStateByMac()) {
            DevManager.getInstance().getHolterTimeCommand();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHolterSetRepose(HolterSetRepose repose) {
        // The text comes from the static DevManager.isHolter flag, not from the reply object.
        tvStatus.setText(DevManager.isHolter ? R.string.dev_holter_on : R.string.dev_holter_off);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGModeSettingData(ECGModeSettingData data) {
        // Mode 0x01 shows the hours, minutes and seconds carried in the reply; any other mode
        // shows the off text.
        if (data.mode == 0x01) {
            tvStatus.setText(getString(R.string.dev_holter_time, data.hours, data.minutes, data.sec));
        } else {
            tvStatus.setText(R.string.dev_holter_off);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onCreateView, so events stop once the
        // views are gone.
        EventBus.getDefault().unregister(this);
    }
}
