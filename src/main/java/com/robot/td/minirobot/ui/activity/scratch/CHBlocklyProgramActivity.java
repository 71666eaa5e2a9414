/*
 * Hosts a ScratchFragmentProgram in the frame layout and links two title-bar buttons to it. The
 * edit button toggles the fragment's edit mode. The add button opens WebBlockActivity and leaves
 * this screen on the back stack. The edit listener depends on programFragment having already been
 * set by setupViews.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.content.Intent;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.scratch.ScratchFragmentProgram;
import com.robot.td.minirobot.utils.ResUtils;

public class CHBlocklyProgramActivity extends CHBGFrameLayoutActivity {

    private ScratchFragmentProgram programFragment;

    @Override
    protected void setupViews() {
        super.setupViews();

        programFragment = new ScratchFragmentProgram();
        addFragment(programFragment);
        titleText.setText(ResUtils.getString(R.string.scratch_program));
        // Both buttons are only made visible here; bindListeners gives them their actions.
        editButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programFragment.switchEditMode();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CHBlocklyProgramActivity.this, WebBlockActivity.class);
                startActivity(intent);
            }
        });
    }
}
