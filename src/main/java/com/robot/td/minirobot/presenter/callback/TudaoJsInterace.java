package com.robot.td.minirobot.presenter.callback;

import android.content.Context;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.utils.LogUtils;

/**
 * What the blocks of a running program do, called from the script's thread by
 * TudaoBlocklyLuaHandler. The robot blocks write the control frame MyApplication.currentFrame
 * (motors at modelType+4..+6, the lights at modelType+7..+10), which the editor keeps sending; the
 * sensor blocks read the robot's status. The sound, media and display blocks belong to the screen.
 * <p>
 * The status frames carry no field named for the sensors; they are read from the pro suite's extra
 * status byte (lightLevel): bits 0 and 1 are line sensors 1 and 2 on the line, bits 2 and 3
 * distance sensors 1 and 2 seeing something. The ultrasound value is the head's reading
 * (headAngle).
 */
public abstract class TudaoJsInterace {

    protected Context context;
    private TextToSpeech textToSpeech;

    public TudaoJsInterace(Context context) {
        this.context = context;
        textToSpeech = new TextToSpeech(context, null);
    }

    /**
     * @param port      PORT1..PORT3
     * @param direction CLOCKWISE or ANTICLOCKWISE
     */
    public void motorAction(String port, String direction, int speed) {
        MyApplication app = MyApplication.getInstance();
        // The port's number picks the byte: PORT1 is modelType+4, PORT3 is modelType+6.
        // ANTICLOCKWISE negates the speed, so speed 100 anticlockwise is stored as -100. The cast
        // keeps only the low byte, so the speed has to stay within -128..127. Only numbers 1..3
        // address a motor byte.
        app.currentFrame[app.modelType + 3 + number(port)] = (byte) ("ANTICLOCKWISE".equals(direction) ? -speed : speed);
    }

    /**
     * @param port ALL or PORT1..PORT3
     */
    public void motorStop(String port) {
        MyApplication app = MyApplication.getInstance();
        for (int i = 1; i <= 3; i++) {
            // The "ALL" test comes first, so number() is never called on "ALL". That string has no
            // digits and would throw.
            if ("ALL".equals(port) || number(port) == i) {
                app.currentFrame[app.modelType + 3 + i] = 0;
            }
        }
    }

    /**
     * @param led   ALL or LED1..LED4
     * @param color COLOR0..COLOR7
     */
    public void led(String led, String color) {
        MyApplication app = MyApplication.getInstance();
        for (int i = 1; i <= 4; i++) {
            if ("ALL".equals(led) || number(led) == i) {
                // LED1..LED4 are bytes modelType+7..+10. The colour's digit is the byte itself, so
                // COLOR5 stores 5.
                app.currentFrame[app.modelType + 6 + i] = (byte) number(color);
            }
        }
    }

    /**
     * True when line sensor SENSOR1/SENSOR2 reads the state (YES: on the line).
     */
    public boolean tracking(String sensor, String state) {
        // SENSOR1 is bit 0 and SENSOR2 is bit 1. With any state other than YES the result is true
        // when the bit is clear.
        return sensorBit(number(sensor) - 1) == "YES".equals(state);
    }

    /**
     * True when distance sensor SENSOR1/SENSOR2 reads the state (YES: sees something).
     */
    public boolean distanceSensor(String sensor, String state) {
        // Shifted by one, so SENSOR1 reads bit 2 and SENSOR2 reads bit 3.
        return sensorBit(number(sensor) + 1) == "YES".equals(state);
    }

    public int getUltrasoundValue() {
        return MyApplication.getInstance().headAngle;
    }

    /**
     * Speaks the text; the block gives it in curly quotes.
     */
    public void say(String text) {
        // Strips a single pair of curly quotes, and only when both ends carry one; other text is
        // spoken as given.
        if (text.startsWith("“") && text.endsWith("”")) {
            text = text.substring("“".length(), text.length() - "”".length());
        }
        // QUEUE_ADD makes successive say blocks queue up instead of cutting each other off. The
        // call returns before the speech ends.
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

    /**
     * Waits, in tenths of a second.
     */
    public void sleep(int time) {
        // The long factor keeps the product from overflowing int; 15 waits 1500 ms.
        SystemClock.sleep(time * 100L);
    }

    public void onBlocklyDone(int taskNumber) {
        LogUtils.info("blockly done: " + taskNumber);
    }

    /**
     * @param path the video block's label, the key of the video's path in MyApplication.videoPaths
     */
    public void playMovie(String path) {
        LogUtils.info("play movie: " + path);
    }

    public abstract void playSound(String soundId);

    public abstract void playGamut(String gamutId);

    public abstract void recording(String recorderId);

    public abstract void startBgm(String bgmId);

    public abstract void endBgm();

    public abstract int getMicValue();

    public abstract void showText(String text);

    public abstract void showScore(int scoreA, int scoreB);

    /**
     * The run stopped: stops speaking.
     */
    public void release() {
        // Stops speech but keeps the engine for the next run; destroy() ends it for good.
        textToSpeech.stop();
    }

    public void destroy() {
        textToSpeech.shutdown();
    }

    private static boolean sensorBit(int bit) {
        // The shift binds before the mask, so this is (lightLevel >> bit) & 1.
        return (MyApplication.getInstance().lightLevel >> bit & 1) == 1;
    }

    /**
     * The number at the end of a block constant such as PORT2 or COLOR5.
     */
    private static int number(String constant) {
        // Drops every non-digit: "PORT2" gives 2 and "A1B2" gives 12. A constant with no digit
        // throws NumberFormatException.
        return Integer.parseInt(constant.replaceAll("\\D", ""));
    }
}
