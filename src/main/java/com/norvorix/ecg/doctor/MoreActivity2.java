/*
 * Shows a settings-style screen whose title bar back action finishes it. One row opens XYActivity.
 * Another row asks for confirmation in a dialog, then opens LogoffActivity2 and closes this
 * screen.
 */
package com.norvorix.ecg.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norvorix.ecg.R;
import com.norvorix.ecg.XYActivity;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.jaeger.library.StatusBarUtil;
import com.zhl.cbdialog.CBDialogBuilder;

public class MoreActivity2 extends BaseBusinessActivity {

    private RelativeLayout rlAgreement;
    private RelativeLayout rlLogoff;

    /**
     * This hook from BaseBusinessActivity makes the status bar translucent; onCreate later sets it
     * to a solid colorPrimary.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_more2);
        // activity and mCustomTitlebar are fields inherited from BaseBusinessActivity.
        setTitleBar(getString(R.string.ss195), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        // The view with id rlAge is the row that opens XYActivity, and the view with id rlSex is
        // the row that starts the logoff confirmation.
        rlAgreement = (RelativeLayout)findViewById(R.id.rlAge);
        rlLogoff = (RelativeLayout)findViewById(R.id.rlSex);
        rlAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity2.this, XYActivity.class));
            }
        });
        rlLogoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built like MeFragment's logout confirmation, but its message and
                // confirm-button texts come from other resources.
                final Dialog confirmDialog = new CBDialogBuilder(activity, R.layout.dialog_ubind, 0.8f)
                        .setTouchOutSideCancelable(true).showCancelButton(false).setDialoglocation(10).
                                setTitle(null)
                        .setMessage(getString(R.string.ss205))
                        .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                        .setConfirmButtonText(R.string.ss206)
                        .setCancelButtonText(R.string.ss120)
                        .create();
                confirmDialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // finish() runs after the new activity starts, so pressing back in
                        // LogoffActivity2 does not return to this screen.
                        startActivity(new Intent(MoreActivity2.this, LogoffActivity2.class));
                        finish();
                    }
                });
                confirmDialog.show();
            }
        });
    }
}
