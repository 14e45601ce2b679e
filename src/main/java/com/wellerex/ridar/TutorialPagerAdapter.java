package com.wellerex.ridar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Tutorial pager adapter.
 */
public final class TutorialPagerAdapter extends FragmentPagerAdapter {

    /**
     * The activity argument is never used; only the fragment manager is passed on.
     */
    public TutorialPagerAdapter(ActivityTutorial activityTutorial, FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return TutorialFragment.newInstance(position + 1);
    }

    /**
     * Must match the cases in TutorialFragment, which covers sections 1 to 4.
     */
    @Override
    public final int getCount() {
        // Show 4 total pages.
        return 4;
    }
}
