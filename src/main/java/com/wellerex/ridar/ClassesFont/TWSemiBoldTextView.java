/*
 * Text view that, from any of its three constructors, replaces the inherited typeface with the
 * semi-bold font file bundled in the app's assets.
 */
package com.wellerex.ridar.ClassesFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TWSemiBoldTextView extends TextView {

    public TWSemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public TWSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TWSemiBoldTextView(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Runs after the superclass constructor, so it overrides any typeface set by XML attributes or
     * styles; if the asset file is absent, createFromAsset throws and the view cannot be built.
     */
    private void applyFont() {
        Typeface myTypeFace = Typeface.createFromAsset(getContext().getAssets(), "TitilliumWeb-SemiBold.ttf");
        setTypeface(myTypeFace);

    }
}
