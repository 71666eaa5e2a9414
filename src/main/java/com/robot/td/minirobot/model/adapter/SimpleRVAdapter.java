/*
 * Adapter for a list of Strings. Every row is a SimpleRVHolder using the platform's
 * simple_list_item_1 layout.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.robot.td.minirobot.base.BaseAdapter_RV;
import com.robot.td.minirobot.base.BaseHolder_RV;
import com.robot.td.minirobot.model.holder.SimpleRVHolder;

import java.util.List;

/**
 * ================简单的RV适配器==================
 */

public class SimpleRVAdapter extends BaseAdapter_RV<String> {

    @Override
    public BaseHolder_RV newHolder(Context mContext, List<String> data, ViewGroup parent, int viewType) {
        return new SimpleRVHolder(mContext, data, android.R.layout.simple_list_item_1, parent);
    }

    /**
     * Passes null context and data to the base, and being protected limits creation to subclasses
     * and this package.
     */
    protected SimpleRVAdapter() {
        super(null, null);
    }
}
