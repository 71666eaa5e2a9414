/*
 * Shows the order details fragment and closes itself when a "PAY_SUCCEED" broadcast arrives. The
 * receiver is registered in bindListeners and unregistered in onDestroy. It ignores the intent's
 * contents, so the action filter alone decides when the screen finishes.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHBuyVideoFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHBuyVideoActivity extends CHBGFrameLayoutActivity {

    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void setupViews() {
        super.setupViews();
        addFragment(new CHBuyVideoFragment());
        titleText.setText(ResUtils.getString(R.string.Order_Details));

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_SUCCEED");
        // This is registered on the activity context, so it must be unregistered before the
        // activity is destroyed, which onDestroy does.
        registerReceiver(payReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
        payReceiver = null;
    }
}
