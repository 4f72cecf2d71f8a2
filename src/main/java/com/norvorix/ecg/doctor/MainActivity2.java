/*
 * Runs the main screen, where a three-page ViewPager and a three-button RadioGroup stay in step:
 * swiping to a page checks its button, and checking a button shows its page. onCreate builds the
 * views, the fragments and both listeners, and registers the activity with the default EventBus.
 * onDestroy unregisters it. While it is registered, a CloseAllAct event posted on that bus
 * finishes the activity.
 */
package com.norvorix.ecg.doctor;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvorix.ecg.CloseAllAct;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.user.UserMrg;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity2 extends BaseBusinessActivity {

    private LinearLayout activityMain;
    private ViewPager vpContent;
    private RadioGroup rgGroup;
    private RadioButton first;
    private RadioButton two;
    private RadioButton third;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // This registration must be matched by the unregister in onDestroy, and onCloseAllAct
        // receives events only between the two calls.
        EventBus.getDefault().register(this);
        UserMrg.initWork();

        activityMain =  findViewById(R.id.activity_main);
        vpContent =  findViewById(R.id.vp_content);
        rgGroup =  findViewById(R.id.rg_group);
        first = findViewById(R.id.first);
        two = findViewById(R.id.two);
        third = findViewById(R.id.third);

        // The order of this list fixes the page indices that both listeners use: UserListFragment
        // is page 0, QRFragment page 1 and MeFragment page 2, matching the buttons first, two and
        // third.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(UserListFragment.newInstance(""));
        fragments.add(QRFragment.newInstance(""));
        fragments.add(MeFragment.newInstance(""));
        NotePagerAdapter adapter = new NotePagerAdapter(getSupportFragmentManager(),fragments);
        vpContent.setAdapter(adapter);

        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button here also fires the RadioGroup listener below, which asks the
                // pager for the position it has just selected.
                if (position == 0){
                    first.setChecked(true);
                }
                if (position == 1){
                    two.setChecked(true);
                }
                if (position == 2){
                    third.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // The ids are tested in separate ifs, but at most one can match; an id that
                // belongs to none of the three buttons leaves the page as it is.
                if (checkedId == first.getId()){
                    vpContent.setCurrentItem(0);
                }
                if (checkedId == two.getId()) {
                    vpContent.setCurrentItem(1);
                }
                if (checkedId == third.getId()) {
                    vpContent.setCurrentItem(2);
                }
            }
        });

        vpContent.setCurrentItem(0);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, whatever thread posted it, so finish()
     * runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAllAct(CloseAllAct act) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
