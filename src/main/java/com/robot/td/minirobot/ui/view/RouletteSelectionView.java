package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The album's roulette menu (rsv_menu): the view type AlbumActivity binds, still to be drawn and
 * wired by the album's presenter.
 */
public class RouletteSelectionView extends View {

    public RouletteSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
