/*
 * Shows the title bar and an electrode status line. The status comes from sticky DaoLianData
 * events, so the last report, even one posted before this tab existed, is delivered as soon as the
 * fragment registers. The class also holds initTitle, the title bar setup shared with the Holter
 * tab.
 */
package com.norvorix.ecg;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.base.ble.model.DaoLianData;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lead-off tab. Shows the last lead-off report (frame 0x0E) of the device: a status word of zero
 * means every electrode is attached, any set bit means an electrode is off.
 */
public class ECGLeadOffFragment extends BaseBusinessFragment {
    /**
     * Argument key for the title shown in the title bar.
     */
    private static final String EXTRA = "param";
    private String mExtra;
    private TextView tvStatus;

    public static ECGLeadOffFragment newInstance(String param) {
        ECGLeadOffFragment fragment = new ECGLeadOffFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_ecg_lead_off, container, false);
        initTitle(this, rootView, mExtra);
        tvStatus = rootView.findViewById(R.id.tvLeadOffStatus);
        // Registration can deliver a stored sticky DaoLianData right away, so tvStatus must
        // already be assigned here.
        EventBus.getDefault().register(this);
        return rootView;
    }

    /** Title bar of the patient tabs; the left icon opens the drawer of MainActivity. */
    static void initTitle(BaseBusinessFragment fragment, View view, String title) {
        final CustomTitlebar mCustomTitle = view.findViewById(R.id.titleBar);
        mCustomTitle.setLineGone();
        mCustomTitle.setTilte(title);
        mCustomTitle.setTitle_textColor(Color.WHITE);
        // title_text_size is read as a plain integer and handed to setTitleTextSize, which treats
        // it as pixels.
        mCustomTitle.setTitleTextSize(fragment.getResources().getInteger(R.integer.title_text_size));
        mCustomTitle.setTitleBarBackground(fragment.getResources().getColor(R.color.colorPrimary));
        mCustomTitle.setLeftIcon(R.drawable.icon_left_menu);
        // The tap opens the drawer only when the host is MainActivity; under any other host it
        // does nothing.
        mCustomTitle.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getActivity()).openDrawer();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDaoLianData(DaoLianData data) {
        // Joins the two bytes into one 16-bit word. Masking each with 0xff stops sign extension:
        // high 0x80 and low 0x01 give 0x8001, not a negative number.
        int status = ((data.high & 0xff) << 8) | (data.low & 0xff);
        if (status == 0) {
            tvStatus.setText(R.string.dev_lead_on);
            tvStatus.setTextColor(Color.parseColor("#2E7D32"));
        } else {
            // %04X pads the word to four upper-case hex digits, so a status of 3 shows as 0003.
            tvStatus.setText(getString(R.string.dev_lead_off, String.format("%04X", status)));
            tvStatus.setTextColor(Color.RED);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering matches the registration in onCreateView; a sticky event posted later is
        // delivered again on the next registration.
        EventBus.getDefault().unregister(this);
    }
}
