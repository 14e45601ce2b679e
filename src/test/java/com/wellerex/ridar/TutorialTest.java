/*
 * Checks that the manifest declares ActivityTutorial so the system can resolve it. It then opens
 * the screen with that intent and confirms its ViewPager holds four pages. Each page's text view
 * must be findable once that page is made current.
 */
package com.wellerex.ridar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.wellerex.ridar.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tutorial screen, started by the host, shows its four pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void tutorialShowsFourPages() {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, ActivityTutorial.class);
        // Declared in the manifest, so the system can resolve it.
        assertNotNull(app.getPackageManager().resolveActivity(open, 0));

        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class, open).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.vpTutorial);
        assertEquals(4, pager.getAdapter().getCount());
        int[] pages = {R.id.tvTutorial1, R.id.tvTutorial2, R.id.tvTutorial3, R.id.tvTutorial4};
        for (int i = 0; i < pages.length; i++) {
            // Passing false jumps straight to the page without a scroll animation.
            pager.setCurrentItem(i, false);
            // Running the main looper lets the pager attach and lay out the new page before its
            // view is looked up.
            TestSupport.idle();
            // The lookup searches the pager's attached children, so it fails if page i was not
            // added.
            assertNotNull(pager.findViewById(pages[i]));
        }
    }
}
