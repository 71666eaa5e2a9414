/*
 * Drawable that paints a rounded rectangle filling its bounds with corner radii radiusX and
 * radiusY. paint supplies the fill, alpha and color filter. bitmap is used only to report the
 * intrinsic size.
 */
package com.robot.td.minirobot.ui.auxiliary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RoundedCornersDrawable extends Drawable{

    protected Bitmap bitmap;

    protected Paint paint;

    private RectF bounds;

    private int radiusX;
    private int radiusY;

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Stored as a RectF because drawRoundRect takes float bounds. draw depends on this having
        // run, since bounds is null until the first setBounds call.
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(bounds, radiusX, radiusY, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave the edges of the rectangle
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Both intrinsic sizes need bitmap set first; like paint, a subclass assigns it.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
