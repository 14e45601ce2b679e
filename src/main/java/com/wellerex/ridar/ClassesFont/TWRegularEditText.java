/*
 * Edit text that, from any of its three constructors, draws its text in the regular font file
 * loaded from the app's assets.
 */
package com.wellerex.ridar.ClassesFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class TWRegularEditText extends EditText {

    public TWRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public TWRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TWRegularEditText(Context context) {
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
