/*
 * Receiving side of the AuthenListener protocol: subclasses implement notifyFinished, and
 * onTransact unpacks incoming parcels into that call. asInterface turns a binder obtained
 * elsewhere into an AuthenListener, using the local object when queryLocalInterface finds one and
 * otherwise wrapping the binder in AuthenListenerProxy.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthenListenerStub extends Binder implements
		AuthenListener {
	/**
	 * A null binder yields a null listener, so an absent callback passes through as null rather
	 * than failing.
	 */
	public static AuthenListener asInterface(IBinder binder) {
		if (binder == null)
			return null;
		IInterface localInterface = binder
				.queryLocalInterface("com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
		if ((localInterface != null) && (localInterface instanceof AuthenListener))
			return (AuthenListener) localInterface;
		return new AuthenListenerProxy(binder);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		default:
			return super.onTransact(code, data, reply, flags);
		case INTERFACE_TRANSACTION:
			reply.writeString("com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
			return true;
		// Code 1 leaves the switch and continues to the notifyFinished decoding below, while
		// unknown codes go to Binder's default handling.
		case 1:
		}
		data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.OnAuthenListenerIpc");
		// Any nonzero int decodes as true; for example 1 from the proxy gives true and 0 gives
		// false.
		int successFlag = data.readInt();
		boolean success = false;
		if (successFlag != 0)
			success = true;
		notifyFinished(success, data.readString());
		// Writing the no-exception marker lets the proxy's readException return normally.
		reply.writeNoException();
		return true;
	}
}
