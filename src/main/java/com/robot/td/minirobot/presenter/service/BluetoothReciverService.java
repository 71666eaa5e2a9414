/*
 * Finds the robot over Bluetooth LE, connects through GATT, and turns its notification packets
 * into robot state on the application object, using one shared instance tied to the first Activity
 * passed in. start registers a receiver for adapter on/off changes, then either enables the
 * adapter, reports an existing link, or scans. Scan results are posted to the UI thread and
 * filtered in onDeviceFound, which calls connect; service discovery then turns on notifications
 * for the read characteristic and keeps the write characteristic for sendData. The first
 * notification marks the link live, sends a handshake and starts a watchdog thread, which records
 * the session and rescans once packets stop. scanAllowed, set by start and cleared by stop,
 * decides whether losing the adapter or the link leads back to scanning with listener updates.
 */
package com.robot.td.minirobot.presenter.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.UUID;

/**
 * 通过蓝牙管理类来实现和硬件的连接.
 */
public class BluetoothReciverService {

    /**
     * Created once by getInstance; the Activity given then is kept for system services and
     * receiver registration, and Activities passed in later calls are ignored.
     */
    private static BluetoothReciverService instance;
    private Activity activity;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set when onDeviceFound starts a connection; while it is non-null, the RSSI threshold no
     * longer gates connecting. Cleared by start and disconnect.
     */
    private BluetoothDevice targetDevice = null;
    private BluetoothGatt gatt;
    private LeScanCallback leScanCallback = null;
    private ScanCallback scanCallback = null;
    /**
     * True between start and stop; it gates tryStartScan and re-enabling the adapter when it turns
     * off, and it chooses which branch retryScan takes.
     */
    private boolean scanAllowed = true;

    public boolean connected = false;// 是否连接
    private boolean connecting = false;// 是否连接中
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Cleared by every startScan, so each scan makes at most one connect call.
     */
    private boolean connectRequested = false;// 是否请求连接

    private BLEStateListener stateListener;
    private BLEDataListener dataListener;
    /**
     * Set by every notification and cleared by the watchdog thread every 500 ms.
     */
    private boolean dataReceived;
    /**
     * Null means the next notification is treated as the first of a connection. It is reset to
     * null only in onServicesDiscovered, so a finished watchdog is not replaced until services are
     * discovered again.
     */
    private Thread disconnectThread;
    /**
     * Set on the first notification and cleared by sendHandshake, so the handshake goes out with
     * the first status frame.
     */
    private boolean needHandshake;
    /**
     * Start time in ms and packet count of the current packet-rate window; see
     * onCharacteristicChanged.
     */
    private long packetWindowStart;
    private int packetCount;
    /**
     * Set by disconnect and cleared when GATT reports STATE_CONNECTED; while it is set, the
     * watchdog does not call retryScan.
     */
    private boolean userDisconnected = false;
    private BluetoothStateReciver stateReceiver;

