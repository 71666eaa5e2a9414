/*
 * Adapter for a video list where each item view is a JzvdStd player. The bean's name serves as the
 * video source and its label as the title. Glide loads a thumbnail from the same source.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

public class CHVideoAdapter extends CHBaseAdapter<AlbumBean> {

    private int itemSize;

    public CHVideoAdapter(Context context, List<AlbumBean> data, int layoutId) {
        super(context, data, layoutId);
        // With a screen width of 1920 this gives 681 px.
        itemSize = (int) (Global.getScreenWidth() * 0.355);
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, AlbumBean albumBean, int position) {
        JzvdStd jzvdStd = (JzvdStd) holder.getItemView();

        // SCREEN_WINDOW_LIST sets the player up in its in-list window mode.
        jzvdStd.setUp(albumBean.getName(), albumBean.getLabel(), Jzvd.SCREEN_WINDOW_LIST);

        Glide.with(jzvdStd.getContext()).load(albumBean.getName()).into(jzvdStd.thumbImageView);
    }

    @Override
    public void initView(View view) {
        view.getLayoutParams().width = itemSize;
        // 16:9 frame, e.g. 681 * 9 / 16 = 383 px.
        view.getLayoutParams().height = itemSize * 9 / 16;
    }
}
