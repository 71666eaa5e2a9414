package com.robot.td.minirobot.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An even gap around the items of a list or grid.
 */
public class RVItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 4 dp in pixels, truncated: at density 2.625 this is 10 px.
     */
    private final int space = (int) (4 * ResUtils.getResources().getDisplayMetrics().density);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their gap, so items are 8 dp apart but 4 dp from the edges.
        outRect.set(space, space, space, space);
    }
}
