/*
 * Cross-process callback that receives UkiInfo fields converted into a map.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public abstract interface UkiInfoListener extends IInterface {
	public abstract void onUkiInfo(Map info) throws RemoteException;
}
