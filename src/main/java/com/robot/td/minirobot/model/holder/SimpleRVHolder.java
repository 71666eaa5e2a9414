/*
 * Shows each string of the list as the text of its row; the cast in bindData needs the layout's
 * root to be a TextView, or binding throws ClassCastException.
 */
package com.robot.td.minirobot.model.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.robot.td.minirobot.base.BaseHolder_RV;

import java.util.List;

/**
 * A text row; the layout's root is the TextView.
 */
public class SimpleRVHolder extends BaseHolder_RV<String> {

    public SimpleRVHolder(Context mContext, List<String> data, int layoutId, ViewGroup parent) {
        super(mContext, data, layoutId, parent);
    }

    @Override
    public void bindData(String item, int position) {
        ((TextView) itemView).setText(item);
    }
}
