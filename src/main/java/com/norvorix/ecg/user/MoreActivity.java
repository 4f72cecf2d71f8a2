package com.norvorix.ecg.user;

import android.os.Bundle;
import android.view.View;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.util.UpdateMgr;
import com.norvorix.ecg.doctor.MoreActivity2;

/**
 * The patient's "more" screen is the same settings screen as the doctor's, plus the manual check
 * for an app update.
 */
public class MoreActivity extends MoreActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rlUpdate = findViewById(R.id.rlUpdate);
        rlUpdate.setVisibility(View.VISIBLE);
        rlUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateMgr.update(MoreActivity.this, true);
            }
        });
    }
}
