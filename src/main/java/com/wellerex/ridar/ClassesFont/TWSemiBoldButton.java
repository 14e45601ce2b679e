/*
 * Button whose label is drawn in the semi-bold font file from the app's assets, applied by each of
 * its three constructors.
 */
package com.wellerex.ridar.ClassesFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class TWSemiBoldButton extends Button {

    public TWSemiBoldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public TWSemiBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TWSemiBoldButton(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Runs after the superclass constructor, so XML or style typefaces are overridden; a missing
     * asset file makes createFromAsset throw and construction fail.
     */
    private void applyFont() {
        Typeface myTypeFace = Typeface.createFromAsset(getContext().getAssets(), "TitilliumWeb-SemiBold.ttf");
        setTypeface(myTypeFace);

    }
}
