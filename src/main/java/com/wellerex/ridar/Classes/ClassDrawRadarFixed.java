/*
 * Draws the static radar backdrop: a grey fill, dark quarter-circle wedges in each ring band,
 * white diagonal guides and circles, and a PROXIMITY label. onMeasure sets the centre, radius and
 * ring radii that onDraw and drawGuides read, and rings is only allocated there. The angles array
 * sets where each wedge starts and, negated, where each guide line points.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class ClassDrawRadarFixed extends View {
    private float[] angles = {-45f, -135f, -225f, -315f};
    private float centerX;
    private float centerY;
	private int radius;
    private int[] rings;

	public ClassDrawRadarFixed(Context context) {
		super(context);
	}

	public ClassDrawRadarFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClassDrawRadarFixed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        rings = new int[5];
        centerY = (float) this.getMeasuredHeight() / 2.0f;
        centerX = (float) this.getMeasuredWidth() / 2.0f;
        radius = Math.round(centerX * 0.75f);
        // Ring 0 is the centre; the rest step by a fifth of the radius from two fifths up to the
        // full radius, e.g. radius 150 gives 0, 60, 90, 120, 150.
        for (int i = 0; i < rings.length; i++) {
            if (i == 0) {
                rings[i] = 0;
            } else {
                rings[i] = Math.round(radius * 2.0f / 5.0f + (i - 1) * radius / 5.0f);
            }
        }
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    // Fill the background
	    canvas.drawColor(Color.parseColor("#393939"));

        Paint mArcPaint = new Paint();
        mArcPaint.setColor(Color.parseColor("#1a1a1a"));
        // Each pass fills the band between rings i and i+1 in one quarter; for i = 0 the inner
        // radius is 0, so the band is a pie slice.
        for(int i = 0; i < rings.length - 1; i++) {
            for(int j = 0; j < angles.length; j++) {
                RectF mArcRectA = new RectF(centerX - rings[i+1], centerY - rings[i+1],
                        centerX + rings[i+1], centerY + rings[i+1]);
                RectF mArcRectB = new RectF(centerX - rings[i], centerY - rings[i],
                        centerX + rings[i], centerY + rings[i]);

                Path arc = new Path();
                double angle = Math.toRadians(angles[j]);
                arc.moveTo(
                        (float) (centerX + Math.cos(angle) * rings[i]),
                        (float) (centerY + Math.sin(angle) * rings[i]));

                arc.lineTo(
                        (float) (centerX + Math.cos(angle) * rings[i + 1]),
                        (float) (centerY + Math.sin(angle) * rings[i + 1]));

                // Android arc angles grow clockwise, so sweeping -90 brings the outer edge to
                // angles[j] - 90. There the line drops to the inner ring, and the inner arc sweeps
                // +90 back to close the shape.
                arc.arcTo(mArcRectA, angles[j], -90f);

                angle = Math.toRadians(angles[j] - 90f);
                arc.lineTo(
                        (float) (centerX + Math.cos(angle) * rings[i]),
                        (float) (centerY + Math.sin(angle) * rings[i]));

                arc.arcTo(mArcRectB, angles[j] - 90f, 90f);

                canvas.drawPath(arc, mArcPaint);
            }
        }
        drawGuides(canvas);

        Typeface titilliumBold = Typeface.createFromAsset(getContext().getAssets(), "TitilliumWeb-SemiBold.ttf");

        Paint labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStrokeWidth(0f);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTypeface(titilliumBold);
        final float scale = getContext().getResources().getDisplayMetrics().density;
        labelPaint.setTextSize(10 * scale + 0.5f);
        double angle = Math.toRadians(-186d);
        // At -186 degrees on the radius, the baseline sits just left of and slightly below the
        // centre, e.g. radius 150 puts it about 149 px left and 16 px down.
        canvas.drawText("PROXIMITY", centerX + (float) (radius * Math.cos(angle)),
                centerY + (float) (radius * Math.sin(angle)), labelPaint);
	}

    private void drawGuides(Canvas canvas) {
		Paint mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#FFFFFF"));
		mPaint.setStrokeWidth(3f);
        // Corner guide lines
        for(int i = 0; i < angles.length; i++) {
            // Negating maps -45, -135, -225, -315 to 45, 135, 225, 315, the same diagonals as the
            // wedge edges, so each line lies on a wedge border.
            double angle = Math.toRadians(-angles[i]);
            canvas.drawLine(centerX, centerY,
                    centerX + (float) (radius * Math.cos(angle)),
                    centerY + (float) (radius * Math.sin(angle)), mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        // Concentric rings
        for (int i = 1; i < rings.length; i++) {
            canvas.drawCircle(centerX, centerY, rings[i], mPaint);
        }
    }
}
