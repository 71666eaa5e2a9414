/*
 * Server-side dispatcher for the account interface: onTransact checks the interface token, reads
 * arguments from the parcel in a fixed order, calls the matching abstract method, and writes a
 * no-exception marker followed by any result. Codes 1 through 19 are handled here, and every one
 * of them except code 4 calls one interface method. The constructor attaches this object under the
 * interface descriptor so a same-process client's queryLocalInterface finds it directly. Listener
 * binders in the data are resolved either to the local object or to a proxy before the
 * implementation sees them.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;

public abstract class LenovoIDIpcStub extends Binder implements
		LenovoIDIpcInterface {
	public LenovoIDIpcStub() {
		attachInterface(this, "com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Each handled code returns true, and the order of reads for a code is the wire format, so
		// it must match the sending side exactly.
		switch (code) {
		default:
			return super.onTransact(code, data, reply, flags);
		case INTERFACE_TRANSACTION:
			reply.writeString("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			return true;
		case 1:
			// enforceInterface throws SecurityException when the caller's token differs from this
			// descriptor, which rejects parcels meant for another interface.
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			int status = getLoginStatus();
			// The no-exception marker must come before the result so the caller's readException
			// consumes it first.
			reply.writeNoException();
			reply.writeInt(status);
			return true;
		case 2:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			String username = getCurrentUsername();
			reply.writeNoException();
			reply.writeString(username);
			return true;
		case 3:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			// The first string read becomes st and the second becomes realm, because Java
			// evaluates arguments from left to right.
			String account = queryAccount(data.readString(), data.readString());
			reply.writeNoException();
			reply.writeString(account);
			return true;
		case 4:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			// No handler for this code: the argument is consumed and null returned.
			data.readString();
			reply.writeNoException();
			reply.writeString(null);
			return true;
		case 5:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			String accessToken = getAccessToken();
			reply.writeNoException();
			reply.writeString(accessToken);
			return true;
		case 6:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			String clientId = getClientId();
			reply.writeNoException();
			reply.writeString(clientId);
			return true;
		case 7:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			// One string is read and discarded before opening settings, because the method takes
			// no argument.
			data.readString();
			openUserSettings();
			reply.writeNoException();
			return true;
		case 8:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			String profileUrl = getProfileUrl();
			reply.writeNoException();
			reply.writeString(profileUrl);
			return true;
		case 9:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			// Four strings are read in order and passed as account, password, realm and tgt.
			String actionResult = performAction(data.readString(),
					data.readString(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeString(actionResult);
			return true;
		case 10:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			String nickname = getNickname();
			reply.writeNoException();
			reply.writeString(nickname);
			return true;
		case 11:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			String address = getAddress();
			reply.writeNoException();
			reply.writeString(address);
			return true;
		case 12:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			String birthday = getBirthday();
			reply.writeNoException();
			reply.writeString(birthday);
			return true;
		case 13:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			showLogin();
			reply.writeNoException();
			return true;
		case 14:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			// As with code 7, one string is consumed and not used.
			data.readString();
			clearSession();
			reply.writeNoException();
			return true;
		case 15:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			// The first string read is key and the second is account.
			String accountInfo = queryAccountInfo(data.readString(),
					data.readString());
			reply.writeNoException();
			reply.writeString(accountInfo);
			return true;
		case 16:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			Map map = getUkiInfo(data.readString(), data.readString());
			reply.writeNoException();
			// writeMap tags each value with its type, so the Boolean under isbinded arrives as a
			// Boolean.
			reply.writeMap(map);
			return true;
		case 17:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			// Code 17 reads realm, then showLogin as an int where any nonzero value means true,
			// then the listener binder, then a presence int followed by a Bundle when that int is
			// nonzero.
			String realm = data.readString();
			boolean showLogin;
			if (data.readInt() != 0)
				showLogin = true;
			else
				showLogin = false;
			// A null binder gives a null listener, which LenovoIDIpcImpl.authenticate then passes
			// on as a null adapter.
			AuthenListener listener = AuthenListenerStub.asInterface(data
					.readStrongBinder());
			Bundle extras = null;
			// A zero flag means no Bundle follows; for example, flag 1 followed by Bundle data
			// yields a non-null extras.
			if (data.readInt() != 0)
				extras = Bundle.CREATOR.createFromParcel(data);
			String authResult = authenticate(realm, showLogin, listener, extras);
			reply.writeNoException();
			reply.writeString(authResult);
			// The Bundle is echoed after the result string behind the same 1/0 presence flag,
			// carrying any changes the implementation made to it.
			if (extras != null) {
				reply.writeInt(1);
				extras.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			reply.writeInt(0);
			return true;
		case 18:
			data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
			// Code 18 reads the same values as code 17 but in a different order (realm, listener
			// binder, showLogin int, optional Bundle), so copying code 17's read order would
			// misparse the parcel.
			realm = data.readString();
			listener = AuthenListenerStub.asInterface(data.readStrongBinder());
			if (data.readInt() != 0)
				showLogin = true;
			else
				showLogin = false;
			extras = null;
			if (data.readInt() != 0)
				extras = Bundle.CREATOR.createFromParcel(data);
			// No result string is written for startAuthen, so the reply holds only the marker and
			// the echoed Bundle flag.
			startAuthen(realm, listener, showLogin, extras);
			reply.writeNoException();
			if (extras != null) {
				reply.writeInt(1);
				extras.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			reply.writeInt(0);
			return true;
		// Code 19 leaves the switch and continues to the listener registration below.
		case 19:
		}
		data.enforceInterface("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
		// The binder is resolved the same way AuthenListenerStub.asInterface does it: null stays
		// null, a same-process object is used directly, and anything else is wrapped in
		// UkiInfoListenerProxy.
		IBinder remoteBinder = data.readStrongBinder();
		UkiInfoListener ukiListener = null;
		if (remoteBinder != null) {
			IInterface localInterface = remoteBinder
					.queryLocalInterface("com.lenovo.lsf.lenovoid.aidl.OnUkiInfoListenerIpc");
			if ((localInterface != null)
					&& (localInterface instanceof UkiInfoListener))
				ukiListener = (UkiInfoListener) localInterface;
			else
				ukiListener = new UkiInfoListenerProxy(remoteBinder);
		}
		// The realm string follows the binder in the parcel, so it is read second.
		registerUkiListener(ukiListener, data.readString());
		reply.writeNoException();
		return true;
	}
}
