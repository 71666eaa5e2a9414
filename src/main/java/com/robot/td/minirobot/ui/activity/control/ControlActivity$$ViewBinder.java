/*
 * Connects the views of a ControlActivity layout to its fields and sends their clicks to its
 * handler methods. bind looks up each view by id in source through the Finder, which fails with
 * the given description if the view is missing. It casts the view to the field's type and, for
 * clickable views, attaches a DebouncingOnClickListener that forwards to btClick or onBtTouch.
 * unbind sets the same fields back to null. bind must run before any code reads these fields.
 */
package com.robot.td.minirobot.ui.activity.control;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;

public class ControlActivity$$ViewBinder<T extends ControlActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused as a temporary for each view that both fills a field and gets a listener, so
    // the listener goes on the very view that was stored.
    View view;
    // castView converts the found View to the declared type of the field, here a ConstraintLayout;
    // the description string is only used in the failure message.
    target.rootView = finder.castView(finder.findRequiredView(source, R.id.rootView, "field 'rootView'"), R.id.rootView, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.iv_camera, "field 'mCamera' and method 'btClick'");
    target.mCamera = finder.castView(view, R.id.iv_camera, "field 'mCamera'");
    // DebouncingOnClickListener filters clicks that come in quick succession, so a burst of taps
    // does not reach btClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btClick(v);
      }
    });
    // mBtnMask is declared as a plain View, so no castView is needed.
    target.mBtnMask = finder.findRequiredView(source, R.id.rl_mask, "field 'mBtnMask'");
    target.mTvReciver = finder.castView(finder.findRequiredView(source, R.id.tv_reciver, "field 'mTvReciver'"), R.id.tv_reciver, "field 'mTvReciver'");
    target.mTvSend = finder.castView(finder.findRequiredView(source, R.id.tv_send, "field 'mTvSend'"), R.id.tv_send, "field 'mTvSend'");
    target.mHvControlLeft = finder.castView(finder.findRequiredView(source, R.id.hv_control_left, "field 'mHvControlLeft'"), R.id.hv_control_left, "field 'mHvControlLeft'");
    target.mHvControlRight = finder.castView(finder.findRequiredView(source, R.id.hv_control_right, "field 'mHvControlRight'"), R.id.hv_control_right, "field 'mHvControlRight'");
    // Both gear labels and the lock icon share btClick, which tells them apart by v.getId().
    view = finder.findRequiredView(source, R.id.tv_gear_left, "field 'mTvGearLeft' and method 'btClick'");
    target.mTvGearLeft = finder.castView(view, R.id.tv_gear_left, "field 'mTvGearLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_gear_right, "field 'mTvGearRight' and method 'btClick'");
    target.mTvGearRight = finder.castView(view, R.id.tv_gear_right, "field 'mTvGearRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_lock, "field 'mIvLock' and method 'btClick'");
    target.mIvLock = finder.castView(view, R.id.iv_lock, "field 'mIvLock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btClick(v);
      }
    });
    target.mLyShortcut = finder.castView(finder.findRequiredView(source, R.id.ly_shortcut, "field 'mLyShortcut'"), R.id.ly_shortcut, "field 'mLyShortcut'");
    // All six shortcut buttons route to onBtTouch, which maps each id to a button index 0 to 5.
    view = finder.findRequiredView(source, R.id.iv_bt1, "field 'mIvBt1' and method 'onBtTouch'");
    target.mIvBt1 = finder.castView(view, R.id.iv_bt1, "field 'mIvBt1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtTouch(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt2, "field 'mIvBt2' and method 'onBtTouch'");
    target.mIvBt2 = finder.castView(view, R.id.iv_bt2, "field 'mIvBt2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtTouch(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt3, "field 'mIvBt3' and method 'onBtTouch'");
    target.mIvBt3 = finder.castView(view, R.id.iv_bt3, "field 'mIvBt3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtTouch(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt4, "field 'mIvBt4' and method 'onBtTouch'");
    target.mIvBt4 = finder.castView(view, R.id.iv_bt4, "field 'mIvBt4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtTouch(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt5, "field 'mIvBt5' and method 'onBtTouch'");
    target.mIvBt5 = finder.castView(view, R.id.iv_bt5, "field 'mIvBt5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtTouch(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bt6, "field 'mIvBt6' and method 'onBtTouch'");
    target.mIvBt6 = finder.castView(view, R.id.iv_bt6, "field 'mIvBt6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtTouch(v);
      }
    });
    // iv_edit gets a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_edit, "method 'btClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // unbind nulls every field that bind assigned, in the same order; the click listeners stay
    // attached to the views themselves.
    target.rootView = null;
    target.mCamera = null;
    target.mBtnMask = null;
    target.mTvReciver = null;
    target.mTvSend = null;
    target.mHvControlLeft = null;
    target.mHvControlRight = null;
    target.mTvGearLeft = null;
    target.mTvGearRight = null;
    target.mIvLock = null;
    target.mLyShortcut = null;
    target.mIvBt1 = null;
    target.mIvBt2 = null;
    target.mIvBt3 = null;
    target.mIvBt4 = null;
    target.mIvBt5 = null;
    target.mIvBt6 = null;
  }
}
