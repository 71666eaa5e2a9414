/*
 * Screen that lets the user choose one of two edit modes and then opens EditHandleActivity with
 * that choice. The layout is passed to the superclass constructor. setupViews binds the click
 * handler and sets the title.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;

public class SelectDifferencesMode extends CHBGActivity {
    public SelectDifferencesMode() {
        super(R.layout.activity_differe_mode);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        ButterKnife.bind(this);
        titleText.setText(R.string.edit);
    }

    /**
     * Each image sends a different "edit_hand_differe" extra: 2 for iv_no_differe and 1 for
     * iv_differe. finish() then removes this chooser, so going back from the editor skips it.
     */
    @OnClick({R.id.iv_no_differe, R.id.iv_differe})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_no_differe:
                Intent intent = new Intent(this, EditHandleActivity.class);
                intent.putExtra("edit_hand_differe", 2);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_differe:
                intent = new Intent(this, EditHandleActivity.class);
                intent.putExtra("edit_hand_differe", 1);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
