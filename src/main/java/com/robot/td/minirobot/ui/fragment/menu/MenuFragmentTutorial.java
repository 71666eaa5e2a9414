package com.robot.td.minirobot.ui.fragment.menu;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.leochuan.ScaleLayoutManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.adapter.CHPracticeAdapter;
import com.robot.td.minirobot.model.adapter.CHVideoAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.model.bean.PracticeBean;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHBuyVideoActivity;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu tab 4 (teach): cards for the tutorial videos, the missions and the video-course order. The
 * videos and the missions open as a list in place of the cards.
 */
public class MenuFragmentTutorial extends BaseFragment implements CHModelAdapter.BtnOnClickListener {

    /**
     * The missions, index 0 to 14; solving mission i sets practice_checkpoint_(i+2).
     */
    private static final int MISSION_COUNT = 15;

    private final List<ModelBean> cards = new ArrayList<>();
    private RecyclerView cardView;
    private RecyclerView listView;

    @Override
    protected void initData() {
        cards.clear();
        cards.add(new ModelBean(R.drawable.card_video, ResUtils.getString(R.string.scratch_video), 24));
        cards.add(new ModelBean(R.drawable.card_practice, ResUtils.getString(R.string.practice), 9));
        cards.add(new ModelBean(R.drawable.card_buy, ResUtils.getString(R.string.itemBtn_buy), 25));
    }

    @Override
    protected void initView() {
        rootView = View.inflate(activity, R.layout.ch_fragment_tutorial, null);
        cardView = (RecyclerView) rootView.findViewById(R.id.rv_model);
        ScaleLayoutManager layoutManager = new ScaleLayoutManager(activity, 0);
        cardView.setLayoutManager(layoutManager);
        CHModelAdapter adapter = new CHModelAdapter(activity, cards, R.layout.ch_item_model, layoutManager);
        adapter.setClickListener(this);
        cardView.setAdapter(adapter);
        listView = (RecyclerView) rootView.findViewById(R.id.rv_list);
    }

    @Override
    protected void initListener() {
        // A mission opens the block editor with its hints.
        listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                if (!(listView.getAdapter() instanceof CHPracticeAdapter)) {
                    return;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WebBlockActivity.class);
                        intent.putExtra("hint_program", listView.getChildAdapterPosition(view));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    public void onTextClick(int position, String text) {
        if (text.equals(ResUtils.getString(R.string.itemBtn_buy))) {
            startActivity(new Intent(activity, CHBuyVideoActivity.class));
        } else if (text.equals(ResUtils.getString(R.string.scratch_video))) {
            String[] titles = getResources().getStringArray(R.array.tutorial_video_titles);
            String[] urls = getResources().getStringArray(R.array.tutorial_video_urls);
            List<AlbumBean> videos = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                videos.add(new AlbumBean(urls[i], titles[i]));
            }
            showList(new CHVideoAdapter(activity, videos, R.layout.ch_item_video), 2);
        } else {
            List<PracticeBean> missions = new ArrayList<>();
            for (int i = 0; i < MISSION_COUNT; i++) {
                missions.add(new PracticeBean(String.valueOf(i + 1), SpUtils.getBoolean("practice_checkpoint_" + (i + 2))));
            }
            showList(new CHPracticeAdapter(activity, missions, R.layout.ch_item_practice), 4);
        }
    }

    private void showList(RecyclerView.Adapter adapter, int columns) {
        listView.setLayoutManager(new GridLayoutManager(activity, columns));
        listView.setAdapter(adapter);
        cardView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    public void onTextLongClick(int position, String text) {
    }
}
