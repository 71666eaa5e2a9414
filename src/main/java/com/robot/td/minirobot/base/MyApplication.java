package com.robot.td.minirobot.base;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.presenter.service.CHMonitorAppKillService;
import com.robot.td.minirobot.ui.view.BleIconView;
import com.robot.td.minirobot.ui.view.PowerIconView;
import com.robot.td.minirobot.utils.CalculateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the shared state of the app and opens the database.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Templates of the control frame for the edu suite (13 bytes) and the pro suite (14 bytes):
     * header FF FE, command 02 (the handshake is 01), for pro a suite byte 01, then eight payload
     * bytes from [3 + modelType] (motors at +1..+3, the LED colour at +4..+7), trailer FD FC.
     */
    public byte[] eduFrame = {-1, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, -3, -4};
    /**
     * The suite byte at index 3 moves the payload to indices 4..11 (modelType 1) from edu's 3..10.
     * The trailer moves to 12 and 13.
     */
    public byte[] proFrame = {-1, -2, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, -3, -4};
    /**
     * The control frame sent to the robot; the link swaps in the template of the suite it finds.
     */
    public byte[] currentFrame = eduFrame;
    /**
     * 0 edu suite, 1 pro suite: the offset of the fields in the frames.
     */
    public int modelType;

    /**
     * True when the robot's status frames are the pro suite's (11 bytes): only it takes uploads.
     */
    public boolean proSuite;
    public int lightLevel;
    public int actionCount;
    public int headAngle;
    public int armAngle;
    /**
     * Status packets per second.
     */
    public int packetsPerSecond;
    /**
     * Set it through setBatteryLevel so the power icon follows.
     */
    public int batteryLevel;

    public int robotType;
    public int mode;
    /**
     * The microphone level.
     */
    public int micLevel;
    /**
     * Video block labels to the paths of their video files.
     */
    public Map<String, String> videoPaths = new HashMap<>();

    private BleIconView bleImageView;
    private PowerIconView powerImageView;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run from the steps below can already use getInstance.
        instance = this;
        // Must come before any SimpleDraweeView is inflated, such as the ones CHBaseViewHolder
        // returns.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
        // The database is opened before any screen reads it.
        DBUtils3_0.init();
        // One icon of each kind for the whole app, made with the application context so every
        // screen can hold it.
        bleImageView = new BleIconView(this);
        powerImageView = new PowerIconView(this);
        // Runs in its own process and writes a connection record the killed main process left open.
        startService(new Intent(this, CHMonitorAppKillService.class));
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        // Writing the field directly would leave the icon showing the old level.
        updatePowerLevel(batteryLevel);
    }

    public void updatePowerLevel(int level) {
        // Null before onCreate, so calls must come after the application has started.
        powerImageView.setLevel(level);
    }

    /**
     * The Bluetooth icon, one view that each screen's header takes in turn.
     */
    public BleIconView getBleImageView() {
        return bleImageView;
    }

    public PowerIconView getPowerImageView() {
        return powerImageView;
    }

    /**
     * A received frame as hex bytes, for the debug text.
     */
    public CharSequence formatStatus(byte[] frame) {
        StringBuilder text = new StringBuilder();
        for (byte b : frame) {
            text.append(CalculateUtils.byteToString(b)).append(' ');
        }
        // trim drops the last space; an empty frame gives "".
        return text.toString().trim();
    }
}
