/*
 * Process-wide holder of the last error code and message, reached through getInstance. setError
 * stores a pair the caller supplies, while setErrorCodeAndResolve and resolveErrorMessage map an
 * error code to a string resource and store both. Each setter updates the code and the message
 * under one lock. Reading them takes two separate calls, so another set can happen in between.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.res.Resources;

public final class ErrorManager {

    private String errorCode;
    private String errorMessage;
    private static ErrorManager instance;

    /**
     * Created on the first call; the class lock keeps two threads from building two instances.
     */
    public static synchronized ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    public synchronized void setError(String errorCode, String errorMessage) {
        Logger.log("ErrorManager", "Error code = " + errorCode + ";Error message = "
                + errorMessage);
        // A null code or message is logged but not stored, so the previous pair stays in place.
        if (errorCode != null && errorMessage != null) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public synchronized String getErrorCode() {
        return errorCode;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    public synchronized void setErrorCodeAndResolve(String errorCode, Context context) {
        int id;
        String packageName;
        Resources resources;
        // If the context cannot supply its package or resources, nothing is changed.
        try {
            packageName = context.getPackageName();
            resources = context.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The code is stored before the lookup, so it is kept whatever message results.
        this.errorCode = errorCode;
        // Codes are compared case-insensitively. 100, 103 and 135 share one message, and any
        // unlisted code, such as "500", gets the same string as 200.
        if (errorCode.equalsIgnoreCase("-1")) {
            // Most names are looked up in the app's own package with Resources.getIdentifier,
            // while 204, 999 and 120 go through ResourceProxy with shorter names.
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error1",
                    "string", packageName);
        } else if (errorCode.equalsIgnoreCase("101")) {
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error4",
                    "string", packageName);
        } else if (errorCode.equalsIgnoreCase("100")
                || errorCode.equalsIgnoreCase("103")
                || errorCode.equalsIgnoreCase("135")) {
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error3",
                    "string", packageName);
        } else if (errorCode.equalsIgnoreCase("105")) {
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error5",
                    "string", packageName);
        } else if (errorCode.equalsIgnoreCase("111")) {
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error6",
                    "string", packageName);
        } else if (errorCode.equalsIgnoreCase("151")) {
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error7",
                    "string", packageName);
        } else if (errorCode.equalsIgnoreCase("200")) {
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error8",
                    "string", packageName);
        } else if (errorCode.equalsIgnoreCase("202")) {
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error2",
                    "string", packageName);
        } else if (errorCode.equalsIgnoreCase("204")) {
            id = ResourceProxy.getIdentifier(context, "string",
                    "psauthen_error10");
        } else if (errorCode.equalsIgnoreCase("999")) {
            id = ResourceProxy.getIdentifier(context, "string",
                    "psauthen_text20");
        } else if (errorCode.equalsIgnoreCase("120")) {
            id = ResourceProxy.getIdentifier(context, "string", "tgt_error");
        } else {
            id = resources.getIdentifier("com_lenovo_lsf_psauthen_error8",
                    "string", packageName);
        }
        // An id of -1 gives the fixed text "unknown error"; any other id is read as a string.
        if (id != -1) {
            errorMessage = resources.getString(id);
        } else {
            errorMessage = "unknown error";
        }
    }

    /**
     * Unlike setErrorCodeAndResolve, every name goes through ResourceProxy, codes 121, 195, 903
     * and 1002 get their own messages, and the message is returned. errorCode must not be null,
     * and an id that names no string makes getString throw before anything is stored.
     */
    public synchronized String resolveErrorMessage(Context context, String errorCode) {
        int stringId;
        Resources resources = context.getResources();
        if (errorCode.equalsIgnoreCase("-1")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error1");
        } else if (errorCode.equalsIgnoreCase("101")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error4");
        } else if (errorCode.equalsIgnoreCase("100")
                || errorCode.equalsIgnoreCase("103")
                || errorCode.equalsIgnoreCase("135")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error3");
        } else if (errorCode.equalsIgnoreCase("105")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error5");
        } else if (errorCode.equalsIgnoreCase("111")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error6");
        } else if (errorCode.equalsIgnoreCase("151")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error7");
        } else if (errorCode.equalsIgnoreCase("200")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error8");
        } else if (errorCode.equalsIgnoreCase("202")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error2");
        } else if (errorCode.equalsIgnoreCase("204")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error10");
        } else if (errorCode.equalsIgnoreCase("999")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_text20");
        } else if (errorCode.equalsIgnoreCase("120")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "tgt_error");
        } else if (errorCode.equalsIgnoreCase("121")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "lenovouser_login_error13");
        } else if (errorCode.equalsIgnoreCase("195")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error9");
        } else if (errorCode.equalsIgnoreCase("903")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "avatartoo_often");
        } else if (errorCode.equalsIgnoreCase("1002")) {
            stringId = ResourceProxy.getIdentifier(context, "string", "alias_used");
        }else {
            // Unlisted codes fall back to the same string as 200.
            stringId = ResourceProxy.getIdentifier(context, "string", "psauthen_error8");
        }
        String errorMsg = resources.getString(stringId);
        errorMessage = errorMsg;
        this.errorCode = errorCode;
        return errorMsg;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ErrorManager() {
    }
}