    /**
     * Besides storing the flag, updates the shared connection indicator; on disconnect it also
     * sets the shown power level to 0.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        if (this.connected) {
            MyApplication.getInstance().getBleImageView().showConnected();
        } else {
            MyApplication.getInstance().getBleImageView().showDisconnected();
            MyApplication.getInstance().updatePowerLevel(0);
        }
    }

    private BluetoothReciverService() {this(null);}

    public static BluetoothReciverService getInstance(Activity activity) {
        if (instance == null) {
            synchronized (BluetoothReciverService.class) {
                if (instance == null) {
                    instance = new BluetoothReciverService(activity);
                }
            }
        }
        return instance;
    }

    private BluetoothReciverService(final Activity activity) {
        this.activity = activity;
        stateReceiver = new BluetoothStateReciver();
        BluetoothManager bluetoothManager = (BluetoothManager) this.activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            this.bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // Exactly one of scanCallback and leScanCallback is set here; startScan and stopScan
        // branch on the same test, so they always use the same callback. Without an adapter,
        // start reports the phone as unsupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // Scan callbacks arrive off the main thread, so onDeviceFound and the listener
                    // calls it makes run on the UI thread.
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceFound(result.getDevice(), result.getRssi());
                        }
                    });
                }
            };
        } else {
            leScanCallback = new LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceFound(device, rssi);
                        }
                    });
                }
            };
        }
    }

    /**
     * 监听蓝牙广播
     */
    class BluetoothStateReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only adapter state changes are handled, though start also registers for discovery
            // broadcasts. When the adapter turns off while scanning is allowed, the listener is
            // told and the adapter is switched back on; the STATE_ON broadcast that follows
            // restarts scanning through tryStartScan.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.log("开关关闭");
                        if (scanAllowed) {
                            if (stateListener != null)
                                stateListener.onBluetoothOff();
                            bluetoothAdapter.enable();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtils.log("开关打开");
                        tryStartScan();
                        break;
                }
            }
        }
    }

    /**
     * Must be paired with stop, which unregisters the receiver registered here. Clears
     * targetDevice, so the first connection again needs the RSSI threshold. If the adapter is off
     * it is only enabled here, and scanning begins when the STATE_ON broadcast arrives.
     */
    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(stateReceiver, filter);
        //开始扫描一次
        scanAllowed = true;
        targetDevice = null;
        if (bluetoothAdapter == null || !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (stateListener != null)
                stateListener.onUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                //硬件关闭了
                bluetoothAdapter.enable();
            } else {
                // An existing link or a pending connection is reported instead of rescanning, so
                // calling start again keeps the current connection.
                if (connected && stateListener != null) {
                    stateListener.onConnected(gatt.getDevice().getName());
                } else {
                    if (connecting && stateListener != null) {
                        stateListener.onConnecting();
                    } else {
                        tryStartScan();
                    }
                }
            }
        }
    }

    /**
     * After this, an adapter turning off is no longer switched back on, and retryScan rescans
     * without listener updates.
     */
    public void stop() {
        stopScan();
        scanAllowed = false;
        activity.unregisterReceiver(stateReceiver);
    }

    /**
     * Used both on user request and by retryScan: clears the link, sets userDisconnected so the
     * closed link's watchdog skips its retry, forgets the target so the RSSI threshold applies
     * again, and rescans.
     */
    public void disconnect() {
        setConnected(false);
        this.writeCharacteristic = null;
        userDisconnected = true;
        stopConnect();
        targetDevice = null;
        scanAllowed = true;
        tryStartScan();
    }

    /**
     * Closes the link and restarts scanning directly; unlike tryStartScan it ignores scanAllowed,
     * sends no onScanning, and leaves connected and targetDevice as they are.
     */
    public void reset() {
        stopConnect();
        stopScan();
        startScan();
    }

    private void tryStartScan() {
        if (scanAllowed) {
            startScan();
            if (stateListener != null)
                stateListener.onScanning();
        }
    }

    /**
     * Clearing connectRequested lets onDeviceFound connect again. Assumes the adapter exists and
     * is on, and uses the same callback branch as stopScan.
     */
    private void startScan() {
        LogUtils.log("开始扫描");
        connectRequested = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && scanCallback != null) {
            bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    private void onDeviceFound(BluetoothDevice dev, int rssi) {
        LogUtils.log("扫描到的设备：" + dev.getName() + ":" + rssi);
        String name = dev.getName();
        // Only devices whose advertised name starts with "Nordic" are considered; unnamed devices
        // are dropped.
        if (name == null || !name.startsWith("Nordic")) {
            return;
        }
        if (stateListener != null)
            stateListener.onDeviceScanned(name, rssi);
        // Connects once per scan: either the first matching result whose RSSI is above the stored
        // BLE_SCAN_RANGE (default -42 dBm), or any matching result once targetDevice is set. With
        // the default, a device at -40 connects, while one at -50 is only reported.
        if (!connectRequested && (targetDevice != null || rssi > SpUtils.getInt("BLE_SCAN_RANGE", -42))) {
            connect(dev);
            targetDevice = dev;
            connectRequested = true;
        }
    }

    private void stopScan() {
        if (bluetoothAdapter != null) {
            LogUtils.log("停止扫描");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && scanCallback != null) {
                // The scanner is gone while Bluetooth is off, and so is its scan.
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(scanCallback);
                }
            } else {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    // 连接系统蓝牙Gatt服务器
    public void connect(BluetoothDevice device) {
        // Scanning stops first because the link is set up from here. connectGatt is given
        // autoConnect true, so Android connects whenever the device becomes available; connecting
        // stays true until the first notification arrives.
        stopScan();
        gatt = device.connectGatt(activity, true, gattCallback);
        if (stateListener != null) {
            stateListener.onConnecting();
        }
        connecting = true;
        LogUtils.log("开始连接");
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // 系统Gatt服务器回调函数，设备连接状态改变时
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.log("----------状态改变");
            // Only a successful connection is acted on; a disconnect is left to the data watchdog,
            // which notices that notifications have stopped.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 去发现Gatt服务
                gatt.discoverServices();
                userDisconnected = false;
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.log("系统知道设备断开了");
            }

        }

        //Gatt 服务发现的回调函数
        @SuppressLint("NewApi")
        @Override

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Looks for one service by UUID and, inside it, the notify (read) and write
                // characteristics; without the first no data arrives, and without the second
                // sendData does nothing.
                for (BluetoothGattService gattService : BluetoothReciverService.this.gatt.getServices()) {
                    LogUtils.log(gattService.getUuid().toString() + "++++");
                    if (gattService.getUuid().toString().equals("6e400001-b5a3-f393-e0a9-e50e24dcca9e")) {
                        for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                            LogUtils.log(characteristic.getUuid().toString() + "---");
                            //读通道
                            UUID uuid = characteristic.getUuid();
                            if (uuid.toString().equals(
                                    "6e400003-b5a3-f393-e0a9-e50e24dcca9e")) {
                                setNotification(characteristic, true);
                                // Makes the next notification count as the first of this
                                // connection.
                                disconnectThread = null;
                                LogUtils.log("获取读特征成功");
                            }
                            //写通道
                            else if (uuid.toString().equals("6e400002-b5a3-f393-e0a9-e50e24dcca9e")) {
                                writeCharacteristic = characteristic;
                                LogUtils.log("获取写特征成功");
                            }

                        }
                    }
                }
            }
        }

        //Gatt 服务接收数据的回调函数
        @SuppressLint("NewApi")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Runs on a Bluetooth binder thread, not the UI thread, which is why the data listener
            // is posted.
            super.onCharacteristicChanged(gatt, characteristic);
            final MyApplication app = MyApplication.getInstance();

            dataReceived = true;
            // First notification of a connection: mark the link live, stamp the start time used
            // for the connection record, and start the watchdog.
            if (disconnectThread == null) {
                //第一次收到数据
                needHandshake = true;
                SpUtils.commitLong("connectStartTime", System.currentTimeMillis());
                if (stateListener != null)
                    stateListener.onConnected(BluetoothReciverService.this.gatt.getDevice().getName());
                connecting = false;
                setConnected(true);
                LogUtils.log("创建了线程--");
                // 每500毫秒检查一次是否还有数据到达，没有则视为断开
                disconnectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass clears the flag and sleeps 500 ms; if no notification sets it
                        // again in that time, the loop ends. A silence of roughly 500 to 1000 ms
                        // therefore ends the connection.
                        while (dataReceived) {
                            dataReceived = false;
                            SystemClock.sleep(500);
                        }
                        LogUtils.log("断了--");
                        // Saves the session from the stored start time and device ID until now,
                        // then clears both preferences so CHMonitorAppKillService does not record
                        // it again.
                        DeviceConnectBean deviceConnectBean = new DeviceConnectBean();
                        deviceConnectBean.setDeviceID(SpUtils.getString("deviceID"));
                        deviceConnectBean.setStartConnectTime(SpUtils.getLong("connectStartTime"));
                        deviceConnectBean.setEndConnectTime(System.currentTimeMillis());
                        DBUtils3_0.insertDeviceConnect(deviceConnectBean);
                        SpUtils.commitString("deviceID", "");
                        SpUtils.commitLong("connectStartTime", 0L);
                        // Skipped after a user disconnect, since disconnect already rescans.
                        if (!userDisconnected)
                            retryScan();
                    }
                });
                disconnectThread.start();
            }
            //包率
            long currentTime = System.currentTimeMillis();
            // packetsPerSecond is the number of packets counted in the previous window of just over one
            // second. For example, 20 packets between t=0 and t=1000 ms followed by one at 1001 ms
            // stores 20 and starts the next count at 1.
            if (currentTime - packetWindowStart > 1000) {
                app.packetsPerSecond = packetCount;
                packetCount = 1;
                packetWindowStart = currentTime;
            } else {
                packetCount++;
            }
            final byte[] value = characteristic.getValue();
            // Frames of 10 or 11 bytes are status frames, 13 bytes carry the device ID, and other
            // lengths are ignored. An 11-byte frame sets modelType 1, carries the light level at
            // index 3 and shifts the later fields by one: battery comes from bytes 3 and 4 of a
            // 10-byte frame but from bytes 4 and 5 of an 11-byte frame.
            if (value.length == 10 || value.length == 11) {
                if (needHandshake) {
                    sendHandshake();
                }
                if (value.length == 11) {
                    app.proSuite = true;
                    app.modelType = 1;
                    app.lightLevel = CalculateUtils.byteToInt(value[3]);
                    // currentFrame becomes proFrame only when its length is not 14, so a 14-byte
                    // frame already in use is kept.
                    if (app.currentFrame.length != 14)
                        app.currentFrame = app.proFrame;
                } else {
                    app.modelType = 0;
                    app.proSuite = false;
                    // Likewise, eduFrame replaces currentFrame only when its length is not 13.
                    if (app.currentFrame.length != 13)
                        app.currentFrame = app.eduFrame;
                }
                app.setBatteryLevel(CalculateUtils.bytesToInt(value[app.modelType + 3], value[app.modelType + 4]));
                app.actionCount = CalculateUtils.byteToInt(value[app.modelType + 5]);
                app.headAngle = CalculateUtils.byteToInt(value[app.modelType + 6]);
                app.armAngle = CalculateUtils.byteToInt(value[app.modelType + 7]);
                // The listener receives the characteristic's byte array read above, on the UI
                // thread.
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataListener != null)
                            dataListener.onData(value);
                    }
                });
            }
            //获取deviceID
            else if (value.length == 13) {
                // Bytes 3 to 10 are joined as eight parts with dashes; the stored ID goes into the
                // connection record the watchdog writes.
                String deviceID = CalculateUtils.byteToString(value[3]) + "-"
                        + CalculateUtils.byteToString(value[4]) + "-"
                        + CalculateUtils.byteToString(value[5]) + "-"
                        + CalculateUtils.byteToString(value[6]) + "-"
                        + CalculateUtils.byteToString(value[7]) + "-"
                        + CalculateUtils.byteToString(value[8]) + "-"
                        + CalculateUtils.byteToString(value[9]) + "-"
                        + CalculateUtils.byteToString(value[10]);
                SpUtils.commitString("deviceID", deviceID);
                LogUtils.log("----------DeviceID:" + deviceID);
            }
        }


    };

    /**
     * A fixed six-byte message sent through sendData, so it is dropped if the write characteristic
     * is not yet known.
     */
    private void sendHandshake() {
        sendData(new byte[]{-1, -2, 1, 4, -3, -4});
        needHandshake = false;
    }


    /**
     * Called from the watchdog thread after data stops. While started, it goes through disconnect,
     * which also notifies the listener; after stop, it clears the link and restarts scanning
     * without listener calls and keeps targetDevice, so the next matching device connects without
     * the RSSI check.
     */
    private void retryScan() {
        if (scanAllowed) {
            disconnect();
        } else {
            setConnected(false);
            this.writeCharacteristic = null;
            stopConnect();
            startScan();
            LogUtils.log("没有界面");
        }
        LogUtils.log("尝试扫描");
    }

    // 设置通知Characteristic变化时
    @SuppressLint("NewApi")
    private void setNotification(BluetoothGattCharacteristic characteristic,
                                 boolean enabled) {
        // Turns on notifications locally, then writes the enable value to each descriptor of the
        // characteristic so the device starts sending.
        gatt.setCharacteristicNotification(characteristic, enabled);
        for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
            if (enabled) {
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                dp.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            gatt.writeDescriptor(dp);
        }
    }

    // 断开连接
    public synchronized void stopConnect() {
        LogUtils.log("stopConnect");
        // close releases the GATT client, and nulling the field makes repeat calls do nothing.
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    public synchronized void sendData(byte[] data) {
        // Does nothing until the write characteristic has been found on a live connection. Locked
        // with stopConnect, so the link is not closed while a write is under way.
        BluetoothGattCharacteristic writeCharacteristic = this.writeCharacteristic;
        // Copied to a local so the null check and the write use the same reference.
        if (writeCharacteristic == null || gatt == null)
            return;
        // Android系统发送数据
        if (data == null) {
            // A null argument sends the application's current frame, which onCharacteristicChanged
            // keeps matched to the model.
            data = MyApplication.getInstance().currentFrame;
        }
        writeCharacteristic.setValue(data);
        this.gatt.writeCharacteristic(writeCharacteristic);


    }

    /**
     * Only one listener of each kind is kept; a new call replaces the old one, and null is allowed
     * because every call site checks for it.
     */
    public void setStateListener(BLEStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDataListener(BLEDataListener dataListener) {
        this.dataListener = dataListener;
    }


    /**
     * Receives each 10- or 11-byte status frame on the UI thread.
     */
    public interface BLEDataListener {
        void onData(byte[] data);
    }

    /**
     * Progress events raised by start, the adapter receiver, scanning, connect and the first
     * notification.
     */
    public interface BLEStateListener {

        void onUnsupported();// 不支持

        void onBluetoothOff();// 蓝牙关了

        void onScanning();// 正在扫描

        void onDeviceScanned(String name, int rssi);// 设备被扫描

        void onConnecting();// 提交连接请求

        void onConnected(String name);// 连接上
    }

}
