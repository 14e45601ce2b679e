/*
 * Check box whose label text is drawn in the regular font file from the app's assets, applied by
 * every one of its three constructors.
 */
package com.wellerex.ridar.ClassesFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class TWRegularCheckBox extends CheckBox {

    public TWRegularCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public TWRegularCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TWRegularCheckBox(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Runs after the superclass constructor, so XML or style typefaces are overridden; a missing
     * asset file makes createFromAsset throw and construction fail.
     */
    private void applyFont() {
        Typeface myTypeFace = Typeface.createFromAsset(getContext().getAssets(), "TitilliumWeb-Regular.ttf");
        setTypeface(myTypeFace);

    }
}
