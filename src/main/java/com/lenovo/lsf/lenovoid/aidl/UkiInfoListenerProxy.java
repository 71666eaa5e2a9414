/*
 * Client-side proxy for UkiInfoListener: onUkiInfo writes the interface token and the map, then
 * makes a synchronous transaction with code 1.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

final class UkiInfoListenerProxy implements UkiInfoListener {
	private IBinder remote;

	UkiInfoListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void onUkiInfo(Map info) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
			// writeMap pairs with readHashMap in UkiInfoListenerStub, and every value must be of a
			// type Parcel can write.
			data.writeMap(info);
			this.remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// The parcels are recycled whether or not the transaction throws.
			reply.recycle();
			data.recycle();
		}
	}
}
