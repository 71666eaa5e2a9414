/*
 * Receiving side of UkiInfoListener: subclasses implement onUkiInfo, and onTransact decodes
 * transaction code 1 into that call.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UkiInfoListenerStub extends Binder implements
		UkiInfoListener {
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		default:
			return super.onTransact(code, data, reply, flags);
		case INTERFACE_TRANSACTION:
			reply.writeString("com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
			return true;
		// Code 1 leaves the switch and continues to the decoding below.
		case 1:
		}
		data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
		// The map is rebuilt with this class's loader, which must be able to load any custom value
		// classes the map contains.
		onUkiInfo(data.readHashMap(getClass().getClassLoader()));
		reply.writeNoException();
		return true;
	}
}
