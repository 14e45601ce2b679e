/*
 * Shows the tutorial as swipeable pages. The layout's ViewPager gets a TutorialPagerAdapter, which
 * builds its pages through the support fragment manager.
 */
package com.wellerex.ridar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.wellerex.ridar.android.R;

/**
 * The four tutorial pages, swiped through in a ViewPager.
 */
public class ActivityTutorial extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ViewPager tutorialPager = (ViewPager) findViewById(R.id.vpTutorial);
        tutorialPager.setAdapter(new TutorialPagerAdapter(this, getSupportFragmentManager()));
    }
}
