/*
 * Holds one device connection record: an identifier, a device ID string, and start and end
 * connection times, set through setters or the four-argument constructor.
 */
package com.robot.td.minirobot.model.db.bean;

/**
 * 设备连接表
 */
public class DeviceConnectBean {
    private Long id;
    private String deviceID;//设备ID
    /**
     * Both times are primitive longs, so they read 0 until set.
     */
    private long startConnectTime;//设备连接时间
    private long endConnectTime;//设备断开时间

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceID() {
        // A null device ID is replaced by "" and stored back, so callers never receive null and
        // later reads of the field also see the empty string.
        if (deviceID == null) {
            deviceID = "";
        }
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public long getStartConnectTime() {
        return startConnectTime;
    }

    public void setStartConnectTime(long startConnectTime) {
        this.startConnectTime = startConnectTime;
    }

    public long getEndConnectTime() {
        return endConnectTime;
    }

    public void setEndConnectTime(long endConnectTime) {
        this.endConnectTime = endConnectTime;
    }

    public DeviceConnectBean(Long id, String deviceID, long startConnectTime, long endConnectTime) {
        this.id = id;
        this.deviceID = deviceID;
        this.startConnectTime = startConnectTime;
        this.endConnectTime = endConnectTime;
    }

    public DeviceConnectBean() {
    }
}
