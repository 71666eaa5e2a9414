/*
 * Builds three rows of tappable choices (mode icon, left handle, right handle), each view tagged
 * with the value it stands for. A tap stores that value in one of three fields and redraws every
 * row's transparency. Confirm needs a non-blank name. It then loads or creates the mode and its
 * shortcuts under that name and applies the choices to them. Both go into Global, which the mode
 * screens read next.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.utils.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of a custom mode: its name, its icon (index in ICONS) and the icon type 1..4 of each
 * handle go into Global's ModeBean, with its six shortcuts, then SelectDifferencesMode opens. A
 * name that is stored already is loaded, so saving updates it.
 */
public class SelectModeIconActivity extends CHBGActivity {

    /**
     * A mode stores the index 0..3 into this array, not the drawable id.
     */
    public static final int[] ICONS = {R.drawable.mode_icon_1, R.drawable.mode_icon_2,
            R.drawable.mode_icon_3, R.drawable.mode_icon_4};

    private EditText nameText;
    private LinearLayout modeIcons;
    private LinearLayout leftIcons;
    private LinearLayout rightIcons;
    /**
     * Defaults: the first mode icon and handle type 1 on both sides, shown chosen before any tap.
     */
    private int icon = 0;
    private int leftIcon = 1;
    private int rightIcon = 1;

    public SelectModeIconActivity() {
        super(R.layout.activity_select_mode_icon);
    }

    @Override
    protected void initView() {
        super.initView();
        titleText.setText(R.string.edit);
        nameText = (EditText) findViewById(R.id.et_mode_name);
        modeIcons = (LinearLayout) findViewById(R.id.ll_mode_icons);
        leftIcons = (LinearLayout) findViewById(R.id.ll_left_icons);
        rightIcons = (LinearLayout) findViewById(R.id.ll_right_icons);
        // 64 dp in pixels: at density 2.0 each choice is 128 px square with 16 px margins (size /
        // 8).
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < ICONS.length; i++) {
            ImageView image = new ImageView(this);
            image.setImageResource(ICONS[i]);
            // Mode icons are tagged 0..3, handles 1..4; showChoice compares these tags with the
            // stored values.
            addChoice(modeIcons, image, i, size);
        }
        for (int type = 1; type <= 4; type++) {
            HandshankView1 left = new HandshankView1(this, null);
            left.setImage(type);
            addChoice(leftIcons, left, type, size);
            HandshankView1 right = new HandshankView1(this, null);
            right.setImage(type);
            addChoice(rightIcons, right, type, size);
        }
        showChoices();
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    private void addChoice(LinearLayout row, View view, int value, int size) {
        view.setTag(value);
        view.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        row.addView(view, params);
    }

    /**
     * The chosen entry of each row is opaque, the others half transparent.
     */
    private void showChoices() {
        showChoice(modeIcons, icon);
        showChoice(leftIcons, leftIcon);
        showChoice(rightIcons, rightIcon);
    }

    private void showChoice(LinearLayout row, int value) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // The tag is an Integer and value is boxed for equals, so the match is by number: with
            // leftIcon 3 only the left handle tagged 3 is opaque.
            child.setAlpha(child.getTag().equals(value) ? 1f : .5f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            next();
            return;
        }
        // Every view but confirm was added by addChoice, so its tag is an Integer; its parent row
        // tells which field it sets, and the last branch is the right handle row.
        int value = (Integer) v.getTag();
        if (v.getParent() == modeIcons) {
            icon = value;
        } else if (v.getParent() == leftIcons) {
            leftIcon = value;
        } else {
            rightIcon = value;
        }
        showChoices();
    }

    private void next() {
        String name = nameText.getText().toString().trim();
        // The name is trimmed first, so a name of spaces alone also shows the error and nothing
        // moves on.
        if (TextUtils.isEmpty(name)) {
            nameText.setError(getString(R.string.mode_name_hint));
            return;
        }
        // The name is the key for both the mode and its shortcuts. A mode found here keeps its id,
        // so EditHandleActivity's save updates it rather than inserting a copy.
        ModeBean mode = DBUtils3_0.findMode(name);
        List<ShortcutBean> shortcuts = DBUtils3_0.findShortcuts(name);
        if (mode == null) {
            mode = new ModeBean();
            mode.setName(name);
        }
        // Fewer than six stored shortcuts, none included, are replaced by six new ones without
        // ids, so saving inserts them.
        if (shortcuts.size() < 6) {
            shortcuts = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                ShortcutBean shortcut = new ShortcutBean();
                shortcut.setName(name);
                // the control screen finds a shortcut by its button index
                shortcut.setIcon(i);
                shortcuts.add(shortcut);
            }
        }
        // The current choices overwrite the icons of a loaded mode.
        mode.setIcon(icon);
        mode.setLeftIcon(leftIcon);
        mode.setRightIcon(rightIcon);
        Global.setModeBean(mode);
        Global.setShortcutBeans(shortcuts);
        startActivity(new Intent(this, SelectDifferencesMode.class));
        // Finished so Back from SelectDifferencesMode does not return to this form.
        finish();
    }
}
