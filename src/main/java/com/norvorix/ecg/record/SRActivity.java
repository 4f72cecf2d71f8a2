package com.norvorix.ecg.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.ToastUitl;

/**
 * 备注信息编辑
 */
public class SRActivity extends BaseBusinessActivity {

    private EditText et;
    private ImageView iv;

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan keeps the focused field visible above the keyboard without resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_sr);

        String title = getIntent().getStringExtra("title");
        String hint = getIntent().getStringExtra("hint");
        String value = getIntent().getStringExtra("value");

        setTitleBarAndRightText(title, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
                activity.finish();
            }
        });

        mCustomTitlebar.setLineGone();

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        et = (EditText) findViewById(R.id.et);
        et.setHint(hint);
        // The prefilled value is set before the watcher is attached, so it is trimmed to the limit
        // only once it is edited.
        if (!TextUtils.isEmpty(value)) {
            et.setText(value);
        }

        // maxLength and maxLengthToast are read on every edit, so the 150 assigned below still
        // takes effect.
        et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = et.getSelectionStart();
                selectionEnd = et.getSelectionEnd();
                // temp is set by onTextChanged, which runs just before this. When over maxLength,
                // what goes past it is removed in one cut from just before the cursor, i.e. from
                // what was typed or pasted; with too little before the cursor (an over-long
                // prefilled value), the end is cut instead. The text is then within maxLength, so
                // the watcher calls that the cut and setText fire again change nothing.
                if (temp.length() > maxLength) {
                    int tempSelection = selectionStart - (temp.length() - maxLength);
                    if (tempSelection >= 0) {
                        s.delete(tempSelection, selectionEnd);
                    } else {
                        tempSelection = Math.min(selectionStart, maxLength);
                        s.delete(maxLength, s.length());
                    }
                    et.setText(s);
                    et.setSelection(tempSelection);
                    ToastUitl.showToast(SRActivity.this, maxLengthToast);

                }
            }
        });

        iv = (ImageView) findViewById(R.id.iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });

        // These three titles allow 150 characters; any other title keeps the default of 20.
        if ("过敏反应".equals(title)) {
            maxLength = 150;
            maxLengthToast = "最多可输入" + maxLength + "字";
        }

        if ("病情描述".equals(title)) {
            maxLength = 150;
            maxLengthToast = "最多可输入" + maxLength + "字";
        }

        if ("诊断结果".equals(title)) {
            maxLength = 150;
            maxLengthToast = "最多可输入" + maxLength + "字";
        }
    }

    int maxLength = 20;
    String maxLengthToast = "最多可输入20字";

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    /**
     * Only non-empty text is returned, under result code 111 and extra "value". An empty field
     * sets no result, so the caller's value cannot be cleared from here.
     */
    private void updateUserInfo() {

        if (!TextUtils.isEmpty(et.getText().toString())) {
            Intent intent = new Intent();
            intent.putExtra("value", et.getText().toString());
            setResult(111, intent);
        }

    }

    /**
     * Back saves the same way as the title bar button.
     */
    @Override
    public void onBackPressed() {
        updateUserInfo();
        super.onBackPressed();
    }
}
