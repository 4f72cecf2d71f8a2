/*
 * Adds or edits one family-history entry. onCreate sets up the title bar with a save action and,
 * when a "bean" extra is present, fills the two fields from it. save checks that both fields are
 * filled and returns them as the result. Leaving any other way keeps the default cancelled result,
 * so the caller gets nothing to send.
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
import com.norvorix.ecg.report.model.JzbsBean;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.ToastUitl;

/**
 * One family-history entry: relationship and disease. Returns "relationship" and "diaease"; when
 * a "bean" was passed for editing, also its "id". The caller sends them to the server.
 */
public class AddJzbsActivity extends BaseBusinessActivity {

    /**
     * The relationship field and the disease field, whose text becomes the "relationship" and
     * "diaease" result extras.
     */
    private EditText etRelationship, etDiaease;
    private JzbsBean bean;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window rather than resizing it, so the focused field stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_jzbs);
        setTitleBarAndRightText(getString(R.string.rec_jzbs_title), getString(R.string.rec_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        etRelationship = (EditText) findViewById(R.id.etRelationship);
        etDiaease = (EditText) findViewById(R.id.etDiaease);
        // Absent in add mode; then nothing is prefilled and no id is returned.
        bean = (JzbsBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            etRelationship.setText(bean.relationship);
            etDiaease.setText(bean.diaease);
        }
    }

    /**
     * Both fields are required; with one empty only a toast is shown and the screen stays.
     */
    private void save() {
        String relationship = etRelationship.getText().toString();
        String diaease = etDiaease.getText().toString();
        // isEmpty only rejects zero-length text, so a field of spaces passes.
        if (TextUtils.isEmpty(relationship) || TextUtils.isEmpty(diaease)) {
            ToastUitl.showToast(activity, getString(R.string.rec_fill_all));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("relationship", relationship);
        intent.putExtra("diaease", diaease);
        // The id is present only when editing, which lets the caller tell an edit from a new
        // entry.
        if (bean != null) {
            intent.putExtra("id", bean.id);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
}
