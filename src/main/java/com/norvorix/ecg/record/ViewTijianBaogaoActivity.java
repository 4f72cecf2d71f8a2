/*
 * Read-only view of one checkup report, built entirely from intent extras. "time" and "jg" fill
 * two text views, and the "bg" string list fills the grid through AddTjbgAdapter.
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.report.adapter.AddTjbgAdapter;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

public class ViewTijianBaogaoActivity extends BaseBusinessActivity {


    private TextView tv1;
    private TextView tv2;
    private GridView gv;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN the window pans instead of resizing when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_view_tjbg);

        setTitleBar("体检报告", v -> {
            activity.finish();
        });

        mCustomTitlebar.setLineGone();

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));

        mCustomTitlebar.setTitleBarDefaultStyle();
        tv1=findViewById(R.id.tv1);

        tv2=findViewById(R.id.tv2);

        gv=findViewById(R.id.gv);
        Intent intent = getIntent();
        String time = intent.getStringExtra("time");
        String jg = intent.getStringExtra("jg");
        ArrayList<String> bg = intent.getStringArrayListExtra("bg");
        // Without a "bg" list, the grid gets no adapter and stays empty.
        if(bg!=null) {

            AddTjbgAdapter addTjbgAdapter = new AddTjbgAdapter(this, bg);
            gv.setAdapter(addTjbgAdapter);
        }

        // A missing extra arrives as null, and TextView shows null as empty text.
        tv1.setText(time);
        tv2.setText(jg);


    }
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }


}
