/*
 * Turns two joystick positions into motor values and writes them into the app-wide frame buffer
 * `MyApplication.currentFrame`, at slots `modelType + 4` to `modelType + 6`. A background thread
 * started by `startThread` keeps handing that same buffer to `CallBack.sendBytes`. `loadModel`
 * must run first: it reads the model name from the intent, loads a mode and its shortcuts from the
 * database for non-default models, and sets up the joystick and shortcut views. After that,
 * `computeOutputs` and `applyShortcut` overwrite the shared slots, and the thread sends whatever
 * they last wrote.
 */
package com.robot.td.minirobot.presenter.control;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.ResUtils;

import java.util.List;

public class DataInteractionPresenter extends BasePresenter {
    /**
     * Implemented by the screen. `sendBytes` receives the `currentFrame` array itself, the same
     * one the compute and shortcut methods write into, and the getters give `loadConfig` the views
     * it sets up.
     */
    public interface CallBack {
        void sendBytes(byte[] frame);
        HandshankView1 getLeftHandshankView();
        HandshankView1 getRightHandshankView();
        TextView getLeftText();
        TextView getRightText();
        ImageView getShortcutIcon1();
        ImageView getShortcutIcon2();
        ImageView getShortcutIcon3();
        ImageView getShortcutIcon4();
        ImageView getShortcutIcon5();
        ImageView getShortcutIcon6();


        /**
         * Called before any shortcut icon's alpha is set, and only when at least one shortcut was
         * loaded.
         */
        void resetShortcuts();
    }

    DataInteractionPresenter.CallBack callBack;
    private String modelName;
    private List<ShortcutBean> shortcuts;
    private ModeBean modeBean;
    /**
     * Limits each presenter to one sending thread; it never returns to false, so calling
     * `startThread` again after `stop` starts nothing.
     */
    private boolean started = false;
    private canFinishThread pollThread;
    /**
     * Cleared by `stop` and read by the sending loop, which returns at its next check.
     */
    volatile boolean running = true;

    public String getModelName() {
        return modelName;
    }

    public DataInteractionPresenter(Activity activity, DataInteractionPresenter.CallBack callBack) {
        this.callBack = callBack;
    }

    public synchronized void startThread() {
        if(!started) {
            started = true;
            // Keeps sending the current frame until stopped or finished
            pollThread = new canFinishThread() {
                @Override
                public void run() {
                    while (running) {
                        // Setting `finished` ends only this thread's loop, while `running` is
                        // shared with `stop`.
                        if(finished)
                            return;
                        if(sending) {
                            MyApplication app = MyApplication.getInstance();
                            callBack.sendBytes(app.currentFrame);

                            // With `delayMs` at 50 the frame goes out about twenty times a second;
                            // the delay is read on each pass, so a new value applies from the next
                            // send.
                            SystemClock.sleep(delayMs);
                        }
                    }
                }
            };
            pollThread.start();
        }
    }

    class canFinishThread extends Thread {
        public boolean finished;
    }

    public void stop() {
        running = false;
    }
    public boolean sending = true;

    int delayMs=50;
    /**
     * A loaded mode selects the configurable three-channel mixing; without one, the fixed
     * two-motor mixing chosen by model name is used.
     */
    public void computeOutputs(int leftX, int leftY, int rightX, int rightY) {
        if(modeBean == null) {
            computeBasicOutputs(leftX, leftY);
        }else {
            computeInterOutputs(leftX, leftY, rightX, rightY);
        }
    }

    private void computeBasicOutputs(int x, int y) {
        int frame0;
        int frame1;
        // Needs `modelName` set by `loadModel`. Example with x=2, y=3: the first group gives 5 and
        // 1, the `Robot`/`Tricycle` group gives 1 and 5, and any other name gives -5 and -1. Only
        // slots 4 and 5 are written; slot 6 keeps its last value.
        if(modelName.equals(ResUtils.getString(R.string.Forklift))||modelName.equals(ResUtils.getString(R.string.PingPongCar))
                ||modelName.equals(ResUtils.getString(R.string.Tiger))
                ||modelName.equals(ResUtils.getString(R.string.SumoBot))
                ||modelName.equals(ResUtils.getString(R.string.TigerChariot))
                ) {
            frame0 = x + y;
            frame1 = -x + y;
        }else if(modelName.equals(ResUtils.getString(R.string.Robot)) ||modelName.equals(ResUtils.getString(R.string.Tricycle))) {
            frame0 = -x + y;
            frame1 = x + y;
        } else {
            frame0 = -x - y;
            frame1 = x - y;
        }

        MyApplication app = MyApplication.getInstance();
        // The slot is offset by app.modelType and both values are scaled by app.mode. The int
        // result is narrowed to byte with no clamp, so a product outside -128..127 wraps around.
        app.currentFrame[app.modelType + 4] = (byte) (frame0 * app.mode);
        app.currentFrame[app.modelType + 5] = (byte) (frame1 * app.mode);
    }

