/*
 * Shows the block programs from DBUtils3_0 in a four-column grid and rereads them on every resume.
 * Edit mode lives in the adapter's editMode field; this fragment toggles it and reads it on each
 * tap to choose between deleting and opening.
 */
package com.robot.td.minirobot.ui.fragment.scratch;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.CHProgramAdapter;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.BlockProgramBean;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved block programs: a tap opens one in the editor; in edit mode a tap deletes it.
 */
public class ScratchFragmentProgram extends BaseFragment implements CHProgramAdapter.OnProgramClickListener {

    /**
     * The same list the adapter draws, refilled in place.
     */
    private final List<BlockProgramBean> programs = new ArrayList<>();
    private CHProgramAdapter adapter;

    @Override
    protected void initView() {
        rootView = Utils.inflate(R.layout.fragment_program_list);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_programs);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        adapter = new CHProgramAdapter(activity, programs, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloaded each time the list shows, so programs saved in the editor appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void loadData() {
        programs.clear();
        programs.addAll(DBUtils3_0.getAllBlockPrograms());
        adapter.notifyDataSetChanged();
    }

    public void switchEditMode() {
        // A full refresh so every card redraws in the new mode.
        adapter.editMode = !adapter.editMode;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgramClick(BlockProgramBean program) {
        if (adapter.editMode) {
            // Deletes at once by name, with no confirmation, then reloads from the database.
            DBUtils3_0.deleteBlockProgram(program.getName());
            loadData();
        } else {
            startActivity(new Intent(activity, WebBlockActivity.class).putExtra("program_name", program.getName()));
        }
    }
}
