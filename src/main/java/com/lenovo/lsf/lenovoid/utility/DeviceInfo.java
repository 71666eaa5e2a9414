/*
 * Gathers device and app facts. getUuid and getDeviceIdType first read the first line of
 * files/device.cfg in the data directory of another installed package, taking the text after "="
 * as the id and the text before it as the type. Without that file they fall back to IMEI, then
 * build serial, then Wi-Fi MAC, and getUuid finally falls back to a system setting or a new random
 * id stored there. Both methods use the same source order, so the type names where the id came
 * from.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public final class DeviceInfo {

    /**
     * Caches for getUuid and getDeviceIdType; null means nothing has been found yet, so the next
     * call tries again.
     */
    private static volatile String uuid = null;// cache
    private static volatile String deviceIdType = null;

    /**
     * Set only through setAppInfo; getAppInfo does not store the value it builds.
     */
    private static String appInfo = null;

    /**
     * Obtain device sequence number
     *
     * @return device sequence number, return null if the device can not obtain
     */
    private static String getSerial() {
        try {
            // Build.SERIAL does not exist before API 9, so Froyo and older report no serial.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
                return null;
            if (Build.SERIAL != null && Build.SERIAL.trim().length() > 0)
                return Build.SERIAL.replaceAll("\n", "");
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized String getDeviceIdType(Context context) {
        if (deviceIdType != null)
            return deviceIdType;

        BufferedReader reader = null;
        try {
            String deviceFilePath = context
                    .getPackageManager()
                    .getApplicationInfo("com.lenovo.lsf.user",
                            PackageManager.GET_META_DATA).dataDir
                    + "/files/device.cfg";
            File deviceFile = new File(deviceFilePath);
            if (!deviceFile.exists()) {
                deviceIdType = detectDeviceIdType(context);
                return deviceIdType;
            }
            reader = new BufferedReader(new FileReader(deviceFile));
            String line = reader.readLine();
            if (line != null) {
                // The type is the text before the first "=", so "sn=XYZ" gives "sn", and a line
                // with no "=" gives the whole line. An empty file leaves the cache null, so null
                // is returned and the next call reads the file again.
                deviceIdType = line.split("=")[0];
            }
            return deviceIdType;
        } catch (Exception e) {
            // Any failure, such as the package not being installed, falls back to detection on the
            // device itself.
            deviceIdType = detectDeviceIdType(context);
            return deviceIdType;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) { }
            }
        }

    }

    /**
     * Must keep the same order as resolveDeviceId, so the type matches the source of the id that
     * getUuid derives.
     */
    private static String detectDeviceIdType(Context context) {
        if (getImei(context) != null)
            return "imei";
        // A serial equal to "unknown", in any case, counts as no serial, as in resolveDeviceId.
        if (getSerial() != null && !(getSerial().equalsIgnoreCase("unknown")))
            return "sn";
        return "mac";
    }

    /**
     * IMEI > device sequence number > WIFI MAC
     */
    public static synchronized String getUuid(Context context) {
        if (uuid != null)
            return uuid;
        BufferedReader reader = null;
        try {
            String deviceFilePath = context
                    .getPackageManager()
                    .getApplicationInfo("com.lenovo.lsf.user",
                            PackageManager.GET_META_DATA).dataDir
                    + "/files/device.cfg";
            File deviceFile = new File(deviceFilePath);
            if (!deviceFile.exists()) {
                uuid = resolveDeviceId(context);
            } else {
                reader = new BufferedReader(new FileReader(deviceFile));
                String line = reader.readLine();
                if (line != null) {
                    // The id is the text after the first "="; a line without "=" throws, and the
                    // catch below derives the id instead.
                    uuid = line.split("=")[1];
                }
            }
        } catch (Exception e) {
            uuid = resolveDeviceId(context);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        
        // Reached when no id was found. A global system setting is tried next, then a new random
        // 32-character id that is written back so later runs find it. If that write fails, the id
        // is kept only in memory.
        if (TextUtils.isEmpty(uuid)) {
            try {
                uuid = Settings.System.getString(context.getContentResolver(),
                        "com.lenovo.lsf.uuid");
            } catch (Exception ex) {
            }
            if(uuid==null){
                uuid = UUID.randomUUID().toString().replace("-", "");
            	try {
            		Settings.System.putString(context.getContentResolver(), "com.lenovo.lsf.uuid", uuid);
            	} catch(Exception ex) {
            		;
            	}
            }
        }
        return uuid;

    }


    public static String getSubscriberId(Context context) {

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The concatenation turns a null subscriber id into the text "null"; null is returned
            // only when the call throws.
            return "" + telephonyManager.getSubscriberId();
        } catch (Exception e) {
            return null;
        }

    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppInfo(Context context) {
        if (appInfo != null) {
            return appInfo;
        }
        String packageName = context.getPackageName();
        String version = "unknown";
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception ignore) {

        }
        // For example, package com.example.app at version 2.1 gives "android:com.example.app-2.1",
        // and a failed lookup ends in "-unknown".
        return "android:" + packageName + "-" + version;
    }

    public static void setAppInfo(String info) {
        appInfo = info;
    }

    public static String getLocale(Context context) {
        String locale = context.getResources().getConfiguration().locale
                .toString().replace('_', '-');
        // Locales with a script tag contain "#". The cut also drops the separator before it:
        // "sr_RS_#Latn" becomes "sr-RS-#Latn" and then "sr-RS".
        if (locale.contains("#")) {
            locale = locale.substring(0,
                    locale.indexOf("#") - 1);
        }
        return locale;
    }

    public static String getVersionName(Context context) {
        String pkName = context.getPackageName();
        // Stays empty when the package cannot be found.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(pkName,
                    PackageManager.GET_SIGNATURES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static String getImei(Context context) {
        try {
            SimInfoHelper helper = SimInfoHelper.getInstance(context);
            String deviceId = helper.getDeviceId();
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // IMEI sources are tried in order: SimInfoHelper, then a reflective
            // getDeviceIdGemini(0), then TelephonyManager; an empty result moves on to the next
            // source.
            if (deviceId == null || deviceId.length() == 0) {
                try {
                    deviceId = (String) ReflectUtil.invokeInstance(phone,
                            "getDeviceIdGemini", new Class[]{int.class}, 0);
                } catch (Exception e) {
                    // do not do anything
                }
            }
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = phone.getDeviceId();
            }
            return deviceId;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * IMEI > device sequence number > WIFI MAC
     */
    private static String resolveDeviceId(Context context) {
        String deviceId = getImei(context);
        if (deviceId != null)
            return deviceId;
        deviceId = getSerial();
        // Falls back to the Wi-Fi MAC only when the serial is missing or "unknown"; with no
        // connection info the result is null, and getUuid then handles that.
        if (deviceId == null || deviceId.equalsIgnoreCase("unknown")) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
                deviceId = wifiInfo.getMacAddress();
            else
                return null;
        }
        return deviceId;
    }

    public static String getDeviceCategory() {
        // Fixed value; no detection is done.
        return "unknown";
    }

    public static String getDeviceFamily() {
        return "unknown";

    }

}
