/*
 * Connects the two mode images in the SelectDifferencesMode layout to its click method. bind looks
 * up each view in source and installs a debouncing listener that passes the tapped view to
 * target.click. The message given to findRequiredView names that method in the error raised when a
 * view is missing.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;

public class SelectDifferencesMode$$ViewBinder<T extends SelectDifferencesMode>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {


        View view;
        view = finder.findRequiredView(source, R.id.iv_no_differe,
                "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);

            }
        });
        view = finder.findRequiredView(source, R.id.iv_differe,
                "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);

            }
        });
    }

    /**
     * bind assigns no fields of target and only installs listeners, so there is nothing to clear.
     */
    @Override
    public void unbind(T target) {

    }
}
