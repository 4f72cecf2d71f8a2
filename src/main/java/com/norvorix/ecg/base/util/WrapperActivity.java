/*
 * Hosts a single fragment whose class arrives in the start intent, as UISwitch sends it. onCreate
 * creates that class by reflection and adds it to the container. Key presses go first to the
 * fragment when it is a BaseBusinessFragment, and it may consume them. The soft keyboard is closed
 * on every pause. finishActivity ends the screen with RESULT_OK.
 */
package com.norvorix.ecg.base.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessFragment;
import com.calnovo.baselibrary.base.BaseActivity;
import com.calnovo.baselibrary.util.AndroidBug5497Workaround;

public class WrapperActivity extends BaseActivity {

    /**
     * Extra key shared with UISwitch; the value is a Class object carried as a Serializable.
     */
    public static final String name = "class";
    private Fragment frg;
    private Class<Fragment> fClass;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wrapper);
        AndroidBug5497Workaround.assistActivity(this);
        fClass = (Class<Fragment>) getIntent().getSerializableExtra(name);// 这里的参数是外界传进来的
        try {
            if (fClass != null) {
                // Requires a public no-argument constructor; any failure is caught and printed,
                // leaving the container empty. On recreation the fragment manager restores the
                // earlier fragment, so that one is kept (it gets the key events) and a new one is
                // added only on first creation.
                frg = savedInstanceState == null ? fClass.newInstance() : getSupportFragmentManager().findFragmentById(R.id.container);
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container, frg).commit();
                }

            } else {
                Toast.makeText(this, "请传正确的Class参数!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != frg && frg instanceof BaseBusinessFragment) {
            // Only a true return from the fragment consumes the key; otherwise the activity's
            // default handling runs.
            if (((BaseBusinessFragment) frg).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause so the keyboard is closed whenever this screen leaves the
        // foreground.
        hideSoftKeyBoard(this);
        super.onPause();

    }

    protected void hideSoftKeyBoard(Activity activity) {
        // With no focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * RESULT_OK reaches a caller only if the screen was started for a result; UISwitch uses plain
     * startActivity, so on that path no result is delivered.
     */
    public void finishActivity() {
        this.setResult(RESULT_OK);
        this.finish();
    }
}
