/*
 * Client-side proxy that turns notifyFinished into a synchronous binder transaction to a listener
 * living in another process.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AuthenListenerProxy implements AuthenListener {
	private IBinder remote;

	AuthenListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void notifyFinished(boolean success, String result)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Token, boolean-as-int and string must be written in the order
			// AuthenListenerStub.onTransact reads them, and the stub rejects a parcel whose token
			// differs.
			data.writeInterfaceToken("com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
			data.writeInt(success ? 1 : 0);
			data.writeString(result);
			// Code 1 selects notifyFinished in the stub, and flags 0 makes the call synchronous so
			// readException can rethrow a failure raised remotely.
			this.remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// Both parcels return to the pool even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}
}
