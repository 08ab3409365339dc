/*
 * Feeds a ViewPager the onboarding fragments in the order they were added. The page count is the
 * list size, so every fragment should be added before the pager gets the adapter.
 */
package com.bratetro.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding pages, in the order they are added.
 */
public class AdapterOnBoarding extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public AdapterOnBoarding(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() minus 1; any other index throws from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
