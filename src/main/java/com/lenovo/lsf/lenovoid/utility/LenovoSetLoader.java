package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the feature switches from the host app's asset "lenovoid_set.json" (a JSON object with
 * the LenovoSetBean field names); null when the app has no such asset.
 */
public final class LenovoSetLoader {

	public static LenovoSetBean load(Context context) {
		try {
			InputStream in = context.getAssets().open("lenovoid_set.json");
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Stops when read returns -1 at the end of the asset.
			for (int n; (n = in.read(buffer)) > 0;)
				text.write(buffer, 0, n);
			in.close();
			JSONObject json = new JSONObject(text.toString("UTF-8"));
			LenovoSetBean bean = new LenovoSetBean();
			// A missing key keeps the bean's default value.
			bean.is_contect_apk = json.optBoolean("is_contect_apk", bean.is_contect_apk);
			bean.show_oversea_style = json.optBoolean("show_oversea_style", bean.show_oversea_style);
			bean.login_coo_phone = json.optBoolean("login_coo_phone", bean.login_coo_phone);
			bean.login_coo_mail = json.optBoolean("login_coo_mail", bean.login_coo_mail);
			bean.show_uki = json.optBoolean("show_uki", bean.show_uki);
			return bean;
		} catch (Exception e) {
			return null;
		}
	}
}
