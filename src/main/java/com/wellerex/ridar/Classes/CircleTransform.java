/*
 * A Picasso transformation. It centre-crops the bitmap to a square, then paints that square
 * through a shader as a circle onto a new transparent bitmap, recycling both the source and the
 * square. key() names the result for Picasso's cache.
 */
package com.wellerex.ridar.Classes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to the largest centred circle; the corners are left transparent.
 */
public final class CircleTransform implements Transformation {

    @Override
    public final Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For example, 300×200 gives size 200, x = 50 and y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers all of it, so the source
        // is recycled only when a new bitmap was made.
        if (squared != source) {
            source.recycle();
        }

        // ARGB_8888 so the corners outside the circle can be transparent.
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // Safe to free once drawn, since the circle bitmap holds its own pixels.
        squared.recycle();
        return circle;
    }

    @Override
    public final String key() {
        return "circle";
    }
}
