package com.robot.td.minirobot.utils;

import com.robot.td.minirobot.model.db.bean.ShortcutBean;

/**
 * Byte arithmetic for the robot's frames, and shortcut checks.
 */
public class CalculateUtils {

    private CalculateUtils() {
    }

    /**
     * Two upper-case hex digits, e.g. -1 gives "FF".
     */
    public static String byteToString(byte b) {
        // Masked into 0..255, so the output is always exactly two digits.
        return String.format("%02X", b & 0xFF);
    }

    public static int byteToInt(byte b) {
        // Unsigned value, so -56 gives 200.
        return b & 0xFF;
    }

    /**
     * A 16-bit unsigned value, high byte first.
     */
    public static int bytesToInt(byte high, byte low) {
        // Masking keeps a negative low byte from filling the high bits: 0x00 and -1 give 255, not
        // -1. 0x01 and 0x2C give 300.
        return (high & 0xFF) << 8 | (low & 0xFF);
    }

    /**
     * A shortcut is set when at least one of its three interfaces is switched on with a gear.
     */
    public static boolean isShortcutSet(ShortcutBean bean) {
        return isOn(bean.getInterSwitch1(), bean.getInterGear1())
                || isOn(bean.getInterSwitch2(), bean.getInterGear2())
                || isOn(bean.getInterSwitch3(), bean.getInterGear3());
    }

    private static boolean isOn(Boolean on, Integer gear) {
        // A null switch counts as off. Any non-null gear counts, including 0.
        return on != null && on && gear != null;
    }
}