    public void loadModel(Intent intent) {
        if (intent != null) {
            modelName = intent.getStringExtra("model_name");
            if (!TextUtils.isEmpty(modelName)) {
                boolean modelDefault = intent.getBooleanExtra("IS_DEFAULT_MODEL", false);

                // Default models skip the database, so `modeBean` and `shortcuts` are not
                // reassigned (null on a first call), and the fixed mixing and default joystick
                // images apply.
                if (!modelDefault) {
                    modeBean = DBUtils3_0.findMode(modelName);
                    shortcuts = DBUtils3_0.findShortcuts(modelName);
                }
            }
        }
        // Runs even when the intent or model name is missing, so the views are always set up.
        loadConfig();
    }

    private void loadConfig() {
        if(modeBean != null) {
            // A null icon counts as 0, and icon 0 also hides that side's label.
            Integer leftIcon = modeBean.getLeftIcon() == null ? 0 : modeBean.getLeftIcon();
            callBack.getLeftHandshankView().setImage(leftIcon);
            if(leftIcon == 0) {
                callBack.getLeftText().setVisibility(View.GONE);
            }

            Integer rightIcon = modeBean.getRightIcon() == null ? 0 : modeBean.getRightIcon();
            callBack.getRightHandshankView().setImage(rightIcon);
            if(rightIcon ==0) {
                callBack.getRightText().setVisibility(View.GONE);
            }
        }else {
            // Without a mode both joysticks get fixed images 2 and 3 and their labels stay
            // visible.
            callBack.getLeftHandshankView().setImage(2);
            callBack.getRightHandshankView().setImage(3);
        }

        if(shortcuts != null && shortcuts.size() > 0) {
            callBack.resetShortcuts();
            // Only the first six shortcuts map to icons; any further ones are skipped by the
            // switch. A shortcut that `CalculateUtils.isShortcutSet` rejects is drawn at half
            // opacity.
            for(int i=0; i<shortcuts.size(); i++) {
                boolean canUse = CalculateUtils.isShortcutSet(shortcuts.get(i));
                switch (i) {
                    case 0:
                        callBack.getShortcutIcon1().setAlpha( canUse ? 1.0f : 0.5f );
                        break;
                    case 1:
                        callBack.getShortcutIcon2().setAlpha( canUse ? 1.0f : 0.5f );
                        break;
                    case 2:
                        callBack.getShortcutIcon3().setAlpha( canUse ? 1.0f : 0.5f );
                        break;
                    case 3:
                        callBack.getShortcutIcon4().setAlpha( canUse ? 1.0f : 0.5f );
                        break;
                    case 4:
                        callBack.getShortcutIcon5().setAlpha( canUse ? 1.0f : 0.5f );
                        break;
                    case 5:
                        callBack.getShortcutIcon6().setAlpha( canUse ? 1.0f : 0.5f );
                        break;
                }

            }
        }
    }


    /**
     * Finds the shortcut whose icon id matches `icon`. When `choose` is true it writes that
     * shortcut's enabled gears into slots 4 to 6; when false it zeroes all three. If no shortcut
     * matches, or none were loaded, the frame is left unchanged.
     */
    public void applyShortcut(int icon, boolean choose) {
        if(shortcuts != null) {
            ShortcutBean selectedBean = null;
            for(int i=0; i < shortcuts.size(); i++) {
                ShortcutBean bean = shortcuts.get(i);
                // The first match in list order wins when several shortcuts share an icon.
                if(icon == bean.getIcon()) {
                    selectedBean = bean;
                    break;
                }
            }

            MyApplication app = MyApplication.getInstance();
            if (selectedBean != null) {
                if(choose) {
                    Boolean gear0Switch = selectedBean.getInterSwitch1();
                    if(gear0Switch != null && gear0Switch) {
                        Integer gear0 = selectedBean.getInterGear1();
                        gear0 = gear0 == null ? 0 : gear0;
                        Boolean gear0Orient = selectedBean.getInterOrient1();
                        // A null gear counts as 0 and a null orientation as forward; for example,
                        // gear 5 with orientation false writes -5.
                        gear0Orient = gear0Orient == null ? true : gear0Orient;
                        gear0 = gear0Orient ? gear0 : -gear0;
                        // `byteValue` keeps only the low 8 bits of the gear.
                        app.currentFrame[app.modelType + 4] = gear0.byteValue();
                    }

                    Boolean gear1Switch = selectedBean.getInterSwitch2();
                    if(gear1Switch != null && gear1Switch) {
                        Integer gear1 = selectedBean.getInterGear2();
                        gear1 = gear1 == null ? 0 : gear1;
                        Boolean gear1Orient = selectedBean.getInterOrient2();
                        gear1Orient = gear1Orient == null ? true : gear1Orient;
                        gear1 = gear1Orient ? gear1 : -gear1;
                        app.currentFrame[app.modelType + 5] = gear1.byteValue();
                    }

                    Boolean gear2Switch = selectedBean.getInterSwitch3();
                    if(gear2Switch != null && gear2Switch) {
                        Integer gear2 = selectedBean.getInterGear3();
                        gear2 = gear2 == null ? 0 : gear2;
                        Boolean gear2Orient = selectedBean.getInterOrient3();
                        gear2Orient = gear2Orient == null ? true : gear2Orient;
                        gear2 = gear2Orient ? gear2 : -gear2;
                        app.currentFrame[app.modelType + 6] = gear2.byteValue();
                    }
                }else {
                    app.currentFrame[app.modelType + 4] = 0;
                    app.currentFrame[app.modelType + 5] = 0;
                    app.currentFrame[app.modelType + 6] = 0;
                }
            }

        }
    }

