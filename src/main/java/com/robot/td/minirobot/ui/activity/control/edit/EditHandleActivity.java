/*
 * Chosen by EDIT_PAGE, the screen runs in one of two forms: page 0 shows the mode's two handles
 * and six shortcut buttons with its own layout, while pages 1 and 2 are a further copy of this
 * activity that only hosts an editing fragment. Global's mode bean and shortcut list are the state
 * that every copy reads and the fragments edit. On return, page 0 refreshes its shortcut buttons.
 * Its confirm button writes both to DBUtils3_0.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.fragment.control.edit.EditHandleFragment;
import com.robot.td.minirobot.ui.fragment.control.edit.EditShortcutFragment;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.List;

/**
 * Edits Global's mode. Opened from SelectDifferencesMode it shows the mode: a tap on a handle or
 * a shortcut button stores "edit_what" or "editing_bt" and opens this screen again on
 * EDIT_PAGE 1 (EditHandleFragment) or 2 (EditShortcutFragment), which finish it on confirm. Save
 * stores the mode and its six shortcuts.
 */
public class EditHandleActivity extends CHBGActivity {

    /**
     * Intent extra key: absent or 0 gives the overview page, 1 the handle editor, and any other
     * value the shortcut editor.
     */
    public static final String EDIT_PAGE = "edit_page";

    /**
     * From "edit_hand_differe": 1 = differential drive, 2 = not.
     */
    public int driveMode;
    /**
     * Read once in initView; it decides the layout and whether the page 0 views exist at all.
     */
    private int page;
    /**
     * Filled only on page 0 and left null on pages 1 and 2. Index i is shortcut i, both for the
     * alpha in onResume and for "editing_bt".
     */
    private ImageView[] shortcutButtons;

    @Override
    protected void initView() {
        // Defaults to 1 when absent; openPage passes it on unchanged, so the editing pages see the
        // same drive mode.
        driveMode = getIntent().getIntExtra("edit_hand_differe", 1);
        page = getIntent().getIntExtra(EDIT_PAGE, 0);
        // Assigned before super.initView is called, so that call runs with this page's layout;
        // only the frame layout holds bgFrameLayout.
        layoutId = page == 0 ? R.layout.activity_edit_handle : R.layout.ch_activity_bg_framelayout;
        super.initView();
        titleText.setText(Global.getModeBean().getName());
        // Pages 1 and 2 return here, so none of the page 0 views are looked up or wired.
        if (page != 0) {
            getSupportFragmentManager().beginTransaction().replace(R.id.bgFrameLayout,
                    page == 1 ? new EditHandleFragment() : new EditShortcutFragment()).commit();
            return;
        }
        shortcutButtons = new ImageView[]{(ImageView) findViewById(R.id.iv_bt1), (ImageView) findViewById(R.id.iv_bt2),
                (ImageView) findViewById(R.id.iv_bt3), (ImageView) findViewById(R.id.iv_bt4),
                (ImageView) findViewById(R.id.iv_bt5), (ImageView) findViewById(R.id.iv_bt6)};
        for (ImageView button : shortcutButtons) {
            button.setOnClickListener(this);
        }
        HandshankView1 left = (HandshankView1) findViewById(R.id.hv_control_left);
        HandshankView1 right = (HandshankView1) findViewById(R.id.hv_control_right);
        // The handle icon types 1..4 picked in SelectModeIconActivity.
        left.setImage(Global.getModeBean().getLeftIcon());
        right.setImage(Global.getModeBean().getRightIcon());
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    /**
     * Shortcuts with a setting show solid, as on the control screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page check keeps the null shortcutButtons of pages 1 and 2 untouched. On page 0 this
        // also runs when an editing copy finishes, so an edited shortcut shows at once; Global's
        // list must hold at least six entries or get(i) throws.
        if (page == 0) {
            List<ShortcutBean> shortcuts = Global.getShortcutBeans();
            for (int i = 0; i < shortcutButtons.length; i++) {
                shortcutButtons[i].setAlpha(CalculateUtils.isShortcutSet(shortcuts.get(i)) ? 1f : .5f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hv_control_left:
            case R.id.hv_control_right:
                // 0 marks the left handle and 1 the right one for the handle editor.
                SpUtils.putInt("edit_what", v.getId() == R.id.hv_control_left ? 0 : 1);
                openPage(1);
                break;
            case R.id.tv_confirm:
                save();
                break;
            default:
                // Any other click is matched by identity against the six shortcut buttons; the
                // matching index 0..5 tells the shortcut editor which one to change.
                for (int i = 0; i < shortcutButtons.length; i++) {
                    if (v == shortcutButtons[i]) {
                        SpUtils.putInt("editing_bt", i);
                        openPage(2);
                    }
                }
                break;
        }
    }

    private void openPage(int page) {
        // A new copy of this activity opens on top; when its fragment finishes it, this page 0
        // copy resumes.
        startActivity(new Intent(this, EditHandleActivity.class)
                .putExtra("edit_hand_differe", driveMode).putExtra(EDIT_PAGE, page));
    }

    /**
     * A mode or shortcuts loaded from the database have an id and are updated; new ones are inserted.
     */
    private void save() {
        ModeBean mode = Global.getModeBean();
        if (mode.getId() == null) {
            DBUtils3_0.insertMode(mode);
        } else {
            DBUtils3_0.updateMode(mode);
        }
        List<ShortcutBean> shortcuts = Global.getShortcutBeans();
        // Only the first shortcut's id is checked. SelectModeIconActivity hands over either six
        // stored shortcuts or six new ones without ids, so one entry speaks for all.
        if (shortcuts.get(0).getId() == null) {
            DBUtils3_0.insertShortcuts(shortcuts);
        } else {
            DBUtils3_0.updateShortcuts(shortcuts);
        }
        Utils.showToastRes(R.string.save_success);
        finish();
    }
}
