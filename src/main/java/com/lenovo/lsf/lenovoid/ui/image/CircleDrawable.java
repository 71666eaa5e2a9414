/*
 * Draws a bitmap clipped to a circle. The constructor scales the source to a size-by-size square
 * and puts it in a clamping shader on an anti-aliased paint. draw then paints one circle with that
 * paint, and both intrinsic dimensions report size.
 */
package com.lenovo.lsf.lenovoid.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class CircleDrawable extends Drawable {

    private Bitmap source;
    private Paint paint;
    private int size;

    public CircleDrawable(Bitmap source, int size) {
        this.source = source;
        // Scaling is unfiltered and ignores aspect ratio, so a 200x100 source becomes a square.
        Bitmap circleBitmap = Bitmap.createScaledBitmap(source, size, size, false);
        BitmapShader shader = new BitmapShader(circleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        this.size = size;
    }

    @Override
    public final void draw(Canvas canvas) {
        // The circle is placed from the canvas origin, not from the drawable's bounds. With size
        // 96 it is centred at (48, 48) with radius 48.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public final int getIntrinsicWidth() {
        return size;
    }

    @Override
    public final int getIntrinsicHeight() {
        return size;
    }

    public final Bitmap getSource() {
        return source;
    }
}
