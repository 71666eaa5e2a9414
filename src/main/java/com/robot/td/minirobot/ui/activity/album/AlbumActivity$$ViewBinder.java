/*
 * Binding code for AlbumActivity: bind looks up the required rsv_menu view into mRsvSettings and
 * routes clicks on iv_edit to onViewClicked through a debouncing listener. unbind clears only the
 * field and leaves the click listener on the view.
 */
package com.robot.td.minirobot.ui.activity.album;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;

public class AlbumActivity$$ViewBinder<T extends AlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mRsvSettings = finder.castView(finder.findRequiredView(source, R.id.rsv_menu, "field 'mRsvSettings'"), R.id.rsv_menu, "field 'mRsvSettings'");
    // findRequiredView fails with the given description if the id is absent from the layout,
    // rather than returning null.
    View view = finder.findRequiredView(source, R.id.iv_edit, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRsvSettings = null;
  }
}
