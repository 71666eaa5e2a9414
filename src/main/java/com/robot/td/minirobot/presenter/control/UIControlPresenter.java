/*
 * Splits the screen into left and right halves and routes multi-touch events so that each half
 * follows at most one finger, reporting its down, move and up through `CallBack`. `layout` must
 * run before `onTouchEvent`, since it builds the half rectangles from the display size.
 * `onTouchEvent` keeps the claimed pointer ids between events, so a finger stays bound to its half
 * until it lifts.
 */
package com.robot.td.minirobot.presenter.control;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.utils.Global;

public class UIControlPresenter extends BasePresenter {
    private Activity activity;
    public interface CallBack {
        void onLeftTouch(int action, float x, float y);
        void onRightTouch(int action, float x, float y);
    }
    private CallBack callBack;

    public UIControlPresenter(Activity activity, CallBack callBack) {
        this.callBack = callBack;
        this.activity = activity;
    }

    /**
     * Built by `layout`; null until it runs.
     */
    private Rect leftRect;
    private Rect rightRect;
    /**
     * -1 means the half has no finger; otherwise it holds the pointer id that claimed it.
     */
    private int leftPointerId = -1;
    private int rightPointerId = -1;
    private int width;
    private int height;
    private int halfWidth;
    public void layout() {
        width = Global.getDisplayWidth();
        // A display size of 0 or less falls back to the screen size.
        if(width <= 0) {
            width = Global.getScreenWidth();
        }
        // Halves by shifting; for a width of 1081 the split is at 540, so the right half is one
        // pixel wider.
        halfWidth = width >> 1;

        height = Global.getDisplayHeight();
        if(height <= 0) {
            height = Global.getScreenHeight();
        }
        // `Rect.contains` excludes the right edge, so a touch at exactly `halfWidth` goes to the
        // right half.
        leftRect = new Rect(0, 0, halfWidth, height);
        rightRect = new Rect(halfWidth, 0, width, height);
    }


    /**
     * Always returns true, consuming every event. With no callback it returns without touching the
     * pointer state.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (callBack == null) {
            return true;
        }
        final int action = event.getAction();
        // Id of the pointer that went up or down, taken from the action's pointer-index bits.
        // It is used to tell which finger went down or lifted.
        int actionPointerId = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        // Down and up cases act only on the pointer that changed; move reports every tracked
        // pointer in the event.
        for (int i = 0; i < event.getPointerCount(); i++) {
            float x = event.getX(i);
            float y = event.getY(i);
            final int pointerId = event.getPointerId(i);
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Each side tracks one finger, and only the finger that went down may claim one.
                    // A new finger is ignored while that side already has one, and a finger landing
                    // in a taken half does not claim the other half.
                    if (actionPointerId != pointerId) {
                        break;
                    }
                    if (leftRect.contains((int)x, (int)y) && leftPointerId == -1) {
                        leftPointerId = pointerId;
                        callBack.onLeftTouch(MotionEvent.ACTION_DOWN, x, y);
                    } else if (rightRect.contains((int)x, (int)y) && rightPointerId == -1) {
                        rightPointerId = pointerId;
                        callBack.onRightTouch(MotionEvent.ACTION_DOWN, x, y);
                    }

                    break;
                // A lifting finger frees whichever half it held, and the callback gets that
                // finger's last position.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if(actionPointerId == pointerId) {
                        if (leftPointerId == pointerId) {
                            leftPointerId = -1;
                            callBack.onLeftTouch(MotionEvent.ACTION_UP, x, y);
                        } else if (rightPointerId == pointerId) {
                            rightPointerId = -1;
                            callBack.onRightTouch(MotionEvent.ACTION_UP, x, y);
                        }
                    }
                    break;
                // Move events are not checked against the rectangles, so a finger that slides
                // across the middle still drives the half it first claimed.
                case MotionEvent.ACTION_MOVE:
                    if (pointerId == leftPointerId) {
                        callBack.onLeftTouch(MotionEvent.ACTION_MOVE, x, y);
                    } else if (pointerId == rightPointerId) {
                        callBack.onRightTouch(MotionEvent.ACTION_MOVE, x, y);
                    }
                    break;
            }
        }
        return true;
    }
}
