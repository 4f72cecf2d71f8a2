/*
 * Fragment base that keeps the activity it is attached to in mContext. It passes permission
 * results, together with the fragment itself, to PermissionsManager.
 */
package com.calnovo.baselibrary.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.calnovo.baselibrary.permissions.PermissionsManager;

public class BaseFragment extends Fragment {

    protected Activity mContext;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.onRequestPermissionsResult(this, grantResults);
    }

    @Override
    public void onAttach(Activity mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
    }
}
