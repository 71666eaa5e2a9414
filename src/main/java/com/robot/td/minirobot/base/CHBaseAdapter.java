/*
 * Inflates the one layout given at construction for every item view, lets subclasses prepare it
 * once in initView, wraps it in a CHBaseViewHolder and hands each bind to bindItem with the item
 * at that position. A null list gives zero items.
 */
package com.robot.td.minirobot.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter whose items all inflate one layout.
 */
public abstract class CHBaseAdapter<T> extends RecyclerView.Adapter<CHBaseViewHolder> {

    protected Context context;
    protected List<T> data;
    protected int layoutId;

    public CHBaseAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public CHBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false leaves adding the view to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        initView(itemView);
        return new CHBaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CHBaseViewHolder holder, int position) {
        bindItem(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Called once for each new item view, which already has its layout params.
     */
    public void initView(View itemView) {
    }

    public abstract void bindItem(CHBaseViewHolder holder, T item, int position);
}
