package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.ResUtils;

/**
 * A wheel of labels: dragging turns it and it settles on the label nearest the top, a tap turns
 * the tapped label to the top. The label at the top is the selection.
 */
public class RouletteSelectionView extends View {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    /**
     * Empty until setItems is called. With no items, step is infinite, nothing is drawn and
     * touches are ignored.
     */
    private String[] items = new String[0];
    /**
     * selected and angle both start at 0, so label 0 is at the top.
     */
    private int selected;
    /**
     * Turn of the wheel in degrees, clockwise; label i sits at angle + i * step from the top.
     */
    private float angle;
    private float downAngle;
    private float startAngle;
    private boolean moved;
    private OnSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RouletteSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The array is used as passed. angle and selected are not reset here.
     */
    public void setItems(String... items) {
        this.items = items;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private float step() {
        return 360f / items.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setColor(ResUtils.getColor(R.color.roulette_wheel));
        canvas.drawCircle(cx, cy, radius, paint);
        for (int i = 0; i < items.length; i++) {
            // Clockwise from the top: x uses sin and y uses minus cos because screen y grows
            // downward. Labels sit at 0.6 of the radius.
            double a = Math.toRadians(angle + i * step());
            paint.setColor(ResUtils.getColor(i == selected ? R.color.roulette_selected : R.color.roulette_item));
            canvas.drawText(items[i], cx + (float) (Math.sin(a) * radius * 0.6),
                    cy - (float) (Math.cos(a) * radius * 0.6), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.length == 0) {
            return false;
        }
        float touch = touchAngle(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downAngle = touch;
                startAngle = angle;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Wraps the change into -180..180 so crossing the bottom, where atan2 jumps from
                // 180 to -180, does not spin the wheel. For example, 170 to -170 gives 20, not
                // -340. The +540 is needed because Java's % keeps the sign of negative values.
                float delta = ((touch - downAngle) % 360 + 540) % 360 - 180;
                // More than 10 degrees makes the gesture a drag, and |= keeps it a drag until the
                // next DOWN.
                moved |= Math.abs(delta) > 10;
                if (moved) {
                    angle = startAngle + delta;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a drag, label i is at the top when i * step equals -angle. For a tap,
                // subtracting the wheel's turn turns the touch's screen angle into a wheel angle.
                select(moved ? nearest(-angle) : nearest(touch - angle));
                break;
        }
        return true;
    }

    /**
     * The index of the label nearest the given angle of the wheel.
     */
    private int nearest(float wheelAngle) {
        int n = items.length;
        // The double modulo wraps negative results. With 4 items (step 90), -100 rounds to -1 and
        // gives index 3.
        return ((Math.round(wheelAngle / step()) % n) + n) % n;
    }

    private void select(int index) {
        // Snaps exactly onto the label, which also brings angle back into (-360, 0].
        angle = -index * step();
        invalidate();
        // The listener hears only changes; tapping the current label just re-snaps.
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onSelect(index);
            }
        }
    }

    /**
     * The angle of the touch around the wheel's centre, clockwise from the top, in degrees.
     */
    private float touchAngle(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // atan2(dx, -dy) gives 0 at the top, 90 at the right and plus or minus 180 at the bottom.
        return (float) Math.toDegrees(Math.atan2(dx, -dy));
    }
}
