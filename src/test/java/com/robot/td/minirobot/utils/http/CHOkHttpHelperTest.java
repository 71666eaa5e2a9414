/*
 * Robolectric tests that call CHOkHttpHelper's get against a local HTTP server on 127.0.0.1. They
 * check the query the request carries, the body or exception handed to the callback, and that the
 * callback runs on the main looper. The get helper blocks the test thread until a callback has
 * stored its result.
 */
package com.robot.td.minirobot.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.robot.td.minirobot.host.WebServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CHOkHttpHelperTest {
    private final WebServiceStandIn service = new WebServiceStandIn();
    private Object result;
    private boolean onMainThread;

    public CHOkHttpHelperTest() throws IOException {
    }

    @After
    public void tearDown() {
        service.close();
    }

    private void get(String path, String appName) throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        params.put("appname", appName);
        CHOkHttpHelper.getInstance().get(service.url(path), params, new CHBaseCallback() {
            @Override
            public void onSuccess(String body) {
                done(body);
            }

            @Override
            public void onFailure(IOException e) {
                done(e);
            }
        });
        // Waits at most 30 seconds. Each pass idles the main looper so that a callback posted
        // there can run, and the loop stops once done has set result. If no callback fires, result
        // stays null and the test's assertions fail.
        for (long end = System.currentTimeMillis() + 30000; result == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void done(Object value) {
        result = value;
        // Taken inside the callback, so both tests can assert that success and failure alike
        // arrive on the main thread.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void getSendsTheParametersInTheQueryAndHandsTheBodyOnOnTheMainThread() throws Exception {
        service.setVersion("Test App", "2.0");
        get(WebServiceStandIn.VERSION, "Test App");
        // The space in "Test App" must reach the server percent-encoded as %20. The server records
        // each request as its path plus query.
        assertEquals("/version?appname=Test%20App", service.getRequests().get(0));
        assertEquals("{\"rows\":[{\"Version\":\"2.0\"}]}", result);
        assertTrue(onMainThread);
    }

    @Test
    public void aTimeoutReachesOnFailureAsTheSocketTimeoutException() throws Exception {
        service.setVersion("Test App", "2.0");
        // The test expects a 20-second server delay to outlast the helper's read timeout, so the
        // failure arrives before the 30-second wait in get runs out.
        service.setDelayMillis(20000);
        get(WebServiceStandIn.VERSION, null);
        // The message shows the actual result when it is not a SocketTimeoutException.
        assertTrue(String.valueOf(result), result instanceof SocketTimeoutException);
        assertTrue(onMainThread);
    }
}
