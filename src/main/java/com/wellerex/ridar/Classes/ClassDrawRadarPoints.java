/*
 * Draws a radar around a car icon at the view's center, where each target in the latest setTargets
 * map becomes one coloured ring-sector wedge: its ring comes from its distance and its quarter
 * from its bearing. A sound plays when a target is new or has just moved into the innermost ring.
 * onMeasure sets the center, the ring radii and the car matrix, so it must run before onDraw draws
 * anything, and loadSounds must run before any sound can play. setTargets keeps the prior readings
 * so shouldNotify can compare old and new rings, and invalidate() redraws everything.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.wellerex.ridar.android.R;
import com.wellerex.ridar.b.TargetReading;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/*
 *   ClassDrawRadarPoints - The draw view or surface based on android View
 *
 *  Draws a ring sector for every target (Rider ID as key) around a car bitmap,
 *  and plays a sound notification when a target appears or comes close.
 *  Calling invalidate() re-draws everything again.
 */
public class ClassDrawRadarPoints extends View {

    /**
     * Copied into rangeScale, which is static and so shared by every instance; a target at this
     * distance maps to the full radius, and targets up to twice it are still drawn in the outer
     * ring.
     */
    public static float defaultScale = .2f;

    // Center of View
    private float centerY;    // vertically centered
    private float centerX;    // horizontally centered

    // Resolution as Rings, there are 5 RINGS [0:4], Only 4 that are needed
    private int[] ringRadii = new int[5];

    private static float rangeScale = defaultScale;

    // Keys checked before playing the sounds
    private HashSet<String> playedTempIds = new HashSet<>();
    private HashSet<String> playedDirectionIds = new HashSet<>();

    /**
     * Pixel radius of the outermost ring, three quarters of the half-width; for a 400 px wide view
     * it is 150.
     */
    private int radius;

    private Paint paint = new Paint();

    /**
     * The absolute values 45, 135, 225 and 315 split bearings into four 90-degree quarters; the
     * same values, read in reverse order and shifted by -90, give each wedge's canvas start angle.
     */
    private float[] sectorAngles = {-45, -135, -225, -315};
    /**
     * Inner and outer pixel radius of the ring chosen for the target being drawn, reused for every
     * target within one onDraw.
     */
    private int[] ringBounds = new int[2];
    private double currentBearing;
    private double currentDistance;
    private double currentRadius;

    private RectF outerRect, innerRect;
    private Path wedgePath;
    private double startAngleRad;
    private double endAngleRad;

    private MediaPlayer tempPlayer;
    private MediaPlayer leftPlayer;
    private MediaPlayer rightPlayer;
    private MediaPlayer aheadPlayer;
    private MediaPlayer behindPlayer;
    private Bitmap carBitmap;
    private Matrix carMatrix;
    private int sectorCount;
    /**
     * Readings from before the last setTargets call; shouldNotify uses them to tell new targets
     * and ring changes apart.
     */
    private HashMap<String, TargetReading> previousTargets = new HashMap<>();
    /**
     * Copies of the latest targets, or null when there are none; onDraw writes each one's ring
     * bounds into distanceRadios, and the next setTargets moves them into previousTargets.
     */
    private HashMap<String, TargetReading> currentTargets;


    public ClassDrawRadarPoints(Context context) {
        super(context);
        new Paint();
    }

    public ClassDrawRadarPoints(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Paint();
    }

    public ClassDrawRadarPoints(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        centerY = getMeasuredHeight() / (float) 2;
        centerX = getMeasuredWidth() / (float) 2;

        // Example: a 400 by 600 view gives centerX 200, centerY 300 and radius 150.
        radius = Math.round(centerX * 3 / 4);

        ringRadii[0] = 0;
        // Rings 1 to 4 sit at 2/5, 3/5, 4/5 and 5/5 of radius, so for radius 150 they are 60, 90,
        // 120 and 150, with ringRadii[0] fixed at 0 as the center.
        for (int i = 1; i < ringRadii.length; i++) {
            ringRadii[i] = Math.round((2 * radius) / (float) 5 + (((i - 1) * radius) / (float) 5));
        }

        // Bitmap stuff
        carBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_radar_car);

