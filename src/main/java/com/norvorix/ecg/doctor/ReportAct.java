/*
 * Shows a report screen with two tabs labelled by itemName, switched from a row of titles at the
 * top. onCreate first builds the tab list and the fragments in initFragments, then the title row
 * in initMagicIndicator, and then selects tab 0 in both the title row and the fragment container.
 * A title click moves the highlight through FragmentContainerHelper and shows the matching
 * fragment through switchPages. The other fragments are hidden rather than removed, so each tab
 * keeps its state while the screen lives.
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.report.model.TabModel;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class ReportAct extends BaseBusinessActivity {
    /**
     * Tab labels in tab order. The same strings tag the fragments in switchPages and are looked up
     * again in initFragments, so both uses change together.
     */
    private static String[] itemName = {"医嘱", "报告"};
    /**
     * Holds one TabModel per tab, which the navigator adapter reads for the count and the titles.
     * Index i here matches index i in mFragments.
     */
    private List<TabModel> mDataList;
    /**
     * Holds the fragments in the same order as mDataList; switchPages picks from it by tab
     * position.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Keeps the title row's selection in step with page switches made without a ViewPager.
     */
    private FragmentContainerHelper mFragmentContainerHelper = new FragmentContainerHelper();
    /**
     * Position of the tab last reported selected by the title row, updated in onSelected.
     */
    int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login11);

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTilte("报告详情");
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must exist before initFragments fills it and before the adapter asks for its size.
        mDataList = new ArrayList<>();
        // Tabs and fragments are built first, because the navigator adapter reads mDataList and
        // switchPages reads mFragments.
        initFragments();
        initMagicIndicator();
        // Marks tab 0 selected in the title row without animation. switchPages then shows its
        // fragment, which on a first launch means adding it to the container.
        mFragmentContainerHelper.handlePageSelected(0, false);
        switchPages(0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the title row with one CommonPagerTitleView per mDataList entry, each coloured by its
     * selection state, and sends clicks to the helper and to switchPages. Attaching the helper at
     * the end lets its handlePageSelected calls reach this indicator.
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator1);
        magicIndicator.setBackgroundColor(Color.WHITE);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles over the indicator's full width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setLeftPadding(DisplayUtil.dip2px(ReportAct.this.activity,10));
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final CommonPagerTitleView titleView = new CommonPagerTitleView(context);

                // Inflated without a parent; the CommonPagerTitleView becomes its container
                // through setContentView.
                View itemView = LayoutInflater.from(context).inflate(R.layout.login_title_layout, null);
                final TextView titleText = itemView.findViewById(R.id.title_text);
                final  TextView subTitleText = itemView.findViewById(R.id.title_text1);
                titleText.setText(mDataList.get(index).name);

                titleView.setContentView(itemView);
                // Only the second tab hides its subtitle. INVISIBLE keeps the space, so both
                // titles keep the same height.
                if(index==1){
                    subTitleText.setVisibility(View.INVISIBLE);
                }
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The selected title turns blue and a deselected one turns gray.
                        titleText.setTextColor(Color.parseColor("#0B78E3"));
                        mIndex = index;
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#999999"));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                });
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both calls are needed: the helper moves the highlight and switchPages
                        // swaps the visible fragment. Clicking the current tab again simply shows
                        // it again.
                        mFragmentContainerHelper.handlePageSelected(index);
                        switchPages(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No underline or other indicator is drawn, so selection shows only through the
                // title colours.
                return null;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        mFragmentContainerHelper.attachMagicIndicator(magicIndicator);
    }
    /**
     * Appends one TabModel and one fragment per tab in itemName order, so positions in mDataList
     * and mFragments line up.
     */
    private void initFragments() {
        TabModel itemModel = new TabModel();
        itemModel.name = itemName[0];
        mDataList.add(itemModel);
        // After a recreation the fragment manager has restored the tabs' fragments (tagged with
        // the tab name in switchPages): those are taken again instead of adding new ones on top.
        Fragment yizhuFragment = getSupportFragmentManager().findFragmentByTag(itemName[0]);
        mFragments.add(yizhuFragment != null ? yizhuFragment : new YizhuFragment());


        itemModel = new TabModel();
        itemModel.name = itemName[1];
        mDataList.add(itemModel);
        Fragment reportFragment = getSupportFragmentManager().findFragmentByTag(itemName[1]);
        mFragments.add(reportFragment != null ? reportFragment : new ReportFragment());

    }

    /**
     * Builds one transaction that hides every other added fragment and shows the chosen one,
     * adding it under its tab label the first time. For example, the first click on tab 1 hides
     * fragment 0 and adds fragment 1 tagged itemName[1]; a later click on 0 hides 1 and shows 0
     * without recreating it. checkedPosition must be 0 or 1, or the list lookup throws.
     */
    private void switchPages(int checkedPosition) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int size = mFragments.size();
        for (int i = 0; i < size; i++) {
            if (i == checkedPosition) {
                continue;
            }
            Fragment fragment = mFragments.get(i);
            // Only fragments already in the manager are hidden; one that was never added has
            // nothing to hide.
            if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }

        Fragment fragment = mFragments.get(checkedPosition);
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.fragment_container, fragment, itemName[checkedPosition]);
        }
        // Does not throw when called after the state has been saved, but such a switch can be lost
        // if the activity is later restored.
        ft.commitAllowingStateLoss();
    }
}
