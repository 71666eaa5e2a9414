/*
 * Hosts the account "mine" info fragment in the shared background layout, titles the screen with
 * the mine string, and closes itself when a local broadcast with
 * CHUpdatePasswordFragment.FINISH_ACTION arrives. The receiver is registered in initListener and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.account.CHMineInfoFragment;
import com.robot.td.minirobot.ui.fragment.account.CHUpdatePasswordFragment;
import com.robot.td.minirobot.utils.ResUtils;

public class CHMineInfoActivity extends CHBGFrameLayoutActivity {

    /**
     * Finishing on the broadcast lets any code that sends FINISH_ACTION close this activity
     * without holding a reference to it.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void initView() {
        super.initView();

        addFragment(new CHMineInfoFragment());
        titleText.setText(ResUtils.getString(R.string.mine));
    }

    @Override
    protected void initListener() {
        super.initListener();
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter(CHUpdatePasswordFragment.FINISH_ACTION));
    }

    @Override
    protected void onDestroy() {

        // Unregistering before super.onDestroy stops later broadcasts from reaching a finished
        // activity; clearing the field then drops the anonymous receiver, which holds a reference
        // to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        closeReceiver = null;

        super.onDestroy();
    }
}
