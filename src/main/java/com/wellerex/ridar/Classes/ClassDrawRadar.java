/*
 * Draws the radar sweep: a thin gradient bar from the view centre out to the left, turned by a
 * rotation animation on the whole view. Sizes and the bar are rebuilt on every measure pass. The
 * animation is built lazily on the first draw, so restartAnimation does nothing before then. The
 * angle field adds a fixed canvas rotation on top of the animation and grows when the animation
 * ends.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class ClassDrawRadar extends View {
	String logTag = "MYAPP - DrawRadar";
	long startTime;
	long endTime;
	float angle;
    private float centerX;
	private float centerY;
	private int radius;
    private ShapeDrawable gradientBar;
    private Animation spinAnimation;

    public ClassDrawRadar(Context context) {
		super(context);
	    Log.d(logTag, "Radar On Create");
	}

	public ClassDrawRadar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClassDrawRadar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		gradientBar = new ShapeDrawable(new RectShape());
	    centerY = this.getMeasuredHeight() / 2.0f;
	    centerX = this.getMeasuredWidth() / 2.0f;
	    // Radius is three quarters of half the width, so the bar stops short of the side edges;
	    // e.g. a 400 px wide view gives centerX 200 and radius 150.
	    radius = Math.round(centerX * 0.75f);

		//Set the fading effect
		Paint p = new Paint();
		int colours[] = new int[] {Color.parseColor("#ffa801"), Color.parseColor("#ffc721"),
	            Color.parseColor("#ffe94e"), Color.parseColor("#d1eb75"),
	            Color.parseColor("#6ad29c"), Color.parseColor("#15bab9")};
	    // The gradient runs from the centre (first colour) to the bar's left end (last colour) and
	    // is clamped beyond that, matching the bar bounds set below.
	    p.setShader(new LinearGradient(centerX, centerY, centerX - radius, centerY + 4 - 1,
	            colours, null, Shader.TileMode.CLAMP));
        gradientBar.getPaint().set(p);// Just the draw on the radar line
	       
        // The bar spans from centerX - radius to centerX and is 3 px tall (centerY to centerY +
        // 3), so rotating about the centre sweeps it like a clock hand.
        gradientBar.setBounds(Math.round(centerX) - radius, Math.round(centerY),
        		Math.round(centerX), Math.round(centerY) + 4 - 1);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (spinAnimation == null) {
		    angle = 0;

			spinAnimation = new RotateAnimation(0, 359, centerX, centerY);
		    spinAnimation.setAnimationListener(new Animation.AnimationListener() {
        		
        	    @Override
        	    public void onAnimationStart(Animation animation) {
        	    	// Save the start time of the spin animation
    	    		startTime = System.currentTimeMillis();
        	    }
        	    
        	    @Override
        	    public void onAnimationRepeat(Animation animation) {
        	    	// Reset the start time on each repeat
        	    	startTime = System.currentTimeMillis();
        	    }
        	    
        	    @Override
        	    public void onAnimationEnd(Animation animation) {
        	    	// Add the angle covered since the last start, at 360 degrees per 6 seconds
        	    	Log.d(logTag, "Animation On End - Angle: " + String.valueOf(angle));
        	    	endTime = System.currentTimeMillis();
        	    	// Long integer division truncates: 1234 ms elapsed gives 360 * 1234 / 6000 =
        	    	// 74 degrees, not 74.04. invalidate then redraws with the new fixed rotation.
        	    	angle = angle + (360 * (endTime - startTime) / 6000);
        	    	invalidate();
        	    }
        	});

		    // The whole view turns through 0 to 359 degrees about its centre in 6000 ms, linearly
		    // and restarting endlessly, so it makes one turn every 6 s.
		    spinAnimation.setRepeatMode(Animation.RESTART);
	        spinAnimation.setRepeatCount(Animation.INFINITE);
	        spinAnimation.setInterpolator(new LinearInterpolator());
	        spinAnimation.setDuration(6000);
	        startAnimation(spinAnimation);
		}

		canvas.save();
	    canvas.rotate(angle, centerX, centerY);

	    //Draw the Line over the sweeper gradient
	    gradientBar.draw(canvas);
	    canvas.restore();
	}


    /**
     * Reuses the animation made in onDraw; before the first draw it is null and nothing starts.
     */
    public final void restartAnimation() {
        if (spinAnimation != null) {
            startAnimation(spinAnimation);
        }
    }
}
