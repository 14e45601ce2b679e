/*
 * Launches ActivitySplash with a MAIN/LAUNCHER intent and, with nobody signed in, expects it to
 * start ActivityLogin. It then builds that login screen from the very intent the splash sent and
 * prints the screen's short class name followed by every visible non-empty text, found by walking
 * the window's view tree.
 */
package com.wellerex.ridar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: launches the launcher activity as the system would, follows the
 * screen it opens and prints that screen's name and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWhenSignedOut() {
        // setup() drives the splash through create, start and resume; any activity it starts is
        // only recorded by its shadow, not launched.
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Taking the recorded intent removes it, so a second call would return the following start
        // or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // Reusing the splash's intent hands the login screen any extras the splash put in.
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class, next).setup();
        System.out.println("Screen: " + next.getComponent().getShortClassName());
        printTexts(login.get().getWindow().getDecorView());
    }

    static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so children of a hidden
        // container are skipped even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        // Children are visited in index order, depth first, so texts print in layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
