/*
 * Callback with one method, called by SmsCountdownTimer when its countdown ends.
 */
package com.lenovo.lsf.lenovoid.utility;

public interface FinishListener {
    public void onComplete();
}
