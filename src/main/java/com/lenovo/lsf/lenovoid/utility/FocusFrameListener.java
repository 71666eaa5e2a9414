/*
 * Swaps the frame view's background between two drawables, looked up by name through
 * ResourceProxy, using the focused one while the watched input holds focus.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.view.View;

/**
 * Marks the frame of an input while the input has focus.
 */
public class FocusFrameListener implements View.OnFocusChangeListener {
	private final Context context;
	private final View frame;

	public FocusFrameListener(Context context, View frame) {
		this.context = context;
		this.frame = frame;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The drawable id is looked up by name again on each focus change, and only frame changes,
		// not the view that gained or lost focus.
		frame.setBackgroundResource(ResourceProxy.getIdentifier(context, "drawable",
				hasFocus ? "edite_background_focus" : "edite_background_normal"));
	}
}
