package com.robot.td.minirobot.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentVideo;
import com.robot.td.minirobot.ui.view.RouletteSelectionView;
import com.robot.td.minirobot.utils.ResUtils;

/**
 * The album screen's work: the roulette menu switches between the photo and the video list, the
 * edit button turns edit mode on and off (every item selected, wobbling, with its delete mark).
 */
public class AlbumPresenter extends BasePresenter {

    public interface CallBack {
        RouletteSelectionView getMenuView();
    }

    /**
     * Both lists are built with three columns.
     */
    private static final int SPAN_COUNT = 3;

    private FragmentActivity activity;
    private CallBack callBack;
    private AlbumFragmentPhoto photoFragment;
    private AlbumFragmentVideo videoFragment;
    private Fragment current;
    private boolean editMode;

    public AlbumPresenter(FragmentActivity activity, CallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void loadData() {
        photoFragment = AlbumFragmentPhoto.newInstance(SPAN_COUNT);
        videoFragment = AlbumFragmentVideo.newInstance(SPAN_COUNT);
        callBack.getMenuView().setItems(ResUtils.getString(R.string.album_photo), ResUtils.getString(R.string.album_video));
        // The photo list shows first, matching menu item 0.
        show(photoFragment);
    }

    public void initListener() {
        callBack.getMenuView().setOnSelectListener(new RouletteSelectionView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                // Index 0 is the photo list and any other index the video list, in the order given
                // to setItems.
                show(index == 0 ? photoFragment : videoFragment);
            }
        });
    }

    private void show(Fragment fragment) {
        // The list that is left ends edit mode, so it comes back unselected.
        if (editMode) {
            onEditClick();
        }
        // current changes only after edit mode has ended, so that toggle reaches the list being
        // left.
        current = fragment;
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.slideMenuFrameLayout, fragment).commit();
    }

    public void onEditClick() {
        // The flag and the current list's selection must flip together, and show() relies on that.
        editMode = !editMode;
        // Any other fragment, including none before loadData, counts as the video list.
        if (current == photoFragment) {
            photoFragment.toggleShowAll();
        } else {
            videoFragment.toggleShowAll();
        }
    }

    /**
     * A tap beside the lists ends edit mode.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP ends edit mode. The down and move of the same tap pass through
        // unconsumed.
        if (editMode && event.getAction() == MotionEvent.ACTION_UP) {
            onEditClick();
            return true;
        }
        return false;
    }

    public void onDestroy() {
        // Clearing the listener leaves the menu view with no reference to this presenter.
        callBack.getMenuView().setOnSelectListener(null);
    }
}
