/*
 * Lets the user edit six motor shortcuts, each with three interface rows made of a gear field, a
 * direction field and a lock switch. The list of shortcut beans comes from Global, and the
 * starting index comes from the "editing_bt" preference. showShortcut copies the selected bean
 * into the views, and saveShortcut copies the views back into that same bean. Each shortcut button
 * and the confirm button call saveShortcut before the index changes or the activity finishes. Gear
 * and direction values are chosen in single-choice dialogs, and a row's fields respond to clicks
 * only while its LockView is locked.
 */
package com.robot.td.minirobot.ui.fragment.control.edit;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.view.LockView;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.List;

public class EditShortcutFragment extends BaseFragment {


    @Bind(R.id.iv_bt1)
    ImageView mIvBt1;
    @Bind(R.id.iv_bt2)
    ImageView mIvBt2;
    @Bind(R.id.iv_bt3)
    ImageView mIvBt3;
    @Bind(R.id.iv_bt4)
    ImageView mIvBt4;
    @Bind(R.id.iv_bt5)
    ImageView mIvBt5;
    @Bind(R.id.iv_bt6)
    ImageView mIvBt6;
    @Bind(R.id.lv_interface1)
    LockView mLvInterface1;
    @Bind(R.id.lv_interface2)
    LockView mLvInterface2;
    @Bind(R.id.lv_interface3)
    LockView mLvInterface3;
    @Bind(R.id.tv_confirm)
    TextView mTvConfirm;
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
    /**
     * Index into shortcuts of the shortcut on screen, 0 to 5 for the six buttons. saveShortcut,
     * showShortcut and highlightButton all read it, so it must change only after the screen has
     * been saved.
     */
    private int currentShortcut;
    private List<ShortcutBean> shortcuts;
    /**
     * Stays true only until the first applySwitchState call of the fragment's life.
     */
    private boolean firstLayout = true;

    @Override
    protected void initView() {
        super.initView();
        // The layout is inflated with no parent, and binding right after it fills every @Bind
        // field from this root.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_edit_shortcut, null);
        ButterKnife.bind(this, rootView);
    }

