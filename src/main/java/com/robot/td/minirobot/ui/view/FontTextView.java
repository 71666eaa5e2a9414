package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of the screen titles, in the bold face.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super so it overrides any typeface given in the XML attributes.
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
