/*
 * Receives a captcha dialog's cancel, or its load token with the typed code.
 */
package com.lenovo.lsf.lenovoid.utility;

public interface CaptchaCallback {

    public void onCancel();

    public void onConfirm(String token, String captchaCode);
}
