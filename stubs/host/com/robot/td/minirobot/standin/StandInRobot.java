package com.robot.td.minirobot.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.robot.td.minirobot.presenter.service.BluetoothReciverService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A stand-in for the robot kit's Bluetooth LE board (Nordic UART Service), built on Robolectric's
 * Bluetooth shadows, for tests and the start on the JVM.
 * <p>
 * While on it advertises as {@code name} ("Nordic_UART") with {@code rssi} (-30, above the app's
 * -42 threshold); once the app connects and enables notifications it sends the device-id frame
 * (13 bytes) and then a status frame every 50 ms: 10 bytes for the edu suite, 11 for the pro suite
 * (light level at [3], the rest one byte later). Battery is big-endian at [3..4] (edu) or [4..5]
 * (pro), then action count, head angle, arm angle. Frames start FF FE and end FD FC; byte [2] is 01
 * (status) or 02 (device id), a guess: the app checks none of them. Every characteristic write of
 * the app is recorded. A robot that is off neither advertises nor answers a connect.
 * <p>
 * The app's link watchdog and control-frame sender pace themselves with SystemClock.sleep, which
 * returns at once under Robolectric; a test that keeps a link open runs with
 * {@code @Config(shadows = StandInRobot.RealSleep.class)} so those loops sleep for real.
 */
public class StandInRobot {

    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public volatile String name = "Nordic_UART";
    public volatile int rssi = -30;
    /** Pro suite (11-byte status) or edu suite (10-byte status). */
    public volatile boolean pro;
    public volatile int battery = 400;
    public volatile int lightLevel = 3;
    public volatile int actionCount = 0;
    public volatile int headAngle = 90;
    public volatile int armAngle = 45;
    public final byte[] deviceId = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};

    private final List<byte[]> written = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic tx;
    private volatile boolean notifying;
    private volatile boolean advertPending;
    private volatile boolean on;
    private Thread radio;

    /**
     * Also clears the app's link singleton, which outlives a Robolectric test and would keep the
     * radio of an earlier one.
     */
    public StandInRobot(Context context, boolean pro) {
        this.pro = pro;
        try {
            Field instance = BluetoothReciverService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
    }

    /** Starts advertising, and streaming once connected. */
    public StandInRobot powerOn() {
        on = true;
        radio = new Thread(this::run, "stand-in robot");
        radio.start();
        return this;
    }

    /**
     * Goes silent: no more frames or adverts. If the app had a link, waits (up to 5 s) until the
     * app has noticed the silence and closed it.
     */
    public void powerOff() {
        on = false;
        try {
            if (radio != null) {
                radio.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        BluetoothGatt g = gatt;
        if (g != null) {
            long end = System.currentTimeMillis() + 5000;
            while (!shadowOf(g).isClosed() && System.currentTimeMillis() < end) {
                sleepReal(10);
            }
        }
    }

    /** True while the app holds an open link with notifications on. */
    public boolean isLinked() {
        BluetoothGatt g = gatt;
        return g != null && notifying && !shadowOf(g).isClosed();
    }

    /** The app's current GATT client of this robot, or null. */
    public BluetoothGatt gatt() {
        return gatt;
    }

    /** Every value the app wrote to the RX characteristic, in order. */
    public List<byte[]> written() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    /** True once the app has written exactly these bytes. */
    public boolean received(byte[] bytes) {
        for (byte[] w : written()) {
            if (Arrays.equals(w, bytes)) {
                return true;
            }
        }
        return false;
    }

    /** Sends one frame to the app now, from the calling thread. */
    public void notify(byte[] frame) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = tx;
        if (g == null || c == null) {
            return;
        }
        synchronized (c) {
            c.setValue(frame);
            wire(g).appCallback.onCharacteristicChanged(g, c);
        }
    }

    /** The status frame of the current values. */
    public byte[] statusFrame() {
        int mt = pro ? 1 : 0;
        byte[] f = new byte[10 + mt];
        f[0] = -1;
        f[1] = -2;
        f[2] = 1;
        f[3] = (byte) lightLevel;
        f[mt + 3] = (byte) (battery >> 8);
        f[mt + 4] = (byte) battery;
        f[mt + 5] = (byte) actionCount;
        f[mt + 6] = (byte) headAngle;
        f[mt + 7] = (byte) armAngle;
        f[mt + 8] = -3;
        f[mt + 9] = -4;
        return f;
    }

    /** The 13-byte device-id frame. */
    public byte[] idFrame() {
        byte[] f = new byte[13];
        f[0] = -1;
        f[1] = -2;
        f[2] = 2;
        System.arraycopy(deviceId, 0, f, 3, 8);
        f[11] = -3;
        f[12] = -4;
        return f;
    }

    /**
     * Runs the main looper and waits (real time) until the condition holds or 5 s pass; for tests
     * on the main thread.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            sleepReal(10);
        }
        return true;
    }

    private void run() {
        boolean idSent = false;
        while (on) {
            if (isLinked()) {
                if (!idSent) {
                    notify(idFrame());
                    idSent = true;
                }
                notify(statusFrame());
            } else {
                idSent = false;
                BluetoothGatt g = gatt;
                if ((g == null || shadowOf(g).isClosed()) && !advertPending) {
                    advertPending = true;
                    main.post(this::advertise);
                }
            }
            sleepReal(50);
        }
    }

    private void advertise() {
        advertPending = false;
        if (!on) {
            return;
        }
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
        try {
            for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                cb.onScanResult(1, result);
            }
        } catch (ConcurrentModificationException e) {
            // the app started or stopped a scan meanwhile; the next advert reaches it
        }
    }

    private void onConnectGatt(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        sg.setGattCallback(new Wire(sg.getGattCallback()));
        if (!on) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(TX_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        notifying = false;
        tx = notify;
        gatt = g;
        // Answers after connectGatt has returned, as a radio would.
        main.post(() -> sg.notifyConnection(device.getAddress()));
    }

    private static Wire wire(BluetoothGatt g) {
        return (Wire) shadowOf(g).getGattCallback();
    }

    private static void sleepReal(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Passes the radio's events to the app's callback and records what the app writes. */
    private class Wire extends BluetoothGattCallback {
        final BluetoothGattCallback appCallback;

        Wire(BluetoothGattCallback appCallback) {
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic().getUuid().equals(TX_NOTIFY) && g == gatt) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            appCallback.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            synchronized (written) {
                written.add(c.getValue().clone());
            }
            appCallback.onCharacteristicWrite(g, c, status);
        }
    }

    /**
     * Robolectric's SystemClock.sleep only moves the fake clock; with this shadow, threads other
     * than the main one really sleep, so the app's watchdog waits for the robot's frames.
     */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(ms);
            } else {
                sleepReal(ms);
            }
        }
    }
}
