package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A slide switch that turns one interface row of the edit screens on (locked: the row is in use)
 * or off. A tap flips it and tells the listener; the setters only move the slider.
 */
public class LockView extends View {

    public interface switchListener {
        void onLock(LockView view);

        void onUnlock(LockView view);
    }

    private boolean locked;
    private switchListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that taps reach performClick.
        setClickable(true);
    }

    public void setSwitchListener(switchListener listener) {
        this.listener = listener;
    }

    public boolean getLockState() {
        return locked;
    }

    /**
     * Only redraws and does not call the listener; only taps call it.
     */
    public void setLockState(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * 1 puts the slider at the locked end, 0 at the unlocked end.
     */
    public void setSlideLocation(int location) {
        // Any value other than 1 unlocks.
        setLockState(location == 1);
    }

    @Override
    public boolean performClick() {
        // The state is flipped before the listener runs, so getLockState inside onLock or onUnlock
        // already returns the new state.
        setLockState(!locked);
        if (listener != null) {
            if (locked) {
                listener.onLock(this);
            } else {
                listener.onUnlock(this);
            }
        }
        // Any OnClickListener runs after the switch listener.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(locked ? Color.rgb(67, 160, 71) : Color.rgb(158, 158, 158));
        // This float drawRoundRect overload needs API 21 or later.
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The radius of h/2 - 4 leaves a 4 px rim around the knob inside the track.
        canvas.drawCircle(locked ? w - h / 2 : h / 2, h / 2, h / 2 - 4, paint);
    }
}
