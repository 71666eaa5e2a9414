package com.robot.td.minirobot.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Holder of BaseAdapter_RV: built on a layout inflated into the list, or on a ready view.
 */
public abstract class BaseHolder_RV<T> extends RecyclerView.ViewHolder {

    protected Context mContext;
    protected List<T> data;

    public BaseHolder_RV(Context mContext, List<T> data, int layoutId, ViewGroup parent) {
        // Inflated with the list as parent but not attached: the list adds the view itself, and
        // the parent gives it layout params.
        this(mContext, data, LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public BaseHolder_RV(Context mContext, List<T> data, View itemView) {
        super(itemView);
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * Shows the item at position.
     */
    public abstract void bindData(T item, int position);
}
