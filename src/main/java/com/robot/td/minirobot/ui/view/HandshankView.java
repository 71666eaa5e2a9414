package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the on-screen sticks: holds the listener that receives the stick's values.
 */
public class HandshankView extends View {

    /**
     * x and y are in the subclass's range; HandshankView1 reports -MAX..MAX.
     */
    public interface DataChangedListener {
        void onDataChanged(int x, int y);
    }

    /**
     * May be null; subclasses must check it before reporting.
     */
    protected DataChangedListener dataChangedListener;

    public HandshankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataChangedListener(DataChangedListener listener) {
        this.dataChangedListener = listener;
    }
}
