/*
 * Text view that, from any of its three constructors, replaces the inherited typeface with the
 * regular font file bundled in the app's assets.
 */
package com.wellerex.ridar.ClassesFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TWRegularTextView extends TextView {

    public TWRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public TWRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TWRegularTextView(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Runs after the superclass constructor, so it overrides any typeface set by XML attributes or
     * styles; if the asset file is absent, createFromAsset throws and the view cannot be built.
     */
    private void applyFont() {
        Typeface myTypeFace = Typeface.createFromAsset(getContext().getAssets(), "TitilliumWeb-Regular.ttf");
        setTypeface(myTypeFace);

    }
}
