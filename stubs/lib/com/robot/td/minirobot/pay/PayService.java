// Stand-in for the payment (billing) service that the video-course order screen pays through; the
// first commit names no payment library. It answers every order unpaid unless a test's own call
// to setPaid marked that order paid.
package com.robot.td.minirobot.pay;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PayService {
    public interface PayCallback {
        void onResult(boolean paid);
    }

    private static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    private PayService() {
    }

    /** Pays the order and answers at once whether it is paid. */
    public static void pay(String orderId, PayCallback callback) {
        callback.onResult(paidOrders.contains(orderId));
    }

    /** For tests only: from now on the service answers this order paid. */
    public static void setPaid(String orderId) {
        paidOrders.add(orderId);
    }
}
