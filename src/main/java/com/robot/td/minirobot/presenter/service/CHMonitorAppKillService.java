/*
 * When the service is created, if no process named after the package is running and a connection
 * start time is still stored, it saves that connection as ending now and clears the stored values.
 * This repeats the record-keeping that BluetoothReciverService's watchdog does when a link drops,
 * for sessions left open when the app process ended.
 */
package com.robot.td.minirobot.presenter.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * 主进程不在运行时，补存上一次未结束的连接记录
 */
public class CHMonitorAppKillService extends Service {

    /**
     * Reads this process's name from the first line of /proc/<pid>/cmdline, trimmed. Any failure,
     * including an empty file, returns null.
     */
    public static String getProcessName() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches by exact process name with TextUtils.equals; returns false for a null manager, a
     * null process list, or no match.
     */
    public static boolean isProcessRunning(ActivityManager manager, String processName) {
        if (manager == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (TextUtils.equals(process.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String ownProcessName = getProcessName();
        String packageName = getPackageName();
        boolean mainProcessRun = isProcessRunning(manager, packageName);
        LogUtils.logWithTag("CHMonitorAppKillService", "onCreate:" + packageName + " " + ownProcessName + " pid=" + android.os.Process.myPid() + " uid=" + android.os.Process.myUid() + " isRun=" + mainProcessRun);
        //上一次断开过程中关闭了APP
        if (mainProcessRun || SpUtils.getLong("connectStartTime") == 0) {
            return;
        }
        //APP被杀死了,保存连接记录,和接收数据时的逻辑统一

        DeviceConnectBean deviceConnectBean = new DeviceConnectBean();
        deviceConnectBean.setDeviceID(SpUtils.getString("deviceID"));
        deviceConnectBean.setStartConnectTime(SpUtils.getLong("connectStartTime"));
        deviceConnectBean.setEndConnectTime(System.currentTimeMillis());
        DBUtils3_0.insertDeviceConnect(deviceConnectBean);
        SpUtils.commitString("deviceID", "");
        SpUtils.commitLong("connectStartTime", 0L);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }
}
