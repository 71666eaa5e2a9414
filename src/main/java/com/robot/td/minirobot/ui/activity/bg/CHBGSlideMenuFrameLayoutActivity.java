/*
 * Variant of CHBGActivity whose default layout is the slide-menu frame layout; its int constructor
 * still lets subclasses pass a different layout.
 */
package com.robot.td.minirobot.ui.activity.bg;

import com.robot.td.minirobot.R;

public class CHBGSlideMenuFrameLayoutActivity extends CHBGActivity {

    protected CHBGSlideMenuFrameLayoutActivity() {
        this(R.layout.ch_activity_bg_slidemenu_framelayout);
    }

    protected CHBGSlideMenuFrameLayoutActivity(int layoutId) {
        super(layoutId);
    }

}
