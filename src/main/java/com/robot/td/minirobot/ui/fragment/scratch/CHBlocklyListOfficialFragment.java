/*
 * Builds one program entry for each name in ProgroamUtils.OFFICIAL_MODELS, passing the loop index
 * as a string, and shows them in a four-column grid. A tap opens WebBlockActivity with the entry's
 * name and the default flag set.
 */
package com.robot.td.minirobot.ui.fragment.scratch;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.CHProgramAdapter;
import com.robot.td.minirobot.model.db.bean.BlockProgramBean;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The official block programs, one per official model and named as it; they open read-only
 * (IS_DEFAULT_PROGRAM).
 */
public class CHBlocklyListOfficialFragment extends BaseFragment implements CHProgramAdapter.OnProgramClickListener {

    @Override
    protected void initView() {
        List<BlockProgramBean> programs = new ArrayList<>();
        for (int i = 0; i < ProgroamUtils.OFFICIAL_MODELS.length; i++) {
            // The name is the translated model string, so the editor receives that text as
            // program_name.
            programs.add(new BlockProgramBean(null, ResUtils.getString(ProgroamUtils.OFFICIAL_MODELS[i]), "" + i, null));
        }
        rootView = Utils.inflate(R.layout.fragment_program_list);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_programs);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(new CHProgramAdapter(activity, programs, this));
    }

    @Override
    public void onProgramClick(BlockProgramBean program) {
        // IS_DEFAULT_PROGRAM true marks the program as official and opens it read-only.
        startActivity(new Intent(activity, WebBlockActivity.class).putExtra("program_name", program.getName())
                .putExtra("IS_DEFAULT_PROGRAM", true));
    }
}
