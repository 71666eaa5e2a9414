/*
 * Bridges the in-process OnAuthenListener callback to a remote AuthenListener, forwarding each
 * onFinished call across the binder unchanged.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.RemoteException;

import com.lenovo.lsf.lenovoid.OnAuthenListener;

final class AuthenListenerAdapter implements OnAuthenListener {
	final AuthenListener callback;
	final LenovoIDIpcImpl owner;

	AuthenListenerAdapter(LenovoIDIpcImpl owner, AuthenListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onFinished(boolean success, String result) {
		try {
			this.callback.notifyFinished(success, result);
			return;
		} catch (RemoteException exception) {
			// A RemoteException, such as from a client process that has died, is printed and
			// swallowed, so the code that invoked onFinished continues normally.
			exception.printStackTrace();
		}
	}
}
