/*
 * Checks that application start launches the monitor service, and that creating the service writes
 * a connection record from the saved device id and start time only once the running-process list
 * no longer holds the main process. After the record is written, both saved values are reset.
 */
package com.robot.td.minirobot.presenter.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** Connection records: the app starts the monitor, which stores a link the dead main process left open. */
@RunWith(RobolectricTestRunner.class)
public class CHMonitorAppKillServiceTest {

    @Test
    public void theAppStartsItAndItRecordsAnOpenLinkOnlyWhenTheMainProcessIsGone() {
        MyApplication app = MyApplication.getInstance();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CHMonitorAppKillService.class.getName(), started.getComponent().getClassName());

        SpUtils.commitLong("connectStartTime", 1000L);
        SpUtils.commitString("deviceID", "12-34");
        // The checks are relative to this count rather than to an empty table.
        int records = DBUtils3_0.getAllDeviceConnects().size();
        // Before the process list is changed, creation writes nothing.
        Robolectric.buildService(CHMonitorAppKillService.class).create();
        assertEquals(records, DBUtils3_0.getAllDeviceConnects().size());

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty list means the main process is not found, so the next creation stores the open
        // link.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        Robolectric.buildService(CHMonitorAppKillService.class).create();
        List<DeviceConnectBean> beans = DBUtils3_0.getAllDeviceConnects();
        assertEquals(records + 1, beans.size());
        assertEquals("12-34", beans.get(records).getDeviceID());
        assertEquals(1000L, beans.get(records).getStartConnectTime());
        // After the record is stored, the start time reads back as 0 and the device id as an empty
        // string.
        assertEquals(0L, SpUtils.getLong("connectStartTime"));
        assertEquals("", SpUtils.getString("deviceID"));
    }
}
