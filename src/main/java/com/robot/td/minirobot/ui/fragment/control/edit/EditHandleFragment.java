/*
 * Edits the settings of three interfaces for one handle, left or right, held in the shared
 * ModeBean from Global. initView picks the side from the stored "edit_what" value, reads each
 * interface's mode, orientation and lock switch, and shows them as text. initListener builds one
 * reusable mode dialog whose two choices depend on driveMode, and loadData attaches the lock
 * listeners. A tap on a mode text opens that dialog, but only for icon types 1 and 4. A tap on an
 * orientation text opens a positive/negative chooser. Confirm turns the texts back into codes,
 * writes them into the bean for the chosen side and finishes the activity.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.ui.activity.control.edit.EditHandleActivity;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.ui.view.LockView;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

public class EditHandleFragment extends BaseFragment {
    @Bind(R.id.et_interface1_1)
    TextView mEtInterface11;
    @Bind(R.id.et_interface1_2)
    TextView mEtInterface12;
    @Bind(R.id.et_interface2_1)
    TextView mEtInterface21;
    @Bind(R.id.et_interface2_2)
    TextView mEtInterface22;
    @Bind(R.id.et_interface3_1)
    TextView mEtInterface31;
    @Bind(R.id.et_interface3_2)
    TextView mEtInterface32;
    @Bind(R.id.lv_interface1)
    LockView mLvInterface1;
    @Bind(R.id.lv_interface2)
    LockView mLvInterface2;
    @Bind(R.id.lv_interface3)
    LockView mLvInterface3;
    @Bind(R.id.imageView_top)
    HandshankView1 mImageViewTop;
    @Bind(R.id.tv_confirm)
    TextView mTvConfirm;
    /**
     * The mode text that opened the mode dialog; interfaceClickListener sets it before show, and
     * modeClickListener writes the chosen label into it.
     */
    private TextView selectedTextView;
    private ImageView centerImage;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView leftText;
    private TextView rightText;
    /**
     * Created once in initListener and shared by all three interfaces; modeClickListener dismisses
     * it after a choice.
     */
    private AlertDialog modeDialog;
    /**
     * Index into the orientation array: reset to 0 on every interface click, then overwritten by
     * the single-choice list.
     */
    int selectedOrient;
    /**
     * True when "edit_what" is 0; chooses the plain getters and setters over the Right ones in
     * initView and saveSettings.
     */
    private boolean isLeftSide;
    // 图标类型: 1、4 可选择动力模式; 2、3 为固定模式
    private int iconType = 1;
    /**
     * Copied from EditHandleActivity; decides the dialog labels, and setModeText only handles the
     * values 1 and 2.
     */
    private int driveMode; // 驱动模式, 1=>差分

    @Override
    protected void initView() {
        super.initView();
        // The layout is inflated without a parent, then bound, so every @Bind field is set before
        // the code below uses it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_edit_handle, null);
        ButterKnife.bind(this, rootView);
        // The cast requires the host activity to be an EditHandleActivity.
        driveMode = ((EditHandleActivity) activity).driveMode;
        int edit_what = SpUtils.getInt("edit_what");
        isLeftSide = edit_what == 0;
        // 左右手柄
        if (isLeftSide) {
            // 左手柄
            Integer leftIcon = Global.getModeBean().getLeftIcon();
            // A handle with no stored icon is treated as type 1, which allows a choice of mode.
            if (leftIcon == null) {
                iconType = 1;
            } else {
                iconType = leftIcon;
            }
        } else {
            // 右手柄
            Integer rightIcon = Global.getModeBean().getRightIcon();
            if (rightIcon == null) {
                iconType = 1;
            } else {
                iconType = rightIcon;
            }
        }
        // 设置图标
        mImageViewTop.setImage(iconType);
        // The same bean is read again to collect each interface's mode code, orientation string
        // and lock flag.
        ModeBean modeBean = Global.getModeBean();
        String mode1;
        String mode2;
        String mode3;
        String orient1;
        String orient2;
        String orient3;
        Boolean switch1;
        Boolean switch2;
        Boolean switch3;

        if (isLeftSide) {
            // 左手柄
            mode1 = modeBean.getInterMode1();
            orient1 = modeBean.getInterOrient1();
            switch1 = modeBean.getInterSwitch1();

            mode2 = modeBean.getInterMode2();
            orient2 = modeBean.getInterOrient2();
            switch2 = modeBean.getInterSwitch2();

            mode3 = modeBean.getInterMode3();
            orient3 = modeBean.getInterOrient3();
            switch3 = modeBean.getInterSwitch3();
        } else {
            // 右手柄
            mode1 = modeBean.getInterModeRight1();
            orient1 = modeBean.getInterOrientRight1();
            switch1 = modeBean.getInterSwitchRight1();

            mode2 = modeBean.getInterModeRight2();
            orient2 = modeBean.getInterOrientRight2();
            switch2 = modeBean.getInterSwitchRight2();

            mode3 = modeBean.getInterModeRight3();
            orient3 = modeBean.getInterOrientRight3();
            switch3 = modeBean.getInterSwitchRight3();
        }
        setModeText(mEtInterface11, mode1);
        // Orientation is kept as a string: null or "true" shows positive, and any other value
        // shows negative. For example, "false" displays negative.
        mEtInterface12.setText(orient1 == null ? ResUtils.getString(R.string.positive) : "true".equals(orient1) ? ResUtils.getString(R.string.positive) : ResUtils.getString(R.string.negative));
        setModeText(mEtInterface21, mode2);
        mEtInterface22.setText(orient2 == null ? ResUtils.getString(R.string.positive) : "true".equals(orient2) ? ResUtils.getString(R.string.positive) : ResUtils.getString(R.string.negative));
        setModeText(mEtInterface31, mode3);
        mEtInterface32.setText(orient3 == null ? ResUtils.getString(R.string.positive) : "true".equals(orient3) ? ResUtils.getString(R.string.positive) : ResUtils.getString(R.string.negative));

        // One listener serves all six texts and the confirm button, and it dispatches by view id.
        mEtInterface11.setOnClickListener(interfaceClickListener);
        mEtInterface12.setOnClickListener(interfaceClickListener);
        mEtInterface21.setOnClickListener(interfaceClickListener);
        mEtInterface22.setOnClickListener(interfaceClickListener);
        mEtInterface31.setOnClickListener(interfaceClickListener);
        mEtInterface32.setOnClickListener(interfaceClickListener);
        mTvConfirm.setOnClickListener(interfaceClickListener);

        // A null switch counts as unlocked, so that interface starts with translucent, unclickable
        // texts.
        updateLockState(mLvInterface1, switch1 == null ? false : switch1, mEtInterface11, mEtInterface12);
        updateLockState(mLvInterface2, switch2 == null ? false : switch2, mEtInterface21, mEtInterface22);
        updateLockState(mLvInterface3, switch3 == null ? false : switch3, mEtInterface31, mEtInterface32);

    }

    @Override
    protected void initListener() {
        super.initListener();
        // The dialog cannot be cancelled, so it closes only when modeClickListener dismisses it
        // after a choice.
        modeDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(ResUtils.getString(R.string.select_gear_motor))
                .create();
        Window window = modeDialog.getWindow();
        View dialogContent = window.getDecorView();
        // The choice layout is inflated straight into the window's decor view. The padding,
        // transparent background and screen-sized window below let it cover the whole screen.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_interface_mode, (ViewGroup) dialogContent);
        dialogContent.setPadding(0, 0, 0, 0);
        dialogContent.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = Global.getScreenWidth();
        layoutParams.height = Global.getScreenHeight();
        window.setAttributes(layoutParams);

        centerImage = (ImageView) dialogView.findViewById(R.id.iv_center);
        leftImage = (ImageView) dialogView.findViewById(R.id.iv_left);
        rightImage = (ImageView) dialogView.findViewById(R.id.iv_right);
        leftText = (TextView) dialogView.findViewById(R.id.tv_left);
        rightText = (TextView) dialogView.findViewById(R.id.tv_right);
        // These labels must be the same strings toModeCode compares against, because saveSettings
        // maps the chosen text back to a code.
        if (driveMode == 1) {
            // 差分
            centerImage.setImageResource(R.drawable.iv_differential);
            leftImage.setImageResource(R.drawable.power_left);
            rightImage.setImageResource(R.drawable.power_right);
            leftText.setText(R.string.left_the_power);
            rightText.setText(R.string.right_the_power);
        } else {
            centerImage.setImageResource(R.drawable.iv_no_differential);
            leftImage.setImageResource(R.drawable.power_before_after);
            rightImage.setImageResource(R.drawable.power_about);
            leftText.setText(R.string.before_and_after_the_power);
            rightText.setText(R.string.left_and_right_the_power);
        }

        leftImage.setOnClickListener(modeClickListener);
        rightImage.setOnClickListener(modeClickListener);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Lock toggles reach lockSwitchListener, which updates the two texts of the interface that
        // was toggled.
        mLvInterface1.setSwitchListener(lockSwitchListener);
        mLvInterface2.setSwitchListener(lockSwitchListener);
        mLvInterface3.setSwitchListener(lockSwitchListener);
    }

    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label written depends on driveMode, matching the images set in initListener.
            // Only the left and right images carry this listener.
            if (driveMode == 1) {
                // 差分
                switch (v.getId()) {
                    case R.id.iv_left:
                        selectedTextView.setText(ResUtils.getString(R.string.left_the_power));
                        break;
                    case R.id.iv_right:
                        selectedTextView.setText(ResUtils.getString(R.string.right_the_power));
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.iv_left:
                        selectedTextView.setText(ResUtils.getString(R.string.before_and_after_the_power));
                        break;
                    case R.id.iv_right:
                        selectedTextView.setText(ResUtils.getString(R.string.left_and_right_the_power));
                        break;
                }

            }
            // The dialog is dismissed after either choice.
            modeDialog.dismiss();
        }
    };

    private View.OnClickListener interfaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Index 0 is positive and index 1 is negative; showOrientDialog preselects index 0 and
            // writes orients[selectedOrient].
            final String[] orients = {ResUtils.getString(R.string.positive), ResUtils.getString(R.string.negative)};
            selectedOrient = 0;
            switch (v.getId()) {
                case R.id.et_interface1_1:
                case R.id.et_interface2_1:
                case R.id.et_interface3_1:
                    // Icon types 2 and 3 have a fixed mode, so taps on a mode text are ignored;
                    // updateLockState also makes those texts unclickable.
                    if (iconType == 1 || iconType == 4) {
                        selectedTextView = (TextView) v;
                        modeDialog.show();
                    }
                    break;

                case R.id.et_interface1_2:
                case R.id.et_interface2_2:
                case R.id.et_interface3_2:
                    showOrientDialog((TextView) v, orients);
                    break;

                case R.id.tv_confirm:
                    saveSettings();
                    break;
            }

        }
    };

    /**
     * Confirm copies the selected label into tv, and cancel leaves tv unchanged. Because 0 is
     * preselected and selectedOrient was reset to 0, confirming without a tap sets positive even
     * if the text showed negative.
     */
    private void showOrientDialog(final TextView tv, final String[] orients) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.select_rotation_motor)
                .setSingleChoiceItems(orients, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedOrient = which;
                    }
                })
                .setPositiveButton(ResUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv.setText(orients[selectedOrient]);
                    }
                })
                .setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields through the ViewBinder's unbind.
        ButterKnife.unbind(this);
    }

    private void saveSettings() {
        // The shown label becomes a stored code; for example, the right-power label becomes "x-y".
        String mode1 = toModeCode(mEtInterface11.getText().toString());
        String orient1 = mEtInterface12.getText().toString().trim();
        // Empty text stores null, the positive label stores "true", and any other non-empty text
        // stores "false".
        if (!TextUtils.isEmpty(orient1)) {
            if (ResUtils.getString(R.string.positive).equals(orient1)) {
                orient1 = "true";
            } else {
                orient1 = "false";
            }
        } else {
            orient1 = null;
        }
        // The lock position is saved as the switch flag, so an unlocked interface stores false.
        boolean switch1 = mLvInterface1.getLockState();

        String mode2 = toModeCode(mEtInterface21.getText().toString());
        String orient2 = mEtInterface22.getText().toString().trim();
        if (!TextUtils.isEmpty(orient2)) {
            if (ResUtils.getString(R.string.positive).equals(orient2)) {
                orient2 = "true";
            } else {
                orient2 = "false";
            }
        } else {
            orient2 = null;
        }
        boolean switch2 = mLvInterface2.getLockState();

        String mode3 = toModeCode(mEtInterface31.getText().toString());
        String orient3 = mEtInterface32.getText().toString().trim();
        if (!TextUtils.isEmpty(orient3)) {
            if (ResUtils.getString(R.string.positive).equals(orient3)) {
                orient3 = "true";
            } else {
                orient3 = "false";
            }
        } else {
            orient3 = null;
        }
        boolean switch3 = mLvInterface3.getLockState();

        // Values are written into the bean object that Global returns. The side chosen in initView
        // picks which set of nine setters is used.
        final ModeBean bean = Global.getModeBean();
        if (isLeftSide) {
            // 更新左手柄配置
            bean.setInterMode1(mode1);
            bean.setInterOrient1(orient1);
            bean.setInterSwitch1(switch1);
            bean.setInterMode2(mode2);
            bean.setInterOrient2(orient2);
            bean.setInterSwitch2(switch2);
            bean.setInterMode3(mode3);
            bean.setInterOrient3(orient3);
            bean.setInterSwitch3(switch3);
        } else {
            // 更新右手柄配置
            bean.setInterModeRight1(mode1);
            bean.setInterOrientRight1(orient1);
            bean.setInterSwitchRight1(switch1);
            bean.setInterModeRight2(mode2);
            bean.setInterOrientRight2(orient2);
            bean.setInterSwitchRight2(switch2);
            bean.setInterModeRight3(mode3);
            bean.setInterOrientRight3(orient3);
            bean.setInterSwitchRight3(switch3);
        }
        // Closing the activity ends the edit after the bean is updated.
        activity.finish();
    }

    /**
     * Converts a shown label back to its code. It is only a partial inverse of setModeText: with
     * driveMode 1 a stored "x" is shown as left power and saved back as "x+y". A label that
     * matches none of the four returns null.
     */
    private String toModeCode(String mode) {
        if (mode == null) {
            return null;
        }
        if (mode.equals(ResUtils.getString(R.string.before_and_after_the_power))) {
            return "y";
        } else if (mode.equals(ResUtils.getString(R.string.left_and_right_the_power))) {
            return "x";
        } else if (mode.equals(ResUtils.getString(R.string.left_the_power))) {
            return "x+y";
        } else if (mode.equals(ResUtils.getString(R.string.right_the_power))) {
            return "x-y";
        }
        return null;
    }

    /**
     * Icon types 2 and 3 show a fixed label whatever the code. Types 1 and 4 translate the code
     * according to driveMode, with an empty code falling back to a default label. Any other icon
     * type, any driveMode other than 1 or 2, and any unknown code leave the text as it was.
     */
    private void setModeText(TextView tv, String mode) {
        switch (iconType) {
            case 1:
            case 4:
                switch (driveMode) {
                    case 1:
                        if (TextUtils.isEmpty(mode)) {
                            tv.setText(ResUtils.getString(R.string.left_the_power));
                        } else {
                            switch (mode) {
                                case "y":
                                case "x":
                                case "x+y":
                                    tv.setText(ResUtils.getString(R.string.left_the_power));
                                    break;
                                case "x-y":
                                    // With driveMode 1, only "x-y" shows right power; "y", "x" and
                                    // "x+y" all show left power.
                                    tv.setText(ResUtils.getString(R.string.right_the_power));
                                    break;
                            }
                        }
                        break;
                    case 2:
                        if (TextUtils.isEmpty(mode)) {
                            tv.setText(ResUtils.getString(R.string.left_and_right_the_power));
                        } else {
                            switch (mode) {
                                case "x":
                                    tv.setText(ResUtils.getString(R.string.left_and_right_the_power));
                                    break;
                                case "y":
                                    // With driveMode 2, only "y" shows before-and-after; "x",
                                    // "x+y" and "x-y" show left-and-right.
                                    tv.setText(ResUtils.getString(R.string.before_and_after_the_power));
                                    break;
                                case "x+y":
                                case "x-y":
                                    tv.setText(ResUtils.getString(R.string.left_and_right_the_power));
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 2:
                tv.setText(ResUtils.getString(R.string.before_and_after_the_power));
                break;
            case 3:
                tv.setText(ResUtils.getString(R.string.left_and_right_the_power));
                break;

        }
    }

    /**
     * Both callbacks route by LockView id to updateLockState with that interface's pair of texts:
     * true on lock and false on unlock.
     */
    LockView.switchListener lockSwitchListener = new LockView.switchListener() {
        @Override
        public void onLock(LockView view) {
            switch (view.getId()) {
                case R.id.lv_interface1:
                    updateLockState(mLvInterface1, true, mEtInterface11, mEtInterface12);
                    break;
                case R.id.lv_interface2:
                    updateLockState(mLvInterface2, true, mEtInterface21, mEtInterface22);
                    break;
                case R.id.lv_interface3:
                    updateLockState(mLvInterface3, true, mEtInterface31, mEtInterface32);
                    break;
            }
        }

        @Override
        public void onUnlock(LockView view) {
            switch (view.getId()) {
                case R.id.lv_interface1:
                    updateLockState(mLvInterface1, false, mEtInterface11, mEtInterface12);
                    break;
                case R.id.lv_interface2:
                    updateLockState(mLvInterface2, false, mEtInterface21, mEtInterface22);
                    break;
                case R.id.lv_interface3:
                    updateLockState(mLvInterface3, false, mEtInterface31, mEtInterface32);
                    break;
            }
        }
    };


    /**
     * Locked means editable: the affected texts get the solid background and become clickable,
     * while unlocked gives the translucent background and no clicks. The slider is placed at 1
     * when locked and 0 otherwise, matching the state passed in from initView.
     */
    private void updateLockState(LockView lockView, boolean isLock, TextView modeText, TextView orientText) {

        // For fixed-mode icons only the orientation text follows the lock; the mode text stays
        // translucent and unclickable.
        if (iconType == 3 || iconType == 2) {
            // 固定模式: 模式项不可点, 只能改方向
            if (isLock) {
                orientText.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
            } else {
                orientText.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
            }
            modeText.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
            lockView.setSlideLocation(isLock ? 1 : 0);
            modeText.setClickable(false);
            orientText.setClickable(isLock);
            return;
        }

        if (isLock) {
            modeText.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
            orientText.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
        } else {
            modeText.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
            orientText.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
        }
        lockView.setSlideLocation(isLock ? 1 : 0);
        // With types 1 and 4 both texts follow the lock, so a mode tap can reach
        // interfaceClickListener only while locked.
        modeText.setClickable(isLock);
        orientText.setClickable(isLock);

    }
}
