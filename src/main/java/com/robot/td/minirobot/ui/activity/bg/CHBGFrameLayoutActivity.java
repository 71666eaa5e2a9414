package com.robot.td.minirobot.ui.activity.bg;

import android.support.v4.app.Fragment;

import com.robot.td.minirobot.R;

/**
 * A header screen whose body is one fragment. Subclasses put it in with addFragment from initView
 * or setupViews; after initListener come bindListeners and then checkStoragePermission.
 */
public class CHBGFrameLayoutActivity extends CHBGActivity {

    protected CHBGFrameLayoutActivity() {
        super(R.layout.ch_activity_bg_framelayout);
    }

    @Override
    protected void initListener() {
        // The base listeners come first, then bindListeners. The permission check runs last of
        // all.
        super.initListener();
        bindListeners();
        checkStoragePermission();
    }

    protected void bindListeners() {
    }

    /**
     * Runs last, once the views, the fragment and the listeners are in place.
     */
    protected void checkStoragePermission() {
    }

    protected void addFragment(Fragment fragment) {
        // Replace, not add, so a second call swaps the body instead of stacking a fragment on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.bgFrameLayout, fragment).commit();
    }
}
