/*
 * RecyclerView adapter for album items that picks a photo or a video holder per item and runs one
 * shared wobble animation. getItemViewType returns each AlbumBean's type. newHolder maps that type
 * to AlbumPhotoHolder (0) or AlbumVideoHolder (1) and casts the stored fragment to the matching
 * fragment class. Holders get the adapter itself, so they can register views through startRotation
 * and halt them through stopRotation. A single ValueAnimator sets the same angle on every
 * registered view.
 */
package com.robot.td.minirobot.model.adapter;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.robot.td.minirobot.base.BaseAdapter_RV;
import com.robot.td.minirobot.base.BaseHolder_RV;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.model.holder.AlbumPhotoHolder;
import com.robot.td.minirobot.model.holder.AlbumVideoHolder;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentVideo;
import com.robot.td.minirobot.ui.view.AlbumPhotoView;
import com.robot.td.minirobot.ui.view.AlbumVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * ================相册适配器==================
 */

public class AlbumAdapter extends BaseAdapter_RV<AlbumBean> {

    /**
     * Cast in newHolder to AlbumFragmentPhoto or AlbumFragmentVideo, so it must be of the class
     * that matches the item types in the data.
     */
    Fragment fragment;

    public AlbumAdapter(Context mContext, List<AlbumBean> data, Fragment fragment) {
        super(mContext, data);
        initAnimator();
        this.fragment = fragment;
    }

    @Override
    public BaseHolder_RV newHolder(Context mContext, List<AlbumBean> data, ViewGroup parent, int viewType) {
        // A view type other than 0 or 1 leaves this null.
        BaseHolder_RV holder = null;
        switch (viewType) {
            case 0:
                holder = new AlbumPhotoHolder(mContext, data, new AlbumPhotoView(mContext), this,(AlbumFragmentPhoto)fragment);
                break;
            case 1:
                holder = new AlbumVideoHolder(mContext, data, new AlbumVideoView(mContext), this,(AlbumFragmentVideo)fragment);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    //---------------------------------------------------------------------------效果相关
    private ArrayList<View> rotatingViews = new ArrayList<>();
    private ValueAnimator rotateAnimator;

    private void initAnimator() {
        // Keyframes in degrees: the view swings right, left, right, left and back to upright
        // within one cycle.
        rotateAnimator = ValueAnimator.ofFloat(0, 10, -10, 10, -10, 0);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float angle = (float) animation.getAnimatedValue();
                for (int i = 0; i < rotatingViews.size(); i++) {
                    rotatingViews.get(i).setRotation(angle);
                }
            }
        });
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Doubles and caps the fraction, so the full swing plays in the first 500 ms of each 1000
        // ms cycle and the view rests at 0 for the rest. At 250 ms, x = 0.25 becomes 0.5, which
        // lands midway between the -10 and 10 keyframes.
        rotateAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float x) {
                x *= 2;
                if (x > 1) x = 1;
                return x;
            }
        });
    }

    public void startRotation(View v) {
        // The contains check keeps a view from being listed twice, and the started check keeps a
        // running animation from restarting.
        if (!rotatingViews.contains(v)) rotatingViews.add(v);
        if (!rotateAnimator.isStarted()) rotateAnimator.start();
    }

    /**
     * Cancels and resets each view to upright but keeps them in the list, so the next
     * startRotation wobbles all of them again.
     */
    public void stopRotation() {
        if (rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
            for (int i = 0; i < rotatingViews.size(); i++) {
                rotatingViews.get(i).setRotation(0);
            }
        }
    }
}