    /**
     * One listener serves all thirteen clickable views and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset to 0 to match the dialog's preselected first item, so confirming without
            // touching the list picks the first option.
            dialogChoice = 0;
            switch (v.getId()) {
                case R.id.et_interface1_1:
                case R.id.et_interface2_1:
                case R.id.et_interface3_1:
                    showOptionDialog((TextView) v, 1);

                    break;
                case R.id.et_interface1_2:
                case R.id.et_interface2_2:
                case R.id.et_interface3_2:
                    showOptionDialog((TextView) v, 2);

                    break;
                // saveShortcut must run while currentShortcut still names the old shortcut,
                // because it writes the screen into shortcuts.get(currentShortcut). For example,
                // pressing button 3 while editing shortcut 0 saves the screen into bean 0, then
                // sets the index to 2 and shows bean 2. Reversing the order would copy shortcut
                // 0's screen onto bean 2.
                case R.id.iv_bt1:
                    saveShortcut();
                    currentShortcut = 0;
                    highlightButton(currentShortcut);
                    showShortcut();
                    break;
                case R.id.iv_bt2:
                    saveShortcut();
                    currentShortcut = 1;
                    highlightButton(currentShortcut);
                    showShortcut();
                    break;
                case R.id.iv_bt3:
                    saveShortcut();
                    currentShortcut = 2;
                    highlightButton(currentShortcut);
                    showShortcut();
                    break;
                case R.id.iv_bt4:
                    saveShortcut();
                    currentShortcut = 3;
                    highlightButton(currentShortcut);
                    showShortcut();
                    break;
                case R.id.iv_bt5:
                    saveShortcut();
                    currentShortcut = 4;
                    highlightButton(currentShortcut);
                    showShortcut();
                    break;
                case R.id.iv_bt6:
                    saveShortcut();
                    currentShortcut = 5;
                    highlightButton(currentShortcut);
                    showShortcut();
                    break;
                // Keeps the edits of the current shortcut in its bean before the host activity
                // closes.
                case R.id.tv_confirm:
                    saveShortcut();
                    activity.finish();
                    break;
            }
        }
    };

    @Override
    protected void initListener() {
        super.initListener();
        mEtInterface11.setOnClickListener(clickListener);
        mEtInterface12.setOnClickListener(clickListener);
        mEtInterface21.setOnClickListener(clickListener);
        mEtInterface22.setOnClickListener(clickListener);
        mEtInterface31.setOnClickListener(clickListener);
        mEtInterface32.setOnClickListener(clickListener);
        mIvBt1.setOnClickListener(clickListener);
        mIvBt2.setOnClickListener(clickListener);
        mIvBt3.setOnClickListener(clickListener);
        mIvBt4.setOnClickListener(clickListener);
        mIvBt5.setOnClickListener(clickListener);
        mIvBt6.setOnClickListener(clickListener);
        mTvConfirm.setOnClickListener(clickListener);

        // Needs the views bound in initView. The preference value must be a valid index into
        // shortcuts, and highlightButton reads entries 0 to 5, so the list needs at least six
        // beans.
        shortcuts = Global.getShortcutBeans();
        //从sp中拿出要编辑的button的对象
        currentShortcut = SpUtils.getInt("editing_bt");
        highlightButton(currentShortcut);
        showShortcut();
    }

    /**
     * 从数据库中取出对应的数据
     */
    private void showShortcut() {
        // Null values in the bean fall back to defaults: a null gear shows "1", a null direction
        // shows the positive string, and a null switch leaves the row unlocked.
        ShortcutBean bean = shortcuts.get(currentShortcut);
        Integer gear1 = bean.getInterGear1();
        Boolean orient1 = bean.getInterOrient1();
        Integer gear2 = bean.getInterGear2();
        Boolean orient2 = bean.getInterOrient2();
        Integer gear3 = bean.getInterGear3();
        Boolean orient3 = bean.getInterOrient3();
        //根据库里面的数据来设置档位和方向
        showGearAndOrient(mEtInterface11, gear1, mEtInterface12, orient1);
        showGearAndOrient(mEtInterface21, gear2, mEtInterface22, orient2);
        showGearAndOrient(mEtInterface31, gear3, mEtInterface32, orient3);

        //根据库里面地数据来设置锁定状态
        Boolean switch1 = bean.getInterSwitch1();
        Boolean switch2 = bean.getInterSwitch2();
        Boolean switch3 = bean.getInterSwitch3();
        applySwitchState(mLvInterface1, switch1 == null ? false : switch1, mEtInterface11, mEtInterface12);
        applySwitchState(mLvInterface2, switch2 == null ? false : switch2, mEtInterface21, mEtInterface22);
        applySwitchState(mLvInterface3, switch3 == null ? false : switch3, mEtInterface31, mEtInterface32);
        // An index outside 0 to 5 skips this step and leaves the previous switchState values in
        // place.
        switch (currentShortcut) {
            case 0:
                loadSwitchStates(shortcut1States);
                break;
            case 1:
                loadSwitchStates(shortcut2States);
                break;
            case 2:
                loadSwitchStates(shortcut3States);
                break;
            case 3:
                loadSwitchStates(shortcut4States);
                break;
            case 4:
                loadSwitchStates(shortcut5States);
                break;
            case 5:
                loadSwitchStates(shortcut6States);
                break;
        }

    }

    /**
     * Copies slots 0 to 2 of the given array into switchState1..3, the reverse of
     * saveSwitchStates.
     */
    private void loadSwitchStates(boolean[] shortcutStates) {
        switchState1 = shortcutStates[0];
        switchState2 = shortcutStates[1];
        switchState3 = shortcutStates[2];
    }

    /**
     * Turns a stored gear value into the digit shown. For example, 6 shows "2" and 12 shows "4",
     * while null, 0 or any value not divisible into the four cases shows "1". For the direction,
     * null or true shows the positive string and false shows the negative one.
     */
    private void showGearAndOrient(TextView tv_gear, Integer gear, TextView tv_orient, Boolean orient) {
        int storedGear = (gear == null ? 0 : gear);
        // stored gear values are the shown gear times 3
        switch (storedGear) {
            case 3:
                tv_gear.setText("1");
                break;
            case 6:
                tv_gear.setText("2");
                break;
            case 9:
                tv_gear.setText("3");
                break;
            case 12:
                tv_gear.setText("4");
                break;
            default:
                tv_gear.setText("1");
                break;
        }
        tv_orient.setText(orient == null ? ResUtils.getString(R.string.positive) : (orient ? ResUtils.getString(R.string.positive) : ResUtils.getString(R.string.negative)));
    }

