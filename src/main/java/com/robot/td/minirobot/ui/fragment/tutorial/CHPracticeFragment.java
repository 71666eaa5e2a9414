package com.robot.td.minirobot.ui.fragment.tutorial;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.adapter.CHPracticeAdapter;
import com.robot.td.minirobot.model.bean.PracticeBean;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The missions, numbered from 1. Mission 1 is always open, mission n once practice_checkpoint_n is
 * set (the editor sets it when mission n-1 is solved), so a mission is passed once the next one is
 * open. An open mission opens the editor with its hints (hint_program = its index).
 */
public class CHPracticeFragment extends BaseFragment {

    private RecyclerView recyclerView;

    @Override
    protected void initView() {
        rootView = Utils.inflate(R.layout.fragment_program_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_programs);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every return, since solving a mission in the editor opens the next one.
        List<PracticeBean> missions = new ArrayList<>();
        for (int n = 1; n <= ProgroamUtils.getMissionCount(); n++) {
            // Mission n counts as passed once mission n+1 is open, e.g. mission 3 once
            // practice_checkpoint_4 is set.
            missions.add(new PracticeBean(String.valueOf(n), isOpen(n + 1)));
        }
        recyclerView.setAdapter(new CHPracticeAdapter(activity, missions, R.layout.ch_item_practice) {
            @Override
            public void bindItem(CHBaseViewHolder holder, PracticeBean practiceBean, final int position) {
                super.bindItem(holder, practiceBean, position);
                // Position 0 is mission 1.
                final boolean open = isOpen(position + 1);
                // Locked missions are dimmed to 40% opacity.
                holder.getItemView().setAlpha(open ? 1f : 0.4f);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (open) {
                            // hint_program is the zero-based position, e.g. mission 1 sends 0.
                            startActivity(new Intent(activity, WebBlockActivity.class).putExtra("hint_program", position));
                        } else {
                            Utils.showToastRes(R.string.mission_locked);
                        }
                    }
                });
            }
        });
    }

    private static boolean isOpen(int mission) {
        // Mission 1 needs no stored checkpoint.
        return mission == 1 || SpUtils.getBoolean("practice_checkpoint_" + mission);
    }
}
