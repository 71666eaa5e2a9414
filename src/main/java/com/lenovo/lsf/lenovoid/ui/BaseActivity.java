package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetLoader;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Base of the SDK's screens: resources looked up by name in the host app (ids as named, strings
 * and drawables with the "com_lenovo_lsf_" prefix) and the feature switches. onCreate sets no
 * content, so screens can still request window features after it.
 */
public class BaseActivity extends Activity {
	/**
	 * The feature switches, never null.
	 */
	protected LenovoSetBean loginConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to default switches, so subclasses can read loginConfig without a null check.
		LenovoSetBean bean = LenovoSetLoader.load(this);
		loginConfig = bean != null ? bean : new LenovoSetBean();
	}

	protected int getViewId(String name) {
		// Looks up an id resource in the host app by its name, which is used exactly as given.
		return ResourceProxy.getIdentifier(this, "id", name);
	}

	protected int getStringId(String name) {
		return ResourceProxy.getIdentifier(this, "string", name);
	}

	int getDrawableId(String name) {
		return ResourceProxy.getIdentifier(this, "drawable", name);
	}

	public void showMessage(int stringId) {
		// Shown briefly, from a string resource id such as one from getStringId.
		Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
	}

	void showError(int stringId) {
		// Error text goes through MessageUtils, unlike the plain toast of showMessage.
		MessageUtils.showErrorMessageById(this, stringId);
	}
}
