/*
 * Draws a sine line across the view whose height follows the last volume set, capped at 36. While
 * running, each draw moves the phase on by 4 px and schedules the next draw 40 ms later, so the
 * wave scrolls about 25 times a second. stop only clears the flag, and the loop ends after the
 * next draw.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recorder's sound wave: a moving sine line whose height follows the volume (0 flat, 36 full
 * height), animated between start and stop.
 */
public class WaveView extends View {

    private static final float FULL = 36;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float volume;
    private float phase;
    private boolean running;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
        paint.setStrokeWidth(4);
    }

    public void start() {
        running = true;
        postInvalidate();
    }

    public void stop() {
        running = false;
    }

    public void setVolume(float volume) {
        this.volume = Math.min(volume, FULL);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        // Example: a view 200 px tall at volume 18 gives mid 100 and an amplitude of 50 px; the
        // wave repeats every 80 px.
        float amplitude = mid * volume / FULL;
        float lastY = mid;
        for (int x = 1; x <= w; x++) {
            float y = mid + amplitude * (float) Math.sin((x + phase) * 2 * Math.PI / 80);
            canvas.drawLine(x - 1, lastY, x, y, paint);
            lastY = y;
        }
        if (running) {
            phase += 4;
            postInvalidateDelayed(40);
        }
    }
}
