/*
 * Rotates the compass image against the heading reported by the orientation sensor, animating each
 * change from the previous angle. Events arrive only between startListening and stopListening, and
 * each one rounds the azimuth, negates it and starts a 200 ms rotation about the image's center.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellerex.ridar.android.R;

public class Compass extends RelativeLayout implements SensorEventListener {

    private SensorManager sensorManager;
    private ImageView compassImage;
    /**
     * Last target angle in degrees, so each animation starts where the previous one ended.
     */
    private float currentAzimuth = 0;

    public Compass(Context context) {
        super(context);
        setup(context);
    }

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public Compass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context){
        inflate(getContext(), R.layout.compass, this);
        compassImage = (ImageView) findViewById(R.id.imageViewCompass);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void stopListening() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorevent) {

        float azimuth = sensorevent.values[0];
        float newValue = Math.round(azimuth);
        // Negated so the image turns opposite to the heading; the rotation runs between the two
        // angles as given, so a step from azimuth 359 to 1 turns from -359 to -1, through 358
        // degrees rather than 2.
        newValue = -newValue;
        RotateAnimation rotateanimation = new RotateAnimation(currentAzimuth, newValue, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateanimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {

            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });

        rotateanimation.setDuration(200);
        // Keeps the final rotation after the animation ends, since the ImageView's own rotation is
        // never changed.
        rotateanimation.setFillAfter(true);
        compassImage.startAnimation(rotateanimation);
        currentAzimuth = newValue;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public final void startListening() {
        // The orientation sensor's first value is the azimuth in degrees, read here at game rate
        // for frequent updates.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }
}
