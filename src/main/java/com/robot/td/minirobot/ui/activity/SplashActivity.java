package com.robot.td.minirobot.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.Utils;

public class SplashActivity extends BaseActivity {

    private TextView copyrightText;
    private long startTime;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        copyrightText = (TextView) findViewById(R.id.copyright);
        ImageView logo1 = (ImageView) findViewById(R.id.logo1);
        ImageView logo2 = (ImageView) findViewById(R.id.logo2);
        ImageView logo3 = (ImageView) findViewById(R.id.logo3);
        if(Global.getAppType() == 2) {
            logo3.setVisibility(View.INVISIBLE);
        }else if(Global.getAppType() == 0){
            copyrightText.setVisibility(View.INVISIBLE);
            logo3.setVisibility(View.INVISIBLE);
            logo1.setImageResource(R.drawable.lecoo);
            logo2.setImageResource(R.drawable.host_logo);
            logo1.setScaleX(0.88f);
            logo1.setScaleY(0.88f);
        }else{
            logo1.setVisibility(View.INVISIBLE);
            logo2.setVisibility(View.INVISIBLE);
            copyrightText.setVisibility(View.INVISIBLE);
            if(Global.getAppType() == 1){
                logo3.setImageResource(R.drawable.host_logo_2);
            }
        }
        if(Global.getAppType() == 3){
            logo1.setVisibility(View.INVISIBLE);
            logo2.setVisibility(View.INVISIBLE);
            copyrightText.setVisibility(View.INVISIBLE);
            logo3.setImageResource(R.drawable.logo_apitor);
            findViewById(R.id.bgImage).setBackgroundResource(R.drawable.bg_apitor);
        }

    }
    @Override
    protected void initData() {
        copyrightText.setText(R.string.copyright);
        startTime = SystemClock.currentThreadTimeMillis();
        scheduleNavigation();
    }

    @Override
    protected void initListener() {

    }

    // Keeps the splash up for about two seconds before opening the menu
    private void scheduleNavigation() {
        long endTime = SystemClock.currentThreadTimeMillis();
        // Time left of the two seconds: if 300 ms have passed since startTime, the post waits 2000
        // - 300 = 1700 ms. If the time is already used up, the menu opens at once.
        long delay = startTime - endTime + 2000;
            if (delay > 0) {
            Utils.getHandler().postDelayed(navigation, delay);
        } else {
                gotoMenu();
        }
    }

    /**
     * Kept in a field so that onDestroy can remove the exact Runnable that was posted.
     */
    private final Runnable navigation = new Runnable() {
        @Override
        public void run() {
            gotoMenu();
        }
    };

    @Override
    protected void onDestroy() {
        // A splash left before its time is up opens no menu.
        Utils.getHandler().removeCallbacks(navigation);
        super.onDestroy();
    }

    private void gotoMenu(){
        startActivity(new Intent(SplashActivity.this, CHMenuActivity.class));
        // Finishing takes the splash off the back stack, so pressing back in the menu does not
        // return here.
        finish();
    }
}
