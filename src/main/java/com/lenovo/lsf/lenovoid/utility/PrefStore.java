/*
 * Saves and reads strings in the private pay_default preferences file, with saveValue committing
 * synchronously through one editor. Only the Context constructor sets the preferences and editor,
 * and both methods need them.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefStore() {
    }

    public PrefStore(Context context) {
        this.prefs = context.getSharedPreferences("pay_default", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    public final void saveValue(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public final String getValue(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }
}
