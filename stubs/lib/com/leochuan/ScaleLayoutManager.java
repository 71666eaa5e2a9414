// Stand-in for leochuan's ScaleLayoutManager (ViewPagerLayoutManager library), which no registry
// serves: a horizontal RecyclerView carousel that starts with the first item centred, shrinks the
// items beside the centre, settles on the nearest item when a scroll stops and reports that item.
package com.leochuan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ScaleLayoutManager extends RecyclerView.LayoutManager {
    private static final float MIN_SCALE = 0.8f;

    private final int itemSpace;
    private int itemWidth;
    private int itemHeight;
    /** How far the items have scrolled, in pixels; item i is centred at i * interval. */
    private int offset;
    private RecyclerView recyclerView;

    public ScaleLayoutManager(Context context, int itemSpace) {
        this.itemSpace = itemSpace;
    }

    /** The item nearest the centre. */
    public int getCurrentPosition() {
        return Math.round(offset / (float) interval());
    }

    private int interval() {
        return itemWidth + itemSpace;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // Every item is taken to be the size of the first.
        View first = recycler.getViewForPosition(0);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        recycler.recycleView(first);
        offset = Math.min(offset, (getItemCount() - 1) * interval());
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(offset + dx, (getItemCount() - 1) * interval()));
        int consumed = target - offset;
        offset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        int settle = getCurrentPosition() * interval() - offset;
        if (state == RecyclerView.SCROLL_STATE_IDLE && settle != 0 && recyclerView != null) {
            recyclerView.smoothScrollBy(settle, 0);
        }
    }

    /** Lays out the items that show, each scaled by its distance from the centre. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int centreLeft = (getWidth() - itemWidth) / 2;
        int top = (getHeight() - itemHeight) / 2;
        for (int i = 0; i < getItemCount(); i++) {
            int left = centreLeft + i * interval() - offset;
            if (left + itemWidth < 0 || left > getWidth()) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
            float distance = Math.min(1f, Math.abs(left - centreLeft) / (float) interval());
            view.setScaleX(1 - (1 - MIN_SCALE) * distance);
            view.setScaleY(1 - (1 - MIN_SCALE) * distance);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
