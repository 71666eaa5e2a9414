/*
 * Shows the device list fragment and has it load only once write access to external storage is
 * held. setupViews hands the launching intent's "url" extra to the fragment before adding it.
 * checkStoragePermission either loads at once or asks for the permission.
 * onRequestPermissionsResult loads after a full grant and otherwise shows a toast.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.tutorial.CHDevicesListFragment;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;

public class CHDevicesListActivity extends CHBGFrameLayoutActivity {

    private CHDevicesListFragment devicesFragment;

    @Override
    protected void setupViews() {
        super.setupViews();
        devicesFragment = new CHDevicesListFragment();
        // getStringExtra returns null when the intent has no "url" extra, so the fragment can
        // receive null here.
        devicesFragment.url = getIntent().getStringExtra("url");
        addFragment(devicesFragment);
        titleText.setText(ResUtils.getString(R.string.DeviceList));
    }

    /**
     * 检查储存权限权限
     */
    @Override
    protected void checkStoragePermission() {
        super.checkStoragePermission();
        // The request code 1 used below must match the value tested in onRequestPermissionsResult,
        // or a grant never leads to loadDevices.
        if (ContextCompat.checkSelfPermission(
                getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            // 申请一个（或多个）权限，并提供用于回调返回的获取码
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            devicesFragment.loadDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode == 1){
            // Any single denied result counts as refusal, and so does an empty grantResults, as
            // when the request is cancelled.
            boolean denied = grantResults.length == 0;
            for(int result:grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    denied = true;
                    break;
                }
            }
            if(denied){
                Utils.showToast("您拒绝了权限");
            }else{
                devicesFragment.loadDevices();
            }
        }
        // Results with any other request code go straight to the superclass, which receives every
        // result either way.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
