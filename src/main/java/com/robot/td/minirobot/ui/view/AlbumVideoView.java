package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.robot.td.minirobot.R;

/**
 * An album item for a video: its thumbnail with a play sign over it.
 */
public class AlbumVideoView extends AlbumPhotoView {

    public AlbumVideoView(Context context) {
        super(context);
        TextView play = new TextView(context);
        play.setText(R.string.album_play);
        play.setTextColor(Color.WHITE);
        // Index 1 puts the play sign above the picture but below the delete mark, so the mark
        // stays on top and can still be tapped.
        addView(play, 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
