package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.util.Log;

public final class ResourceProxy {
    /**
     * Resolves a resource in the host package. Every type except "id" gets the "com_lenovo_lsf_"
     * prefix, e.g. ("string", "ok") looks up com_lenovo_lsf_ok.
     */
    public static int getIdentifier(Context context, String type, String name) {
        if (context == null) {
            Log.e("ResourceProxy", " getIdentifier : context is null");
            // -1 signals a missing context; Resources.getIdentifier returns 0 for a missing resource.
            return -1;
        }
        if (!"id".equals(type)) {
            name = "com_lenovo_lsf_" + name;
        }
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    /**
     * Same lookup as getIdentifier but uses the name exactly as given.
     */
    public static int getIdentifierRaw(Context context, String type, String name) {
        if (context == null) {
            return -1;
        }
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }
}
