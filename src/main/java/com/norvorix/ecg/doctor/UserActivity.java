/*
 * Patient hub screen. onCreate reads the "id" and "title" extras once, and the title bar's back
 * action closes only this screen. Four rows go through open, which forwards only the id. The
 * report row also sets the static User.access_id1 and forwards the title, because the report
 * screens read the patient from there.
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.report.model.User;
import com.jaeger.library.StatusBarUtil;

/**
 * Patient hub opened from the doctor's user list and search with the extras "title" (user name)
 * and "id" (userUid). Each row opens one of the patient's screens with that "id".
 */
public class UserActivity extends BaseBusinessActivity {

    /**
     * Rows: info, treatment records, living habits, check-up records and reports; each opens one
     * screen.
     */
    private RelativeLayout rlInfo, rlYljl, rlShxg, rlTjjl, rlReport;
    private String id;
    private String title;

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
        setContentView(R.layout.activity_user);
        // Kept as read; a missing extra is null and is forwarded as null.
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        setTitleBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        rlInfo = (RelativeLayout) findViewById(R.id.rlInfo);
        rlYljl = (RelativeLayout) findViewById(R.id.rlYljl);
        rlShxg = (RelativeLayout) findViewById(R.id.rlShxg);
        rlTjjl = (RelativeLayout) findViewById(R.id.rlTjjl);
        rlReport = (RelativeLayout) findViewById(R.id.rlReport);

        rlInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(UserInfoActivity.class);
            }
        });
        rlYljl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(UserYljlActivity.class);
            }
        });
        rlShxg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(UserShxgActivity.class);
            }
        });
        rlTjjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(UserTjjlActivity.class);
            }
        });
        rlReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As UserListAdapter does: the report screens read the patient from User.access_id1.
                User.access_id1 = id;
                // Unlike open, this also passes the title for the report screen.
                Intent intent = new Intent(UserActivity.this, JieduReportActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts the given screen with this patient's id as its only extra.
     */
    private void open(Class<?> cls) {
        Intent intent = new Intent(UserActivity.this, cls);
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
