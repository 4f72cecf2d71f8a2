/*
 * Edits the medical advice for one report, identified by the "id" intent extra; the title bar text
 * comes from the "title" extra. On open, getYizhu loads the report's conclusion into tv1 and any
 * existing reply into et, and wires tv to open ReportAct for the same id. The "保存" action sends
 * et's text with the id through saveYizhu and then closes the screen right after the request is
 * started.
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;

import okhttp3.Call;
import okhttp3.Response;

public class AddYizhuActivity extends BaseBusinessActivity {

    private EditText et;
    private TextView tv;
    private TextView tv1;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so the focused field stays visible when the keyboard opens,
        // rather than resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_my_news2);
        setTitleBar(getIntent().getStringExtra("title"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTvRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty advice only shows a toast; nothing is sent and the screen stays open.
                if (TextUtils.isEmpty(et.getText().toString())){
                    ToastUitl.showToast(AddYizhuActivity.this,"请输入医嘱");
                }else {
                    SaveYizhuBean saveBean=new SaveYizhuBean();
                    saveBean.id=getIntent().getStringExtra("id");
                    saveBean.medicalAdvice=et.getText().toString();
                    LoginApi.saveYizhu(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {

                        }
                    },saveBean);
                    finish();
                }
            }
        });
        tv =findViewById(R.id.tv);
        tv1=findViewById(R.id.tv1);
        et=findViewById(R.id.et);
        // Underlines tv to mark it as a link to the full report; its click handler is attached
        // only after a successful load.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv.getPaint().setAntiAlias(true);//抗锯齿

        LoginApi.getYizhu(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Gson's fromJson returns null for an empty body, which the null check below
                // covers before resultCode is read.
                YizhuBean yizhuBean=new Gson().fromJson(s,YizhuBean.class);
                if (yizhuBean!=null&&"200".equals(yizhuBean.resultCode)){
                    if (yizhuBean.resultData!=null){
                        tv1.setText(yizhuBean.resultData.conclusion);
                        et.setText(yizhuBean.resultData.replyContent);
                        // Registered only when the reply has resultCode "200" and non-null
                        // resultData, so before that, tapping tv does nothing.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(AddYizhuActivity.this, ReportAct.class);
                                intent.putExtra("id", getIntent().getStringExtra("id"));
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        },getIntent().getStringExtra("id"));
    }

}
