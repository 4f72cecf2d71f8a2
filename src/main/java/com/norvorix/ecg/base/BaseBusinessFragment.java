/*
 * Base fragment whose onKeyDown returns false, so no key event is consumed here.
 */
package com.norvorix.ecg.base;

import android.view.KeyEvent;

import com.calnovo.baselibrary.base.BaseFragment;

public class BaseBusinessFragment extends BaseFragment {
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