    /**
     * Each channel adds a left-stick term and a right-stick term, then is clamped to -12..12.
     * Example: left mode "x+y" forward with leftX=8 and leftY=6 gives 14. Right mode "y" reversed
     * with rightY=3 gives -3. The sum, 11, passes through the clamp unchanged; with the right
     * switch off, the 14 would become 12.
     */
    private void computeInterOutputs(final int leftX, final int leftY, final int rightX, final int rightY) {
        if(modeBean != null) {
            MyApplication app = MyApplication.getInstance();
            final Boolean switch0 = modeBean.getInterSwitch1() == null ? false : modeBean.getInterSwitch1();
            final Boolean switch1 = modeBean.getInterSwitch2() == null ? false : modeBean.getInterSwitch2();
            final Boolean switch2 = modeBean.getInterSwitch3() == null ? false : modeBean.getInterSwitch3();

            final Boolean switchRight0 = modeBean.getInterSwitchRight1() == null ? false : modeBean.getInterSwitchRight1();
            final Boolean switchRight1 = modeBean.getInterSwitchRight2() == null ? false : modeBean.getInterSwitchRight2();
            final Boolean switchRight2 = modeBean.getInterSwitchRight3() == null ? false : modeBean.getInterSwitchRight3();

            channel1Value= computeChannel(switch0, modeBean.getInterOrient1(), modeBean.getInterMode1(), leftX, leftY);
            channel2Value = computeChannel(switch1, modeBean.getInterOrient2(), modeBean.getInterMode2(), leftX, leftY);
            channel3Value = computeChannel(switch2, modeBean.getInterOrient3(), modeBean.getInterMode3(), leftX, leftY);

            channel1Value += computeChannel(switchRight0, modeBean.getInterOrientRight1(), modeBean.getInterModeRight1(), rightX, rightY);
            channel2Value += computeChannel(switchRight1, modeBean.getInterOrientRight2(), modeBean.getInterModeRight2(), rightX, rightY);
            channel3Value += computeChannel(switchRight2, modeBean.getInterOrientRight3(), modeBean.getInterModeRight3(), rightX, rightY);

            channel1Value = clamp(channel1Value, -12,12);
            channel2Value = clamp(channel2Value, -12,12);
            channel3Value = clamp(channel3Value, -12,12);
            app.currentFrame[app.modelType + 4] = (byte)channel1Value;
            app.currentFrame[app.modelType + 5] = (byte)channel2Value;
            app.currentFrame[app.modelType + 6] = (byte)channel3Value;
        }
    }

    /**
     * Scratch values for `computeInterOutputs`; each call overwrites them before use.
     */
    private int channel1Value;
    private int channel2Value;
    private int channel3Value;
    private int computeChannel(Boolean mainSwitch, final String orient, final String channelMode, final int x, final int y) {
        // A null or empty orientation means forward. Any other text counts as forward only if it
        // equals "true" exactly, so "TRUE" reverses. A missing mode becomes "", which `applyMode`
        // maps to 0.
        boolean orientBoolean = TextUtils.isEmpty(orient) ? true : "true".equals(orient);
        String mode = TextUtils.isEmpty(channelMode) ? "" : channelMode;

        return applyMode(mainSwitch, orientBoolean, mode, x, y);
    }

    /**
     * Returns 0 when the switch is off or the mode is not one of the four known strings. Reversing
     * negates the whole result, so "x-y" reversed gives y - x.
     */
    private int applyMode(boolean mainSwitch, boolean orient, String mode, int x, int y) {
        if(mainSwitch) {
            switch(mode) {
                case "x+y":
                    return orient ? x + y : -x - y;
                case "x-y":
                    return orient ? x - y : -x + y;
                case "x":
                    return orient ? x : -x;
                case "y":
                    return orient ? y : -y;
            }
        }
        return 0;
    }

    /**
     * Both bounds are inclusive, so -12 and 12 pass unchanged.
     */
    private int clamp(int value, int min, int max) {
        if(value > max) {
            return max;
        }else if(value < min) {
            return min;
        }
        return value;
    }
}
