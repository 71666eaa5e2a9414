/*
 * Bound service that exposes a single LenovoIDIpcImpl binder to clients and records the
 * application context that the binder's methods use.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LenovoIDIpcService extends Service {
	Context context;
	private final LenovoIDIpcStub binder = new LenovoIDIpcImpl(this);

	@Override
	public IBinder onBind(Intent intent) {
		// The context is set on every bind before the binder is returned, so incoming calls find
		// it assigned.
		this.context = getApplicationContext();
		return this.binder;
	}
}
