/*
 * Pages one view per item: instantiateItem asks createView for the item's page, adds it to the
 * container and returns that view as the page key, which isViewFromObject compares by identity and
 * destroyItem removes. Until setData runs, data is null and the count is 0.
 */
package com.robot.td.minirobot.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager whose pages subclasses make in createView, one for each item of data.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    protected Context context;
    protected List<T> data;

    public void setData(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        // Without this call the pager keeps its old page count.
        notifyDataSetChanged();
    }

    public abstract View createView(T object);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(data.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
