/*
 * Registers a listener that writes the status text and sensor line from MyApplication's fields
 * into two views. It also starts a sender thread at construction that calls sendData(null) in a
 * loop while running is true. Upload runs on a thread of its own and holds the sender's lock for
 * the whole transfer, then hides the upload tip on the UI thread. release ends the loop and
 * detaches the listener.
 */
package com.robot.td.minirobot.presenter;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The block editor's robot link: shows what the robot reports, keeps sending the control frame the
 * running blocks write (every 50 ms, as the control screen does), and uploads a program.
 * <p>
 * Upload framing: FF FE 03 (length high, low) FD FC, then the program's UTF-8 bytes in writes of
 * 20 bytes, 20 ms apart; the frame sending pauses meanwhile.
 */
public class WebBlockPresenter extends BasePresenter {

    private static final int CHUNK = 20;

    private final BluetoothReciverService service;
    /**
     * Held by the sender for each frame and by upload for the header and all chunks, so no frame
     * is written in the middle of a program.
     */
    private final Object sendLock = new Object();
    private volatile boolean running = true;

    public WebBlockPresenter(final Activity activity, final TextView receiveView, final TextView sensorView) {
        service = BluetoothReciverService.getInstance(activity);
        service.setDataListener(new BluetoothReciverService.BLEDataListener() {
            @Override
            public void onData(byte[] data) {
                MyApplication app = MyApplication.getInstance();
                receiveView.setText(app.formatStatus(data));
                sensorView.setText(activity.getString(R.string.block_sensor_text, app.lightLevel, app.actionCount,
                        app.headAngle, app.armAngle));
            }
        });
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    synchronized (sendLock) {
                        service.sendData(null);
                    }
                    // The sleep sits outside the lock so an upload can take it between two frames.
                    SystemClock.sleep(50);
                }
            }
        }, "block frames");
        sender.start();
    }

    public void upload(final String luaCode, final View uploadTip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] code = luaCode.getBytes(StandardCharsets.UTF_8);
                synchronized (sendLock) {
                    // The length goes big-endian in two bytes: 300 bytes gives (byte)(300 >> 8) =
                    // 1 and (byte)300 = 44.
                    service.sendData(new byte[]{-1, -2, 3, (byte) (code.length >> 8), (byte) code.length, -3, -4});
                    // Math.min trims the last piece: 45 bytes go as 0-20, 20-40 and 40-45.
                    for (int i = 0; i < code.length; i += CHUNK) {
                        SystemClock.sleep(20);
                        service.sendData(Arrays.copyOfRange(code, i, Math.min(code.length, i + CHUNK)));
                    }
                }
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadTip.setVisibility(View.GONE);
                    }
                });
            }
        }, "upload").start();
    }

    public void release() {
        running = false;
        service.setDataListener(null);
    }
}
