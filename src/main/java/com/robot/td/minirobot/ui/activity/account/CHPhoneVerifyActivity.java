/*
 * Hosts CHPhoneVerifyFragment in the shared background layout and hands the fragment this
 * activity's title view through its titleView field. Like the mine info screen, it listens on the
 * local broadcast bus for CHUpdatePasswordFragment.FINISH_ACTION and finishes when it arrives;
 * registration happens in initListener and is undone in onDestroy.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.account.CHPhoneVerifyFragment;
import com.robot.td.minirobot.ui.fragment.account.CHUpdatePasswordFragment;

public class CHPhoneVerifyActivity extends CHBGFrameLayoutActivity {

    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void initView() {
        super.initView();
        CHPhoneVerifyFragment fragment = new CHPhoneVerifyFragment();
        // The title view is assigned before addFragment, so the fragment already has it when it is
        // attached.
        fragment.titleView = titleText;
        addFragment(fragment);
    }

    @Override
    protected void initListener() {
        super.initListener();
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter(CHUpdatePasswordFragment.FINISH_ACTION));
    }

    @Override
    protected void onDestroy() {

        // Removing the receiver here keeps the local broadcast manager from holding this finished
        // activity; the field is cleared afterwards.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        closeReceiver = null;

        super.onDestroy();
    }
}
