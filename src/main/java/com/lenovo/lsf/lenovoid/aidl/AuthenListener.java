/*
 * Cross-process callback that carries one authentication outcome as a success flag plus a result
 * string.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface AuthenListener extends IInterface {
	public abstract void notifyFinished(boolean success, String result)
			throws RemoteException;
}
