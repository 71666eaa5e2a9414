/*
 * Binds the views of WebBlockActivity's layout to its fields and sends their clicks to the
 * activity's single onViewClick handler. bind looks up each id in the source with the Finder,
 * casts the view to the field's type, and stores it on the target. Seven of the views also get a
 * click listener that forwards to target.onViewClick, which then branches on the view id. unbind
 * nulls every field that bind assigned, so the activity holds no views after unbinding.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.view.NumberPicker;
import com.tencent.smtt.sdk.WebView;

/**
 * T is bounded by WebBlockActivity, so bind and unbind can read and write its package-visible and
 * public view fields directly, without reflection.
 */
public class WebBlockActivity$$ViewBinder<T extends WebBlockActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the bind when the id is absent from the inflated layout. The quoted
    // text names the field, and also the method where one is bound, so that failure points at the
    // member that needed the view.
    view = finder.findRequiredView(source, R.id.wv_web, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.wv_web, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.iv_show_hint, "field 'mIvShowHint' and method 'onViewClick'");
    target.mIvShowHint = finder.castView(view, R.id.iv_show_hint, "field 'mIvShowHint'");
    // A DebouncingOnClickListener passes only the first of a run of rapid clicks to doClick. Every
    // listener attached here calls the same target.onViewClick, so the activity tells the buttons
    // apart by clickedView's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.hint_layout, "field 'mHintLayout'");
    target.mHintLayout = finder.castView(view, R.id.hint_layout, "field 'mHintLayout'");
    view = finder.findRequiredView(source, R.id.tv_hint_des, "field 'mTvHintDes'");
    target.mTvHintDes = finder.castView(view, R.id.tv_hint_des, "field 'mTvHintDes'");
    view = finder.findRequiredView(source, R.id.iv_hint_cancle, "field 'mIvHintCancle' and method 'onViewClick'");
    // mIvHintCancle is declared as a plain View in the activity, so the found view is stored
    // without a castView step.
    target.mIvHintCancle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.wv_hint, "field 'mWvHint'");
    target.mWvHint = finder.castView(view, R.id.wv_hint, "field 'mWvHint'");
    view = finder.findRequiredView(source, R.id.iv_run, "field 'mIvRun' and method 'onViewClick'");
    target.mIvRun = finder.castView(view, R.id.iv_run, "field 'mIvRun'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_save, "field 'mIvSave' and method 'onViewClick'");
    target.mIvSave = finder.castView(view, R.id.iv_save, "field 'mIvSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_more, "field 'mIvMore' and method 'onViewClick'");
    target.mIvMore = finder.castView(view, R.id.iv_more, "field 'mIvMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.uploadTip, "field 'uploadTipView'");
    target.uploadTipView = finder.castView(view, R.id.uploadTip, "field 'uploadTipView'");
    view = finder.findRequiredView(source, R.id.showText, "field 'showText' and method 'onViewClick'");
    target.showText = finder.castView(view, R.id.showText, "field 'showText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.showSensorText, "field 'showSensorText'");
    target.showSensorText = finder.castView(view, R.id.showSensorText, "field 'showSensorText'");
    view = finder.findRequiredView(source, R.id.mask_layout, "field 'mMaskLayout'");
    target.mMaskLayout = finder.castView(view, R.id.mask_layout, "field 'mMaskLayout'");
    view = finder.findRequiredView(source, R.id.np_web, "field 'mNumberPicker'");
    target.mNumberPicker = finder.castView(view, R.id.np_web, "field 'mNumberPicker'");
    view = finder.findRequiredView(source, R.id.number_picker_layout, "field 'mNumberPickerLayout'");
    target.mNumberPickerLayout = finder.castView(view, R.id.number_picker_layout, "field 'mNumberPickerLayout'");
    view = finder.findRequiredView(source, R.id.tv_reciver, "field 'mTvReciver'");
    target.mTvReciver = finder.castView(view, R.id.tv_reciver, "field 'mTvReciver'");
    // The number picker's confirm button has no field on the activity; only its click is bound.
    // For that reason it has no matching line in unbind.
    view = finder.findRequiredView(source, R.id.bv_np_confirm, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  /**
   * unbind clears the sixteen fields assigned in bind but leaves the click listeners attached to
   * the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mIvShowHint = null;
    target.mHintLayout = null;
    target.mTvHintDes = null;
    target.mIvHintCancle = null;
    target.mWvHint = null;
    target.mIvRun = null;
    target.mIvSave = null;
    target.mIvMore = null;
    target.uploadTipView = null;
    target.showText = null;
    target.showSensorText = null;
    target.mMaskLayout = null;
    target.mNumberPicker = null;
    target.mNumberPickerLayout = null;
    target.mTvReciver = null;
  }
}
