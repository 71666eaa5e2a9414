package com.robot.td.minirobot.utils;

import com.robot.td.minirobot.R;

import java.io.IOException;

/**
 * The programs the app ships: one official program for each official model, named as the model,
 * and the missions (hint workspace, starting blocks, answer and hint text in the 12 languages).
 */
public class ProgroamUtils {

    /**
     * The official models (string ids of their names), in list order.
     */
    public static final int[] OFFICIAL_MODELS = {R.string.Forklift, R.string.PingPongCar, R.string.Tiger,
            R.string.SumoBot, R.string.TigerChariot, R.string.Robot, R.string.Tricycle};

    /**
     * Per mission: hint workspace, starting blocks, the Lua of the right answer, then the hint
     * text in CN, TW, US, Spanish, French, Portuguese, Italian, Japanese, Polish, German, Cambodia,
     * Russia.
     */
    private static final String[][] MISSIONS = {};

    private ProgroamUtils() {
    }

    /**
     * The workspace XML of the official program of the model with this name: lights in the
     * model's colour, drives forward for two seconds, stops; "" (an empty workspace) for any
     * other name.
     */
    public static String getDefaultProgram(String name) {
        for (int i = 0; i < OFFICIAL_MODELS.length; i++) {
            if (ResUtils.getString(OFFICIAL_MODELS[i]).equals(name)) {
                return "<xml>"
                        + "<block type=\"tudao_led\" x=\"40\" y=\"40\"><field name=\"LED\">ALL</field>"
                        + "<field name=\"COLOR\">COLOR" + (i + 1) + "</field><next>"
                        + motor("PORT1") + "<next>" + motor("PORT2") + "<next>"
                        + "<block type=\"tudao_sleep\"><field name=\"TIME\">20</field><next>"
                        + "<block type=\"tudao_motor_stop\"><field name=\"PORT\">ALL</field></block>"
                        + "</next></block></next></block></next></block></next></block></xml>";
            }
        }
        return "";
    }

    private static String motor(String port) {
        return "<block type=\"tudao_motor_action\"><field name=\"PORT\">" + port + "</field>"
                + "<field name=\"DIR\">CLOCKWISE</field><field name=\"SPEED\">6</field>";
    }

    /**
     * The asset of a sound, note or background music block (stored uncompressed, for openFd), or
     * "" when there is none.
     */
    public static String getAudioAssetPath(String soundId) {
        String path = "audio/" + soundId + ".mp3";
        try {
            Utils.getContext().getAssets().openFd(path).close();
            return path;
        } catch (IOException e) {
            return "";
        }
    }

    public static String getHintWorkspace(int index) {
        return MISSIONS[index][0];
    }

    public static String getMissionBlocks(int index) {
        return MISSIONS[index][1];
    }

    /**
     * True when the program's Lua is the mission's answer.
     */
    public static boolean checkAnswer(int index, String code) {
        return MISSIONS[index][2].equals(code);
    }

    public static String getHintTextCN(int index) {
        return MISSIONS[index][3];
    }

    public static String getHintTextTW(int index) {
        return MISSIONS[index][4];
    }

    public static String getHintTextUS(int index) {
        return MISSIONS[index][5];
    }

    public static String getHintTextSpanish(int index) {
        return MISSIONS[index][6];
    }

    public static String getHintTextFrench(int index) {
        return MISSIONS[index][7];
    }

    public static String getHintTextPortuguese(int index) {
        return MISSIONS[index][8];
    }

    public static String getHintTextItalian(int index) {
        return MISSIONS[index][9];
    }

    public static String getHintTextJapanese(int index) {
        return MISSIONS[index][10];
    }

    public static String getHintTextPolish(int index) {
        return MISSIONS[index][11];
    }

    public static String getHintTextGerman(int index) {
        return MISSIONS[index][12];
    }

    public static String getHintTextCambodia(int index) {
        return MISSIONS[index][13];
    }

    public static String getHintTextRussia(int index) {
        return MISSIONS[index][14];
    }
}
