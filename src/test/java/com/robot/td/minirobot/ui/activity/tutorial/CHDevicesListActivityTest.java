/*
 * Before each test, opens CHDevicesListActivity with a "url" extra pointing at a local server that
 * lists two devices, and records the storage permission request it makes on start. Granting the
 * request makes the ListView fragment in bgFrameLayout fetch and show both names. Denying it shows
 * a toast, and the server gets no request.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.host.WebServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The device list at the given url, once storage may be used. */
@RunWith(RobolectricTestRunner.class)
public class CHDevicesListActivityTest {
    private final WebServiceStandIn service = new WebServiceStandIn();
    private CHDevicesListActivity screen;
    /**
     * Its requestCode and permissions are passed back unchanged, so the answer matches the request
     * the activity made.
     */
    private ShadowActivity.PermissionsRequest request;

    public CHDevicesListActivityTest() throws Exception {
    }

    @Before
    public void open() {
        service.setDevices("Robot A", "Robot B");
        screen = Robolectric.buildActivity(CHDevicesListActivity.class, new Intent()
                .putExtra("url", service.url(WebServiceStandIn.DEVICES))).setup().get();
        request = shadowOf(screen).getLastRequestedPermission();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", request.requestedPermissions[0]);
    }

    @After
    public void stop() {
        service.close();
    }

    @Test
    public void theListLoadsAfterTheGrant() throws Exception {
        // No request before the grant shows that the fetch waits for the permission answer.
        assertTrue(service.getRequests().isEmpty());
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The fragment's root view is itself the ListView, so getView() is cast directly.
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.bgFrameLayout).getView();
        // The list fills asynchronously; a count of 2 means both served names have arrived.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Robot A", list.getItemAtPosition(0));
    }

    @Test
    public void aDenialIsToldAndNothingLoads() {
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // This is the toast shown on denial; the empty request list confirms that no fetch was
        // made.
        assertEquals("您拒绝了权限", ShadowToast.getTextOfLatestToast());
        assertTrue(service.getRequests().isEmpty());
    }
}
