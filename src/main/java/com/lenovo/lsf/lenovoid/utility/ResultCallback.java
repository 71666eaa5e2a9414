/*
 * Receives the outcome of an operation: success, failure or cancellation.
 */
package com.lenovo.lsf.lenovoid.utility;

public interface ResultCallback {
    void onSuccess();

    void onFailure();

    void onCancel();
}