        // The car's height is set to the innermost ring's radius (60 px for radius 150) with its
        // aspect ratio kept, then it is moved so its center is on the view center; the translation
        // is posted after the scale so the offsets stay in pixels.
        int bitmapSize = Math.round((2 * radius) / (float) 5);
        int newRideWidth = carBitmap.getWidth() * bitmapSize / carBitmap.getHeight();
        float scaleWidth = ((float) newRideWidth) / carBitmap.getWidth();
        float scaleHeight = ((float) bitmapSize) / carBitmap.getHeight();
        float scaleTransX = centerX - ((float) newRideWidth) / 2;
        float scaleTransY = centerY - ((float) bitmapSize) / 2;
        carMatrix = new Matrix();
        carMatrix.postScale(scaleWidth, scaleHeight);
        carMatrix.postTranslate(scaleTransX, scaleTransY);
    }

    /**
     * Pending plays of the temp and direction clips; each completion listener decrements its
     * counter and replays while it stays positive, and the Playing flags stop startPlayer from
     * restarting a clip mid-play.
     */
    int tempRemaining = 0;
    int directionRemaining = 0;
    boolean tempPlaying = false;
    boolean directionPlaying = false;

    /**
     * Creates the five clips and sets their listeners; until it runs the player fields are null
     * and startPlayer plays nothing.
     */
    public final void loadSounds() {
        tempPlayer = MediaPlayer.create(getContext(), R.raw.notification_ridar_temp);
        leftPlayer = MediaPlayer.create(getContext(), R.raw.notification_rider_to_the_left);
        rightPlayer = MediaPlayer.create(getContext(), R.raw.notification_rider_to_the_right);
        aheadPlayer = MediaPlayer.create(getContext(), R.raw.notification_rider_ahead);
        behindPlayer = MediaPlayer.create(getContext(), R.raw.notification_rider_behind);

        tempPlayer.setLooping(false);
        tempPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                mp.seekTo(0);
            }
        });
        // Replays the same clip once per pending count: with tempRemaining at 2, the first finish
        // drops it to 1 and restarts, and the next finish clears tempPlaying.
        tempPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private ClassDrawRadarPoints owner;

            {
                owner = ClassDrawRadarPoints.this;
            }

            @Override
            public final void onCompletion(MediaPlayer mp) {
                tempRemaining--;
                if (tempRemaining > 0) {
                    mp.seekTo(0);
                    mp.start();
                } else {
                    owner.tempPlaying = false;
                }
            }
        });

        // The four direction clips share one counter and one flag, so only one of them is started
        // at a time.
        this.configurePlayer(leftPlayer);
        this.configurePlayer(rightPlayer);
        this.configurePlayer(aheadPlayer);
        this.configurePlayer(behindPlayer);
    }

    /**
     * Gives a direction clip the same replay logic as the temp clip but on directionRemaining and
     * directionPlaying; a repeat replays whichever clip has just finished, not the one requested
     * most recently.
     */
    private void configurePlayer(MediaPlayer player) {
        player.setLooping(false);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(0);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private ClassDrawRadarPoints owner;

            {
                owner = ClassDrawRadarPoints.this;
            }
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                directionRemaining--;
                if (directionRemaining > 0) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    owner.directionPlaying = false;
                }
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The temp count restarts on each draw so it counts only targets notified in this pass;
        // directionRemaining is not reset here.
        tempRemaining = 0;

        if(currentTargets != null){
            for (Map.Entry<String, TargetReading> entry : currentTargets.entrySet()) {
                TargetReading rider = entry.getValue();

                // Calc angle of rider
                currentBearing = rider.getBearing();
                // Only one 360 is subtracted, so a bearing of 370 becomes 10 but 730 stays 370.
                if (currentBearing >= 360) {
                    currentBearing -= 360;
                }

    /*
        There are 4 drawn rings:
        0 - 1                   '#ffb710'
        1 - 2                   '#faf563'
        2 - 3                   '#86da92'
        3 - 4                   '#16bab8'
    */

                // Distance is kept above a minimum
                currentDistance = rider.getDistance();
                // With rangeScale 0.2 the floor is 0.04, which maps to a fifth of radius, so a
                // drawn target's radius is always above ringRadii[0] and the innermost branch can
                // match.
                if (currentDistance < (rangeScale * 0.2)) {
                    currentDistance = rangeScale * 0.2;
                }

                // Map the distance onto a pixel radius
                currentRadius =  radius  * currentDistance / rangeScale;

                // Check radius range ( find out in which Ring )
                // 4 -> 3
                if (currentDistance <= (rangeScale * 2) && currentRadius > ringRadii[3]) {
                    // Example with radius 150 and rangeScale 0.2: a distance of 0.35 gives 262.5
                    // px, above ringRadii[3] of 120 and within twice the range, so it is drawn in
                    // the outer ring between 120 and 150; the wedge never extends past that ring.
                    ringBounds[1] = ringRadii[4];
                    ringBounds[0] = ringRadii[3];
                }
                // 3 -> 2
                else if (currentRadius <= ringRadii[3] && currentRadius > ringRadii[2]) {
                    ringBounds[1] = ringRadii[3];
                    ringBounds[0] = ringRadii[2];
                }
                // 2 -> 1
                else if (currentRadius <= ringRadii[2] && currentRadius > ringRadii[1]) {
                    ringBounds[1] = ringRadii[2];
                    ringBounds[0] = ringRadii[1];
                }
                // 1 -> 0
                else if (currentRadius <= ringRadii[1] && currentRadius > ringRadii[0]) {
                    ringBounds[1] = ringRadii[1];
                    ringBounds[0] = ringRadii[0];
                }
                // Farther than twice the range: no ring, so the target is not drawn
                else {
                    continue;
                }

                // Set the color of Ring
                paint.setColor(
                        ringBounds[0] == ringRadii[3] ? Color.parseColor("#16bab8") :
                                ringBounds[0] == ringRadii[2] ? Color.parseColor("#86da92") :
                                        ringBounds[0] == ringRadii[1] ? Color.parseColor("#faf563") :
                                                ringBounds[0] == ringRadii[0] ? Color.parseColor("#ffb710") : Color.BLACK
                );

                // Distance radii are always updated
                rider.distanceRadios[0] = ringBounds[0];
                // shouldNotify later reads these bounds through previousTargets, and
                // playNotification below compares them against the ring radii, so they are written
                // before any sound is chosen.
                rider.distanceRadios[1] = ringBounds[1];



                // Draw rider sector
                sectorCount = sectorAngles.length;
                // The first matching quarter draws its wedge and breaks, so each target gives
                // exactly one wedge; the last index also takes bearings below 45 and any the
                // earlier quarters miss.
                for (int i = 0; i < sectorCount; i++) {
                    // Do not have to add this but theoritally it's needed, but in our sections the 4 sections are 45 degree which overlap
                    boolean inSectorRange =
                            currentBearing >= Math.abs(sectorAngles[i]) && currentBearing < Math.abs(sectorAngles[i]) + 90 ||
                                    i == sectorAngles.length-1; // this is just to ensure it will render something
                    if (inSectorRange) {
                        float innerRadius = ringBounds[0];
                        float outerRadius = ringBounds[1];
                        float sweepAngle = 90;
                        // The reversed lookup places each quarter on the canvas, where 0 degrees
                        // points right and angles grow clockwise: i=0 (bearing 45 to 135) starts
                        // at -405, that is -45 to 45 on the right; i=1 is the bottom, i=2 the left
                        // and i=3 the top, matching the clips chosen in playNotification.
                        float startAngle = sectorAngles[sectorCount - 1 - i] - sweepAngle;

                        // Outer and inner rectangles bound the curved edges of the wedge.

                        outerRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
                        innerRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
                        wedgePath = new Path();
                        startAngleRad = Math.toRadians(startAngle);
                        // Wedge outline: inner edge to outer edge, outer arc clockwise by
                        // sweepAngle, back to the inner edge, then inner arc counter-clockwise
                        // closing the ring sector.
                        wedgePath.moveTo((float) (centerX + innerRadius * Math.cos(startAngleRad)), (float) (centerY + innerRadius * Math.sin(startAngleRad)));
                        wedgePath.lineTo((float) (centerX + outerRadius * Math.cos(startAngleRad)), (float) (centerY + outerRadius * Math.sin(startAngleRad)));
                        wedgePath.arcTo(outerRect, startAngle, sweepAngle);
                        endAngleRad = Math.toRadians(startAngle + sweepAngle);
                        wedgePath.lineTo((float) (centerX + innerRadius * Math.cos(endAngleRad)), (float) (centerY + innerRadius * Math.sin(endAngleRad)));
                        wedgePath.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);

                        if (paint != null) {
                            canvas.drawPath(wedgePath, paint);
                        }

                        // Targets in the innermost ring get the temp sound; all others get the
                        // direction sound for this quarter.
                        if (currentRadius <= ringRadii[1] && currentRadius > ringRadii[0]) {
                            playNotification(entry, i, 0);
                        } else {
                            playNotification(entry, i, 1);
                        }
                        break;
                    }
                }
            }
        }

        // Drawn last so the car sits on top of the center of the innermost wedges.
        canvas.drawBitmap(this.carBitmap, carMatrix, null);
    }

    /**
     * soundType 0 plays the temp clip; 1 picks a direction clip by sector index: 0 right, 1
     * behind, 2 left, 3 ahead.
     */
    private void playNotification(Map.Entry<String, TargetReading> entry, int sectorIndex, int soundType) {

        switch(soundType){
            case 0: {
                if(shouldNotify(entry.getKey(),entry.getValue(), playedTempIds)){
                    startPlayer(tempPlayer, tempPlaying, tempRemaining);
                    // Playing guards against a restart; each further notification adds a repeat.
                    tempPlaying = tempPlayer != null;
                    tempRemaining++;
                }
            }break;
            case 1:{
                MediaPlayer player = aheadPlayer;
                switch (sectorIndex) {
                    case 0: {
                        Log.d("ANGLE","notification_rider_to_the_right");
                        player = rightPlayer;
                    }
                    break;
                    case 1: {
                        Log.d("ANGLE","notification_rider_behind");
                        player = behindPlayer;
                    }
                    break;
                    case 2: {
                        Log.d("ANGLE","notification_rider_to_the_left");
                        player = leftPlayer;
                    }
                    break;
                    case 3: {
                        Log.d("ANGLE","notification_rider_ahead");
                        player = aheadPlayer;
                    }
                    break;
                }
                // Passing null makes shouldNotify true only for a key missing from
                // previousTargets, so direction clips play for new targets and never on ring
                // changes.
                if(shouldNotify(entry.getKey(),null, playedDirectionIds)){
                    startPlayer(player, directionPlaying ,directionRemaining);
                    directionPlaying = player != null;
                    directionRemaining++;
                }
            }
        }
    }

    /**
     * Returns true for a key missing from previousTargets, and since only setTargets and
     * clearTargets change that map, such a key notifies on every redraw until the next setTargets.
     * Otherwise it is true only when the target's lower ring bound has just become ringRadii[0],
     * for example moving from 60 to 0.
     */
    private boolean shouldNotify(String key, TargetReading target, HashSet<String> playedList) {
        Log.d("ANGLE","++++++++++++++++++++++++++++++++++++++++++");
        Log.d("ANGLE", "this is a new rider: "+ !previousTargets.containsKey(key));
        Log.d("ANGLE", "everPlayedSoundNotification: "+ playedList.contains(key));

        if(!previousTargets.containsKey(key)){
            return true;
        }
        if(target == null){
            return false;
        }
        // Notify when the target has just entered the innermost ring
        return previousTargets.get(key).distanceRadios[0] != ringRadii[0] && target.distanceRadios[0] == ringRadii[0];
    }

    /**
     * Starts from the beginning unless the clip is flagged as playing; a null player does nothing,
     * which covers clips not yet loaded or already released.
     */
    private static void startPlayer(MediaPlayer player, boolean isPlaying, int counter) {
        if (player != null) {
            if (!isPlaying) {
                if (player.getCurrentPosition() > 0) {
                    player.seekTo(0);
                }
                player.start();
            }
        }
    }

    /**
     * Drops both maps and redraws with only the car, so the next setTargets treats every target as
     * new.
     */
    public final void clearTargets() {
        previousTargets.clear();
        currentTargets = null;
        invalidate();
    }

    /**
     * Moves the current readings into previousTargets before filling currentTargets with copies of
     * the new ones, so the readings onDraw marked with rings become the baseline. A null map
     * clears the targets and leaves previousTargets empty, so the next targets all count as new.
     */
    public final synchronized void setTargets(HashMap<String, TargetReading> riders) {
        previousTargets.clear();
        if (riders != null) {
            if(currentTargets == null){
                currentTargets = new HashMap<>();
            }else{
                for(String key: currentTargets.keySet()){
                    previousTargets.put(key,currentTargets.get(key));
                }
                currentTargets.clear();

            }
            for (String key : riders.keySet()) {
                riders.get(key).distanceRadios = new int[2];
                currentTargets.put(key,new TargetReading(riders.get(key)));
            }
        } else  {
            currentTargets = null;
        }
        invalidate();
    }

    /**
     * Frees each clip and nulls its field, so later notifications find null players and stay
     * silent until loadSounds runs again.
     */
    public final void releasePlayers() {
        if (tempPlayer != null) {
            tempPlayer.release();
            tempPlayer = null;
        }
        if (aheadPlayer != null) {
            aheadPlayer.release();
            aheadPlayer = null;
        }
        if (behindPlayer != null) {
            behindPlayer.release();
            behindPlayer = null;
        }
        if (leftPlayer != null) {
            leftPlayer.release();
            leftPlayer = null;
        }
        if (rightPlayer != null) {
            rightPlayer.release();
            rightPlayer = null;
        }
    }
}
