/*
 * Three fixed cards are built in initData and shown in a carousel. Clicks are told apart by
 * comparing the card's text with the same string resources, not by position. The video card fills
 * the second RecyclerView, rv_list, with players from two parallel string arrays and swaps which
 * list is visible. The delete and long-click callbacks do nothing.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.leochuan.ScaleLayoutManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.adapter.CHVideoAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.tutorial.CHBuyVideoActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHPracticeActivity;
import com.robot.td.minirobot.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu tab 4 (teach): cards for the tutorial videos, the missions and the video-course order. The
 * videos open as a list of players in place of the cards.
 */
public class MenuFragmentTutorial extends BaseFragment implements CHModelAdapter.BtnOnClickListener {

    private final List<ModelBean> cards = new ArrayList<>();
    private RecyclerView cardView;
    private RecyclerView listView;

    @Override
    protected void initData() {
        // Cleared first so that a repeated initData does not add the cards twice.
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
    public void onTextClick(int position, String text) {
        // Matching by text keeps each action tied to its card even if the card order changes.
        if (text.equals(ResUtils.getString(R.string.itemBtn_buy))) {
            startActivity(new Intent(activity, CHBuyVideoActivity.class));
        } else if (text.equals(ResUtils.getString(R.string.scratch_video))) {
            String[] titles = getResources().getStringArray(R.array.tutorial_video_titles);
            String[] urls = getResources().getStringArray(R.array.tutorial_video_urls);
            List<AlbumBean> videos = new ArrayList<>();
            // Titles and URLs are paired by index; the loop runs over urls, so titles needs at
            // least as many entries.
            for (int i = 0; i < urls.length; i++) {
                videos.add(new AlbumBean(urls[i], titles[i]));
            }
            // A two-column grid of players, with a new adapter on each click.
            listView.setLayoutManager(new GridLayoutManager(activity, 2));
            listView.setAdapter(new CHVideoAdapter(activity, videos, R.layout.ch_item_video));
            cardView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            // Any other text, which among these cards is only the practice card, opens the
            // missions.
            startActivity(new Intent(activity, CHPracticeActivity.class));
        }
    }

    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    public void onTextLongClick(int position, String text) {
    }
}
