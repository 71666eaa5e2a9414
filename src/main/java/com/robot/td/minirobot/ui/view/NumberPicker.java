package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editor's number wheel for the number fields of the blocks (motor speed, wait in tenths of a
 * second): 0 to 100.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(100);
        // Keeps the inner text field from taking focus, so values are picked by scrolling, not
        // typing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
