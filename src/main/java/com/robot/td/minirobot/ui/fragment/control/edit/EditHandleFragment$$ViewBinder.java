/*
 * Copies the eleven views of the edit-handle layout into the matching fields of an
 * EditHandleFragment and clears them again. bind looks up each view by id in the source and casts
 * it to the type of the field it fills (TextView, LockView or HandshankView1). unbind sets those
 * same fields back to null. The fragment's onDestroyView calls unbind through ButterKnife.unbind,
 * so the fragment keeps no views after its view is gone.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.view.View;

import butterknife.ButterKnife;

import com.robot.td.minirobot.R;

public class EditHandleFragment$$ViewBinder<T extends EditHandleFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup; each value is stored into its field before the
    // next lookup replaces it.
    View view;
    // findRequiredView fails when the id is absent from the source view; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.et_interface1_1, "field 'mEtInterface11'");
    // castView converts the found View to the declared field type, so a layout element of another
    // class fails here rather than later in the fragment.
    target.mEtInterface11 = finder.castView(view, R.id.et_interface1_1, "field 'mEtInterface11'");
    view = finder.findRequiredView(source, R.id.et_interface1_2, "field 'mEtInterface12'");
    target.mEtInterface12 = finder.castView(view, R.id.et_interface1_2, "field 'mEtInterface12'");
    view = finder.findRequiredView(source, R.id.et_interface2_1, "field 'mEtInterface21'");
    target.mEtInterface21 = finder.castView(view, R.id.et_interface2_1, "field 'mEtInterface21'");
    view = finder.findRequiredView(source, R.id.et_interface2_2, "field 'mEtInterface22'");
    target.mEtInterface22 = finder.castView(view, R.id.et_interface2_2, "field 'mEtInterface22'");
    view = finder.findRequiredView(source, R.id.et_interface3_1, "field 'mEtInterface31'");
    target.mEtInterface31 = finder.castView(view, R.id.et_interface3_1, "field 'mEtInterface31'");
    view = finder.findRequiredView(source, R.id.et_interface3_2, "field 'mEtInterface32'");
    target.mEtInterface32 = finder.castView(view, R.id.et_interface3_2, "field 'mEtInterface32'");
    view = finder.findRequiredView(source, R.id.lv_interface1, "field 'mLvInterface1'");
    target.mLvInterface1 = finder.castView(view, R.id.lv_interface1, "field 'mLvInterface1'");
    view = finder.findRequiredView(source, R.id.lv_interface2, "field 'mLvInterface2'");
    target.mLvInterface2 = finder.castView(view, R.id.lv_interface2, "field 'mLvInterface2'");
    view = finder.findRequiredView(source, R.id.lv_interface3, "field 'mLvInterface3'");
    target.mLvInterface3 = finder.castView(view, R.id.lv_interface3, "field 'mLvInterface3'");
    view = finder.findRequiredView(source, R.id.imageView_top, "field 'mImageViewTop'");
    target.mImageViewTop = finder.castView(view, R.id.imageView_top, "field 'mImageViewTop'");
    view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm'");
    target.mTvConfirm = finder.castView(view, R.id.tv_confirm, "field 'mTvConfirm'");
  }

  @Override
  public void unbind(T target) {
    // Every field that bind assigned is nulled, so a rebind after a new view starts from empty
    // fields.
    target.mEtInterface11 = null;
    target.mEtInterface12 = null;
    target.mEtInterface21 = null;
    target.mEtInterface22 = null;
    target.mEtInterface31 = null;
    target.mEtInterface32 = null;
    target.mLvInterface1 = null;
    target.mLvInterface2 = null;
    target.mLvInterface3 = null;
    target.mImageViewTop = null;
    target.mTvConfirm = null;
  }
}
