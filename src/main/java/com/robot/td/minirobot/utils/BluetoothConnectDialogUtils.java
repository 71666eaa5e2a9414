/*
 * Opens the robot link dialog and wires it to the BluetoothReciverService singleton. show
 * registers a state listener whose callbacks write the state line and the device list, builds and
 * shows the dialog, and only then starts the service; closing the dialog in any way stops the
 * service. Each callback hands its work to the main thread through Utils.runOnUiThread, because
 * Android views may only be changed on that thread.
 */
package com.robot.td.minirobot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The robot link dialog: starts the Bluetooth link scanning, lists the robots it finds with their
 * signal and shows the link state. Closing it stops the scan; an open link stays.
 */
public class BluetoothConnectDialogUtils {

    private BluetoothConnectDialogUtils() {
    }

    public static void show(Activity activity) {
        final BluetoothReciverService service = BluetoothReciverService.getInstance(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.ch_dialog_ble_connect, null);
        final TextView stateText = layout.findViewById(R.id.tv_ble_state);
        final TextView devicesText = layout.findViewById(R.id.tv_ble_devices);
        // Keyed by device name in first-seen order, so a robot seen again updates its signal in
        // place instead of adding a line.
        final Map<String, Integer> devices = new LinkedHashMap<>();
        // The service calls back from the Bluetooth and watchdog threads too.
        service.setStateListener(new BluetoothReciverService.BLEStateListener() {
            @Override
            public void onUnsupported() {
                showState(stateText, ResUtils.getString(R.string.ble_unsupported));
            }

            @Override
            public void onBluetoothOff() {
                showState(stateText, ResUtils.getString(R.string.ble_off));
            }

            @Override
            public void onScanning() {
                showState(stateText, ResUtils.getString(R.string.ble_scanning));
            }

            @Override
            public void onDeviceScanned(final String name, final int rssi) {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The map is changed only inside this main-thread runnable, so its updates
                        // do not race.
                        devices.put(name, rssi);
                        StringBuilder text = new StringBuilder();
                        for (Map.Entry<String, Integer> device : devices.entrySet()) {
                            text.append(device.getKey()).append("  ").append(device.getValue()).append(" dBm\n");
                        }
                        // The whole list is rewritten each time; trim drops the final newline.
                        devicesText.setText(text.toString().trim());
                    }
                });
            }

            @Override
            public void onConnecting() {
                showState(stateText, ResUtils.getString(R.string.ble_connecting));
            }

            @Override
            public void onConnected(String name) {
                // The linked device's name fills the placeholder of the connected string.
                showState(stateText, ResUtils.getResources().getString(R.string.ble_connected, name));
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ble_title)
                .setView(layout)
                .setNegativeButton(R.string.ble_close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs for the close button as well as for back or outside taps, so the
                        // scan stops however the dialog is closed.
                        service.stop();
                    }
                })
                .show();
        // Started after the listener is set, so the first state change already has the dialog to
        // report to.
        service.start();
    }

    private static void showState(final TextView stateText, final String state) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateText.setText(state);
            }
        });
    }
}
