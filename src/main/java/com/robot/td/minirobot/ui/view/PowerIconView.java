package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.Utils;

/**
 * The battery icon of the screen headers: none (0, no robot), low (under 350) or good. Levels
 * arrive on Bluetooth threads, so the icon is changed from the main thread.
 */
public class PowerIconView extends ImageView {

    /**
     * Levels above 0 and below this count as low; 350 itself counts as good.
     */
    public static final int LOW_POWER = 350;

    public PowerIconView(Context context) {
        super(context);
        setImageResource(R.drawable.power_none);
    }

    public void setLevel(final int level) {
        // Posted to the main thread because levels arrive on Bluetooth threads.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Zero or negative shows no battery.
                setImageResource(level <= 0 ? R.drawable.power_none
                        : level < LOW_POWER ? R.drawable.power_low : R.drawable.power_good);
            }
        });
    }
}
