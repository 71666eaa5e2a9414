package com.robot.td.minirobot.presenter;

import android.content.Context;
import android.view.MotionEvent;

import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;

/**
 * The album screen's presenter: only the members AlbumActivity calls, so that the control screen,
 * which opens the album, compiles. The album's own work (the photo and video lists, the roulette,
 * edit mode) is still to be written here.
 */
public class AlbumPresenter extends BasePresenter {

    public interface CallBack {
        RouletteSelectionView getMenuView();
    }

    public AlbumPresenter(Context context, CallBack callBack) {
    }

    public void loadData() {
    }

    public void initListener() {
    }

    public void onEditClick() {
    }

    public void onDestroy() {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
