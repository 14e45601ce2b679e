/*
 * A ViewPager whose swiping can be switched off at run time. While the flag is false, touch
 * handling and touch interception both return false without reaching the pager, so drags neither
 * turn pages nor are taken from child views.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// Overrides view pager to allow for the ability to allow swipe/scroll
public class ClassCustomViewPager extends ViewPager {

	public ClassCustomViewPager(Context context) {
		super(context);
	}

	public ClassCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts true, so the pager acts as a plain ViewPager until setSwipeEnabled(false) is called.
	 */
	private boolean swipeEnabled = true;

    @Override
	public boolean onTouchEvent(MotionEvent event) {
	    return this.swipeEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.swipeEnabled && super.onInterceptTouchEvent(event);
	}

	public final void setSwipeEnabled(boolean enabled) {
	    swipeEnabled = enabled;
	}
}
