package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.Utils;

/**
 * The Bluetooth icon of the screen headers: shows whether the robot is linked. The link changes
 * on Bluetooth threads, so the icon is changed from the main thread.
 */
public class BleIconView extends ImageView {

    public BleIconView(Context context) {
        super(context);
        // Shows disconnected until showConnected is called.
        setImageResource(R.drawable.ble_disconnected);
    }

    public void showConnected() {
        show(true);
    }

    public void showDisconnected() {
        show(false);
    }

    private void show(final boolean linked) {
        // Posted to the main thread because callers may be on Bluetooth threads and views may only
        // be changed on the main thread.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setImageResource(linked ? R.drawable.ble_connected : R.drawable.ble_disconnected);
            }
        });
    }
}
