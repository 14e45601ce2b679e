/*
 * Supplies the main view pager with three pages: profile, ride type and settings.
 */
package com.wellerex.ridar.Classes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellerex.ridar.permissions.ProfileFragment;
import com.wellerex.ridar.permissions.RideTypeFragment;
import com.wellerex.ridar.permissions.SettingsFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        // Positions 0, 1 and 2 each get a new fragment; getCount keeps the pager inside that
        // range.
        if (position == 0) {
            return new ProfileFragment();
        } else if (position == 1) {
            return new RideTypeFragment();
        } else if (position == 2) {
            return new SettingsFragment();
        } else {
            return null;
        }
    }

    @Override
    public final int getCount() {
        // Must match the number of positions getItem handles.
        return 3;
    }
}
