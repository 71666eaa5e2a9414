package com.robot.td.minirobot.ui.activity.tutorial;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHPracticeFragment;
import com.robot.td.minirobot.utils.ResUtils;

/**
 * Hosts the mission list (CHPracticeFragment); the tutorial menu's practice card opens it.
 */
public class CHPracticeActivity extends CHBGFrameLayoutActivity {

    @Override
    protected void setupViews() {
        super.setupViews();
        // Added after super.setupViews, as CHBGFrameLayoutActivity asks.
        addFragment(new CHPracticeFragment());
        titleText.setText(ResUtils.getString(R.string.missions_title));
    }
}
