package com.norvorix.ecg.record;

import android.os.Bundle;

import com.norvorix.ecg.R;

/**
 * Past illness entry: the single-field SRActivity with its own title and hint. Its callers start
 * it without a request code and read nothing back.
 */
public class AddJwbsActivity extends SRActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.rec_jwbs_title));
        getIntent().putExtra("hint", getString(R.string.rec_jwbs_hint));
        super.onCreate(savedInstanceState);
    }
}
