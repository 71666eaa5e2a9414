/*
 * Finishes the one activity given at construction on every broadcast it receives, without checking
 * the intent; which broadcasts arrive depends on the filter it is registered with.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its screen on the local broadcast "CLOSE_SDK_ALL_ACTIVITIES".
 */
public final class CloseSdkReceiver extends BroadcastReceiver {
	private final Activity activity;

	public CloseSdkReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.activity.finish();
	}
}
