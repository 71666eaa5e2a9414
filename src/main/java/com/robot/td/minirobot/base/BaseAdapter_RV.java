/*
 * Leaves holder creation to newHolder, binds each item through the holder's bindData with its
 * position, and puts a click listener on each item view that reports to the optional
 * OnItemClickListener. A null list gives zero items.
 */
package com.robot.td.minirobot.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter whose holders subclasses make in newHolder; item taps go to the
 * OnItemClickListener.
 */
public abstract class BaseAdapter_RV<T> extends RecyclerView.Adapter<BaseHolder_RV> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context mContext;
    protected List<T> data;
    private OnItemClickListener onItemClickListener;

    public BaseAdapter_RV(Context mContext, List<T> data) {
        this.mContext = mContext;
        this.data = data;
    }

    public abstract BaseHolder_RV newHolder(Context mContext, List<T> data, ViewGroup parent, int viewType);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseHolder_RV onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(mContext, data, parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final BaseHolder_RV holder, int position) {
        // The holder type is raw, so the item is passed unchecked; newHolder must return holders
        // whose item type matches T.
        holder.bindData(data.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reads the holder's current adapter position at tap time, not the bound one,
                    // so the index stays right after items move; it may be
                    // RecyclerView.NO_POSITION while the item is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
