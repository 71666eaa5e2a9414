/*
 * Album screen that hands its behaviour to AlbumPresenter. The activity binds its views and
 * creates the presenter with itself as both context and callback. It then forwards data loading,
 * listener setup, edit clicks, touch events and teardown to the presenter, which reaches the
 * roulette menu view back through getMenuView.
 */
package com.robot.td.minirobot.ui.activity.album;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.presenter.AlbumPresenter;
import com.robot.td.minirobot.ui.activity.bg.CHBGSlideMenuFrameLayoutActivity;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;

public class AlbumActivity extends CHBGSlideMenuFrameLayoutActivity implements AlbumPresenter.CallBack {
    @Bind(R.id.rsv_menu)
    RouletteSelectionView mRsvSettings;
    /**
     * view层的操作交给presenter来处理，它只做view的初始化、赋值、通过接口回调向presenter通信
     */
    private AlbumPresenter presenter;


    @Override
    protected void initView() {
        super.initView();

        titleText.setText(R.string.album);

        // ButterKnife.bind fills mRsvSettings, which getMenuView hands to the presenter, and the
        // presenter is created only after this call.
        ButterKnife.bind(this);
        presenter = new AlbumPresenter(this, this);

        editButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        presenter.loadData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        presenter.initListener();
    }


    @OnClick(R.id.iv_edit)
    public void onViewClicked(View view) {
        presenter.onEditClick();
    }

    @Override
    protected void onDestroy() {
        // The presenter's cleanup and the unbind run after the superclass teardown.
        super.onDestroy();
        presenter.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events on the activity are answered entirely by the presenter's result; the
        // superclass handling is not consulted.
        return presenter.onTouchEvent(event);
    }

    @Override
    public RouletteSelectionView getMenuView() {
        return mRsvSettings;
    }
}
