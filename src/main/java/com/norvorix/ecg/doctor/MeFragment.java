/*
 * Shows the "me" tab as a fragment whose rows open other screens: DocInfoActivity, MyNewsActivity,
 * MyServiceListActivity (with a title extra) and MoreActivity2. A last row asks for confirmation
 * before it calls UserMrg.doAlllogOutWork. newInstance stores an argument string that onCreate
 * reads back into mExtra. onCreateView only inflates the layout, and onViewCreated then finds the
 * rows, attaches the click handlers and styles the title bar.
 */
package com.norvorix.ecg.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.user.UserMrg;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;
import com.zhl.cbdialog.CBDialogBuilder;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link MeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeFragment extends BaseBusinessFragment {
    /**
     * Bundle key shared by newInstance, which writes the argument, and onCreate, which reads it
     * back.
     */
    private static final String EXTRA = "param";
    private String mExtra;
    /**
     * Holds the layout inflated in onCreateView.
     */
    View rootView;
    private RelativeLayout rlInfo;
    private RelativeLayout rlColl;
    private RelativeLayout rlColl1;
    private RelativeLayout rlRent;
    private RelativeLayout customserviceLayout;

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * The argument goes into a Bundle and not a constructor, so it survives when the system
     * recreates the fragment through the empty constructor.
     */
    public static MeFragment newInstance(String extra) {
        MeFragment fragment = new MeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA, extra);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_me_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rlInfo = view.findViewById(R.id.rlInfo);
        rlInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),DocInfoActivity.class));
            }
        });
        rlColl = view.findViewById(R.id.rlColl);
        rlColl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MyNewsActivity.class));
            }
        });
        rlColl1 = view.findViewById(R.id.rlColl1);
        rlColl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyServiceListActivity shows this "title" extra as its title bar text.
                Intent i = new Intent(getActivity(),MyServiceListActivity.class);
                i.putExtra("title", "服务统计");
                startActivity(i);
            }
        });
        rlRent = view.findViewById(R.id.rlRent);
        rlRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MoreActivity2.class));
            }
        });
        customserviceLayout = view.findViewById(R.id.customservice_layout);
        customserviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking this row does not log out at once; loginOut first shows a confirmation
                // dialog.
                loginOut();
            }
        });
        // The title bar is styled in code: title text, a dark grey text colour, a size read from
        // an integer resource and a white background.
        CustomTitlebar custom_titlebar = view.findViewById(R.id.titleBar);
        custom_titlebar.setTilte("我的");
        custom_titlebar.setTitle_textColor(Color.parseColor("#333333"));
        custom_titlebar.setTitleTextSize(getResources().getInteger(R.integer.title_text_size));
        custom_titlebar.setTitleBarBackground(this.getResources().getColor(R.color.white));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built without newInstance, and mExtra then
        // stays null.
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loginOut() {
        // Only the confirm button is shown, and the dialog can be closed by touching outside it;
        // the message and button texts come from string resources.
        final Dialog confirmDialog = new CBDialogBuilder(getActivity(), R.layout.dialog_ubind, 0.8f)
                .setTouchOutSideCancelable(true).showCancelButton(false).setDialoglocation(10).
                        setTitle(null)
                .setMessage(getString(R.string.ss126))
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                .setConfirmButtonText(R.string.ss119)
                .setCancelButtonText(R.string.ss120)
                .create();
        // The confirm button is looked up inside the dialog_ubind layout; its handler closes the
        // dialog first and then hands the host activity to UserMrg.doAlllogOutWork.
        confirmDialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                UserMrg.doAlllogOutWork(getActivity());
            }
        });
        confirmDialog.show();
    }
}
