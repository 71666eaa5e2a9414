/*
 * Adapts the in-process OnUkiInfoListener to a remote UkiInfoListener by copying UkiInfo fields
 * into a map and sending that map across the binder.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.RemoteException;

import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.UkiInfo;

import java.util.HashMap;

final class UkiInfoListenerAdapter implements OnUkiInfoListener {
	final UkiInfoListener callback;
	final LenovoIDIpcImpl owner;

	UkiInfoListenerAdapter(LenovoIDIpcImpl owner, UkiInfoListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onResult(UkiInfo ukiInfo) {
		try {
			// The result is sent as a plain map rather than as the UkiInfo object itself, under
			// the keys errorcode, alias, gender and avatar.
			HashMap map = new HashMap();
			map.put("errorcode", ukiInfo.getErrorcode());
			map.put("alias", ukiInfo.getAlias());
			map.put("gender", ukiInfo.getGender());
			map.put("avatar", ukiInfo.getAvatar());
			this.callback.onUkiInfo(map);
			return;
		} catch (RemoteException exception) {
			// A RemoteException from a dead or failing client is printed and dropped.
			exception.printStackTrace();
		}
	}
}
