package com.norvorix.ecg.record;

import android.os.Bundle;

import com.norvorix.ecg.R;

/**
 * Drug name entry: the single-field SRActivity with its own title and hint. Returns "value".
 */
public class AddYaoPingActivity extends SRActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.rec_yaoping_title));
        getIntent().putExtra("hint", getString(R.string.rec_yaoping_hint));
        super.onCreate(savedInstanceState);
    }
}