    @Override
    protected void loadData() {
        super.loadData();
        // All three LockViews share one listener, which tells them apart by view id.
        mLvInterface1.setSwitchListener(switchListener);
        mLvInterface2.setSwitchListener(switchListener);
        mLvInterface3.setSwitchListener(switchListener);
    }

    /**
     * Index of the item last picked in the open dialog. The single-choice callback updates it and
     * the confirm button reads it. Because every dialog shares it, the click listener resets it
     * before each dialog opens.
     */
    int dialogChoice;

    /**
     * type picks the list: 1 = gears "1".."4", 2 = positive/negative and 3 = durations. Any other
     * value leaves the title and items null.
     */
    private void showOptionDialog(final TextView view, int type) {
        String title = null;
        String[] chooses = null;
        switch (type) {
            case 1:
                title = ResUtils.getString(R.string.select_gear_motor);
                chooses = new String[]{"1", "2", "3", "4"};
                break;
            case 2:
                title = ResUtils.getString(R.string.select_rotation_motor);
                chooses = new String[]{ResUtils.getString(R.string.positive), ResUtils.getString(R.string.negative)};
                break;
            case 3:
                title = ResUtils.getString(R.string.select_duration_motor);
                chooses = new String[]{"0S", "1S", "2S", "3S", "4S", "5S", "∞"};
                break;
        }
        // Copied to a final local so that the confirm callback can index into it.
        final String[] finalChooses = chooses;
        // The dialog cannot be cancelled, so it closes only through its two buttons. Confirm
        // writes the chosen item's text straight into view; for example, the third gear item
        // writes "3", which saveShortcut later stores as 9. Cancel leaves the field's text
        // unchanged.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(false)
                .setSingleChoiceItems(chooses, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogChoice = which;
                    }
                })
                .setPositiveButton(ResUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        view.setText(finalChooses[dialogChoice]);
                    }
                })
                .setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Marks the chosen button as selected and fully opaque. Every other button is deselected and
     * drawn fully opaque if CalculateUtils.isShortcutSet reports its bean as set, or half
     * transparent otherwise. A clickPosition outside 0 to 5 leaves all six buttons deselected.
     */
    public void highlightButton(int clickPosition) {
        ImageView[] shortcutBts = {mIvBt1, mIvBt2, mIvBt3, mIvBt4, mIvBt5, mIvBt6};
        for (int i = 0; i < shortcutBts.length; i++) {
            if (i == clickPosition) {
                shortcutBts[i].setAlpha(1f);
                shortcutBts[i].setSelected(true);
            } else {
                shortcutBts[i].setSelected(false);
                //如果存在，则为实色
                if (CalculateUtils.isShortcutSet(shortcuts.get(i))) {
                    shortcutBts[i].setAlpha(1f);
                } else {
                    shortcutBts[i].setAlpha(.5f);
                }
            }
        }
    }

    /**
     * Locking a row gives its two fields the solid background and makes them clickable. Unlocking
     * fades them and blocks their dialogs. Any view id other than the three rows is ignored.
     */
    LockView.switchListener switchListener = new LockView.switchListener() {
        @Override
        public void onLock(LockView view) {
            switch (view.getId()) {
                case R.id.lv_interface1:
                    applySwitchState(mLvInterface1, true, mEtInterface11, mEtInterface12);
                    break;
                case R.id.lv_interface2:
                    applySwitchState(mLvInterface2, true, mEtInterface21, mEtInterface22);
                    break;
                case R.id.lv_interface3:
                    applySwitchState(mLvInterface3, true, mEtInterface31, mEtInterface32);
                    break;

            }
        }

        @Override
        public void onUnlock(LockView view) {
            switch (view.getId()) {
                case R.id.lv_interface1:
                    applySwitchState(mLvInterface1, false, mEtInterface11, mEtInterface12);
                    break;
                case R.id.lv_interface2:
                    applySwitchState(mLvInterface2, false, mEtInterface21, mEtInterface22);
                    break;
                case R.id.lv_interface3:
                    applySwitchState(mLvInterface3, false, mEtInterface31, mEtInterface32);
                    break;
            }
        }
    };
    /**
     * Per-shortcut copies of the three switchState flags, one array per button. saveSwitchStates
     * and loadSwitchStates use slots 0 to 2.
     */
    private boolean[] shortcut1States = new boolean[4];
    private boolean[] shortcut2States = new boolean[4];
    private boolean[] shortcut3States = new boolean[4];
    private boolean[] shortcut4States = new boolean[4];
    private boolean[] shortcut5States = new boolean[4];
    private boolean[] shortcut6States = new boolean[4];
    private boolean switchState1, switchState2, switchState3;

    /**
     * Reads the three rows from the screen and writes them into the current bean. Gear text is
     * multiplied by 3, so a shown "2" stores 6, and empty text stores null. A direction stores
     * true only when its text equals the positive string, and empty text stores null. Each switch
     * stores its LockView's lock state. Integer.valueOf throws on non-numeric text, but the texts
     * this class writes into gear fields are the digits 1 to 4.
     */
    private void saveShortcut() {
        //档位1
        String gear1 = mEtInterface11.getText().toString();
        String orient1 = mEtInterface12.getText().toString().trim();
        boolean is1Locked = mLvInterface1.getLockState();
        //档位2
        String gear2 = mEtInterface21.getText().toString();
        String orient2 = mEtInterface22.getText().toString().trim();
        boolean is2Locked = mLvInterface2.getLockState();
        //档位3
        String gear3 = mEtInterface31.getText().toString();
        String orient3 = mEtInterface32.getText().toString().trim();
        boolean is3Locked = mLvInterface3.getLockState();

        ShortcutBean shortcutBean = shortcuts.get(currentShortcut);
        shortcutBean.setInterGear1(TextUtils.isEmpty(gear1) ? null : Integer.valueOf(gear1) * 3);
        shortcutBean.setInterOrient1(TextUtils.isEmpty(orient1) ? null : ResUtils.getString(R.string.positive).equals(orient1));
        shortcutBean.setInterSwitch1(is1Locked);

        shortcutBean.setInterGear2(TextUtils.isEmpty(gear2) ? null : Integer.valueOf(gear2) * 3);
        shortcutBean.setInterOrient2(TextUtils.isEmpty(orient2) ? null : ResUtils.getString(R.string.positive).equals(orient2));
        shortcutBean.setInterSwitch2(is2Locked);

        shortcutBean.setInterGear3(TextUtils.isEmpty(gear3) ? null : Integer.valueOf(gear3) * 3);
        shortcutBean.setInterOrient3(TextUtils.isEmpty(orient3) ? null : ResUtils.getString(R.string.positive).equals(orient3));
        shortcutBean.setInterSwitch3(is3Locked);

        // An index outside 0 to 5 still updates the bean but skips saving the switch states.
        switch (currentShortcut) {
            case 0:
                saveSwitchStates(shortcut1States);
                break;
            case 1:
                saveSwitchStates(shortcut2States);
                break;
            case 2:
                saveSwitchStates(shortcut3States);
                break;
            case 3:
                saveSwitchStates(shortcut4States);
                break;
            case 4:
                saveSwitchStates(shortcut5States);
                break;
            case 5:
                saveSwitchStates(shortcut6States);
                break;
        }
    }

    /**
     * Inverse of loadSwitchStates: stores switchState1..3 in slots 0 to 2 of the given array.
     */
    private void saveSwitchStates(boolean[] shortcutStates) {
        shortcutStates[0] = switchState1;
        shortcutStates[1] = switchState2;
        shortcutStates[2] = switchState3;
    }

    /**
     * When locked (the row is in use), the two fields get the solid background and accept clicks.
     * When unlocked they get the translucent colour and ignore clicks, so no dialog opens.
     */
    private void applySwitchState(LockView lockView, boolean locked, TextView leftTv, TextView rightTv) {
        if (locked) {
            leftTv.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
            rightTv.setBackgroundColor(ResUtils.getColor(R.color.textBgColor));
        } else {
            leftTv.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
            rightTv.setBackgroundColor(ResUtils.getColor(R.color.alphaTextBgColor));
        }
        // Only the very first call places the slider directly with setSlideLocation (1 for locked,
        // 0 for unlocked) and then clears the flag. Every later call, including the other two rows
        // of the first showShortcut, goes through setLockState.
        if (firstLayout) {
            lockView.setSlideLocation(locked ? 1 : 0);
            firstLayout = false;
        } else {
            lockView.setLockState(locked);
        }
        leftTv.setClickable(locked);
        rightTv.setClickable(locked);
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls every bound view field, so the fragment no longer holds the destroyed
        // views. Any later callback that reads these fields finds null.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
