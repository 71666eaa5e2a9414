/*
 * Runs the robot Bluetooth link against a StandInRobot advertising through the shadow BLE stack.
 * Opening the dialog, either from CHBGActivity's bleFrameLayout or through
 * BluetoothConnectDialogUtils.show, starts a scan and a connection. HANDSHAKE is written first,
 * and the robot's replies are parsed into MyApplication fields while the device id and start time
 * go into SpUtils. When the robot powers off, a DeviceConnectBean is stored, both values are
 * cleared and scanning starts again. Other tests cover the second robot kind, the BLE_SCAN_RANGE
 * threshold read from "config" preferences, a phone without Bluetooth and Bluetooth being turned
 * off.
 */
package com.robot.td.minirobot.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.standin.StandInRobot;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The robot link: the header's Bluetooth icon opens the dialog, which scans, connects to the stand-in robot, parses its frames, and records a lost link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInRobot.RealSleep.class)
public class BluetoothConnectDialogUtilsTest {

    /**
     * The exact bytes the app must send first; tests check both that the robot received them and
     * that they were its first write.
     */
    private static final byte[] HANDSHAKE = {-1, -2, 1, 4, -3, -4};
    private Activity activity;
    private StandInRobot robot;
    private MyApplication app;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        app = MyApplication.getInstance();
    }

    @After
    public void tearDown() {
        // tearDown uses robot, so every test assigns it, even the ones that never power it on.
        robot.powerOff();
    }

    private TextView dialogText(int id) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return (TextView) dialog.findViewById(id);
    }

    private static int icon(ImageView view) {
        // Icons are compared by the drawable resource id the ImageView's drawable was created
        // from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectsToTheProRobotThenRecordsTheLinkAndRescansWhenItFallsSilent() {
        // With true, the app reports modelType 1, proSuite and proFrame; with false in the next
        // test, it reports 0, not pro, and eduFrame.
        robot = new StandInRobot(activity, true).powerOn();
        CHBGActivity screen = Robolectric.buildActivity(CHBGActivity.class).setup().get();
        screen.findViewById(R.id.bleFrameLayout).performClick();

        // The connection is asynchronous, so the test polls until the handshake has arrived, a
        // device id is stored and the battery icon reads power_good.
        assertTrue(StandInRobot.await(() -> robot.received(HANDSHAKE)
                && !SpUtils.getString("deviceID").isEmpty() && icon(app.getPowerImageView()) == R.drawable.power_good));
        assertArrayEquals(HANDSHAKE, robot.written().get(0));
        assertEquals(1, app.modelType);
        assertTrue(app.proSuite);
        // Battery 400 gives power_good here, while battery 300 in the next test gives power_low.
        assertEquals(400, app.batteryLevel);
        assertEquals(3, app.lightLevel);
        assertEquals(90, app.headAngle);
        assertEquals(45, app.armAngle);
        assertSame(app.proFrame, app.currentFrame);
        assertEquals("12-34-56-78-9A-BC-DE-F0", SpUtils.getString("deviceID"));
        // The start time is kept so it can be compared with the stored record after disconnection.
        long start = SpUtils.getLong("connectStartTime");
        assertTrue(start > 0);
        assertEquals(R.drawable.ble_connected, icon(app.getBleImageView()));
        assertSame(app.getBleImageView(), ((ViewGroup) screen.findViewById(R.id.bleFrameLayout)).getChildAt(0));
        assertEquals("Connected to Nordic_UART", dialogText(R.id.tv_ble_state).getText().toString());
        assertEquals("Nordic_UART  -30 dBm", dialogText(R.id.tv_ble_devices).getText().toString());

        // The row count is taken first so the check works whatever rows already exist.
        int records = DBUtils3_0.getAllDeviceConnects().size();
        // The record is already stored when powerOff returns, so the reads right after need no
        // polling.
        robot.powerOff();
        List<DeviceConnectBean> beans = DBUtils3_0.getAllDeviceConnects();
        assertEquals(records + 1, beans.size());
        DeviceConnectBean record = beans.get(records);
        assertEquals("12-34-56-78-9A-BC-DE-F0", record.getDeviceID());
        assertEquals(start, record.getStartConnectTime());
        assertTrue(record.getEndConnectTime() >= start);
        // Disconnection clears the device id to an empty string and the start time to 0.
        assertEquals("", SpUtils.getString("deviceID"));
        assertEquals(0, SpUtils.getLong("connectStartTime"));
        assertTrue(StandInRobot.await(() -> icon(app.getBleImageView()) == R.drawable.ble_disconnected
                && icon(app.getPowerImageView()) == R.drawable.power_none
                && "Looking for robots, bring one close…".equals(dialogText(R.id.tv_ble_state).getText().toString())));
        // A registered scan callback shows that scanning restarted after the link dropped.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void eduRobotFramesAreReadOneByteEarlierAndLowBatteryShows() {
        robot = new StandInRobot(activity, false);
        robot.battery = 300;
        robot.actionCount = 7;
        robot.powerOn();
        // currentFrame is preset to proFrame, so finding eduFrame later shows the app chose the
        // frame itself.
        app.currentFrame = app.proFrame;
        BluetoothConnectDialogUtils.show(activity);

        assertTrue(StandInRobot.await(() -> icon(app.getPowerImageView()) == R.drawable.power_low));
        assertEquals(0, app.modelType);
        assertFalse(app.proSuite);
        assertEquals(300, app.batteryLevel);
        assertEquals(7, app.actionCount);
        assertEquals(90, app.headAngle);
        assertEquals(45, app.armAngle);
        assertSame(app.eduFrame, app.currentFrame);
    }

    @Test
    public void aFarRobotIsListedButConnectsOnlyWithinTheScanRange() {
        robot = new StandInRobot(activity, true);
        // At -60 dBm the robot is listed, but with the range in force it is not connected, and no
        // GATT exists.
        robot.rssi = -60;
        robot.powerOn();
        BluetoothConnectDialogUtils.show(activity);

        assertTrue(StandInRobot.await(() -> dialogText(R.id.tv_ble_devices).getText().toString().equals("Nordic_UART  -60 dBm")));
        assertEquals(null, robot.gatt());
        assertEquals("Looking for robots, bring one close…", dialogText(R.id.tv_ble_state).getText().toString());

        // commit writes at once. With the range at -70, a -60 signal is strong enough, so the scan
        // already running connects without the dialog being reopened.
        activity.getSharedPreferences("config", 0).edit().putInt("BLE_SCAN_RANGE", -70).commit();
        assertTrue(StandInRobot.await(() -> robot.received(HANDSHAKE)));
    }

    @Test
    public void aPhoneWithoutBluetoothIsToldSo() {
        robot = new StandInRobot(activity, true);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothConnectDialogUtils.show(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.ble_unsupported), dialogText(R.id.tv_ble_state).getText().toString());
    }

    @Test
    public void theDialogClosesAfterBluetoothWasTurnedOff() {
        robot = new StandInRobot(activity, true);
        BluetoothConnectDialogUtils.show(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Bluetooth is made unavailable both for scanning and as an adapter before the negative
        // button is pressed; after the looper drains, the dialog is no longer showing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
