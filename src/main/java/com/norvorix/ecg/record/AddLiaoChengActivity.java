/*
 * Collects a course period and a total course count with no prefilled values. save returns both as
 * text in a RESULT_OK intent. Leaving through back keeps the default cancelled result with no
 * extras.
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.ToastUitl;

/**
 * Course of treatment: returns "value" (course period) and "value1" (total number of courses).
 */
public class AddLiaoChengActivity extends BaseBusinessActivity {

    private EditText etTreatment, etTreatmentTotal;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans rather than resizes, so the focused field stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_liao_cheng);
        setTitleBarAndRightText(getString(R.string.rec_liaocheng_title), getString(R.string.rec_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        etTreatment = (EditText) findViewById(R.id.etTreatment);
        etTreatmentTotal = (EditText) findViewById(R.id.etTreatmentTotal);
    }

    /**
     * Both values are required by the caller's save, so both must be filled here.
     */
    private void save() {
        String treatment = etTreatment.getText().toString();
        String treatmentTotal = etTreatmentTotal.getText().toString();
        // Only emptiness is checked; the values are not parsed as numbers here, and text made only
        // of spaces passes.
        if (TextUtils.isEmpty(treatment) || TextUtils.isEmpty(treatmentTotal)) {
            ToastUitl.showToast(activity, getString(R.string.rec_fill_all));
            return;
        }
        // Values go back as the strings typed, under the keys the caller reads.
        Intent intent = new Intent();
        intent.putExtra("value", treatment);
        intent.putExtra("value1", treatmentTotal);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
}
