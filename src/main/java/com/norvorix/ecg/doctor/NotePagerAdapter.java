/*
 * Serves the list passed to the constructor as pages. A null list gives zero pages, and getItem
 * expects positions below getCount.
 */
package com.norvorix.ecg.doctor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments; page i is fragments.get(i).
 */
public class NotePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public NotePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
