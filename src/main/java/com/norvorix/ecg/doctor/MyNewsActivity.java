/*
 * Shows a message menu with two rows. Each row opens NewsListActivity with a "title" extra and a
 * "type" extra: rl1 passes type "2" and rl2 passes type "1". The title bar back action finishes
 * the activity.
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.jaeger.library.StatusBarUtil;

public class MyNewsActivity extends BaseBusinessActivity {

    private RelativeLayout rl1;
    private TextView tv1;
    private TextView tv2;
    private RelativeLayout rl2;
    private TextView tv3;
    private TextView tv4;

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
        // ADJUST_PAN moves the window to keep the focused field visible when the keyboard opens,
        // instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_my_news);
        setTitleBar("我的消息", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        rl1 = findViewById(R.id.rl1);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        rl2 = findViewById(R.id.rl2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);

        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is sent as a String, so the receiving screen can read it only with
                // getStringExtra; getIntExtra would return its default.
                Intent intent = new Intent(MyNewsActivity.this, NewsListActivity.class);
                intent.putExtra("title","患者消息");
                    intent.putExtra("type","2");
                startActivity(intent);
            }
        });

        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyNewsActivity.this, NewsListActivity.class);
                intent.putExtra("title","系统消息");
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });
    }
}
