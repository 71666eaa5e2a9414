package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The stick: the finger's first touch is the centre, and its offset from there, limited to the
 * stick's radius, is reported as x (right positive) and y (up positive) in -MAX..MAX. Lifting the
 * finger recentres it and reports 0, 0.
 */
public class HandshankView1 extends HandshankView {

    /**
     * A stick pushed to its radius reports plus or minus 12 on that axis.
     */
    public static final int MAX = 12;

    /** Picture by handle icon type: 0 none, 2 a forward/back track, 3 a left/right track, 1 and 4 a round pad. */
    private int type = 1;
    private float downX;
    private float downY;
    private float knobX;
    private float knobY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HandshankView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(int type) {
        this.type = type;
        invalidate();
    }

    /** action is the MotionEvent action (DOWN, MOVE or UP); x and y are screen coordinates. */
    public void updateTouch(int action, float x, float y) {
        // Touches come through this method, not onTouchEvent. Only DOWN sets the centre; a MOVE
        // without an earlier DOWN measures from the previous centre, or from 0, 0.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        }
        // UP ignores the finger position, so the knob recentres and 0, 0 is reported.
        float dx = action == MotionEvent.ACTION_UP ? 0 : x - downX;
        float dy = action == MotionEvent.ACTION_UP ? 0 : y - downY;
        float radius = getRadius();
        float length = (float) Math.hypot(dx, dy);
        // Clamping keeps the direction and cuts the length to the radius. Radius 100 with offset
        // (300, 400), length 500, becomes (60, 80), which is reported as x 7 and y -10.
        if (length > radius) {
            dx = dx * radius / length;
            dy = dy * radius / length;
        }
        knobX = dx;
        knobY = dy;
        invalidate();
        if (dataChangedListener != null) {
            // y is negated because screen y grows downward. Before layout the radius is 0, and the
            // resulting 0/0 is NaN, which Math.round turns into 0.
            dataChangedListener.onDataChanged(Math.round(dx * MAX / radius), Math.round(-dy * MAX / radius));
        }
    }

    private float getRadius() {
        // One third of the smaller side, so a 300 by 240 view gets radius 80.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Type 0 draws nothing at all, not even the knob.
        if (type == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = getRadius();
        paint.setColor(type == 2 ? Color.rgb(60, 110, 200) : type == 3 ? Color.rgb(200, 120, 40) : Color.rgb(90, 90, 90));
        if (type == 2) {
            canvas.drawRect(cx - r / 3, cy - r, cx + r / 3, cy + r, paint);
        } else if (type == 3) {
            canvas.drawRect(cx - r, cy - r / 3, cx + r, cy + r / 3, paint);
        } else {
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setColor(Color.WHITE);
        // The knob is drawn at the clamped offset from the view centre, not at the touch point.
        canvas.drawCircle(cx + knobX, cy + knobY, r / 2, paint);
    }
}
