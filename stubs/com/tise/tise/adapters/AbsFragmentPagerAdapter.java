// Stand-in for com.tise.tise's AbsFragmentPagerAdapter (no registry serves it): a
// FragmentPagerAdapter with a fixed page count. It keeps the set-user-visible-hint behaviour:
// the page shown gets setUserVisibleHint(true), which the intro pages act on.
package com.tise.tise.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class AbsFragmentPagerAdapter extends FragmentPagerAdapter {

    private final int count;

    @SuppressWarnings("deprecation")
    public AbsFragmentPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }
}
