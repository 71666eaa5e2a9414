/*
 * Walks a custom control mode through its editing screens as a user would, then checks what
 * DBUtils3_0 stored and how ControlActivity drives the robot with it. Screens are Robolectric
 * controllers on a stack. open pushes a new top and pauses the old one, back pops a finished top
 * and resumes the one below, and next reads the intent the top started, which feeds the following
 * open. start and createHoist chain these into the flow from name and icons to save. The database
 * is cleared before and after each test.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.standin.StandInRobot;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentControl;
import com.robot.td.minirobot.ui.view.CHModelItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.List;

/** Create and edit a custom control mode through its screens, from the menu's add button to save. */
@RunWith(RobolectricTestRunner.class)
public class CustomModeTest {

    /** The database outlives a test in its sandbox: each test starts and ends with no modes. */
    @Before
    @After
    public void clear() {
        clearModes();
    }

    public static void clearModes() {
        // Deletes each stored mode together with its shortcuts, by name. The list is fetched once,
        // before any deletion.
        for (ModeBean mode : DBUtils3_0.getAllModes()) {
            DBUtils3_0.deleteMode(mode.getName());
            DBUtils3_0.deleteShortcuts(mode.getName());
        }
    }

    /** The screens open, the top first: each one opened pauses the one below, as on a device. */
    private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // A top screen that finished on its own is removed only here, once the next screen opens
        // over it.
        ActivityController<? extends Activity> top = screens.peek();
        if (top != null) {
            top.pause();
            if (top.get().isFinishing()) {
                screens.pop().stop().destroy();
            }
        }
        // setup takes the new screen to resumed. It is pushed so that peek returns it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.push(screen);
        return screen.get();
    }

    /** The screen the top one started. */
    Intent next() {
        // Robolectric's getNextStartedActivity removes the intent it returns, and gives null when
        // nothing was started.
        return shadowOf(screens.peek().get()).getNextStartedActivity();
    }

    /** The top screen has finished: the one below comes back. */
    void back() {
        // back is only for a screen that has called finish. Popping it ends its lifecycle, and the
        // screen under it resumes.
        assertTrue(screens.peek().get().isFinishing());
        screens.pop().pause().stop().destroy();
        if (!screens.isEmpty()) {
            screens.peek().resume();
        }
    }

    void click(int id) {
        screens.peek().get().findViewById(id).performClick();
        // Idles so that dialogs and started activities posted by the click exist before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a child of a row of icons. Unlike click, it does not idle the looper.
     */
    void pick(int row, int index) {
        ((ViewGroup) screens.peek().get().findViewById(row)).getChildAt(index).performClick();
    }

    /** Picks an entry of the open list dialog and confirms. */
    void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list row is clicked with no view and its position as id, which selects it. The
        // positive button then confirms.
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Name, icons and drive as the menu's add button starts them, up to the mode's overview.
     * Left handle type 1 (mode picker), right handle type 2 (fixed forward and back).
     */
    void start(String name, int drive) {
        // Opened with no intent. Icon child 2 and right-handle child 1 are picked; the stored mode
        // shows them as icon 2 and right icon 2.
        SelectModeIconActivity icons = open(SelectModeIconActivity.class, null);
        ((EditText) icons.findViewById(R.id.et_mode_name)).setText(name);
        pick(R.id.ll_mode_icons, 2);
        pick(R.id.ll_right_icons, 1);
        click(R.id.tv_confirm);
        // Confirming finishes the icon screen. It is popped when the drive screen opens over it.
        assertTrue(icons.isFinishing());
        open(SelectDifferencesMode.class, next());
        // drive is the id of a drive choice, iv_differe or iv_no_differe. Its click starts the
        // mode overview, an EditHandleActivity.
        click(drive);
        open(EditHandleActivity.class, next());
    }

    /** Left handle: interface 1 on, right power (x-y), reversed; shortcut 2: interface 2 on, gear 3. */
    void createHoist() {
        start("Hoist", R.id.iv_differe);
        // The overview's left handle opens a second EditHandleActivity for that handle.
        click(R.id.hv_control_left);
        open(EditHandleActivity.class, next());
        click(R.id.lv_interface1);
        click(R.id.et_interface1_1);
        // The first field opens a dialog, and its iv_right picks right power, stored as x-y.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_right).performClick();
        click(R.id.et_interface1_2);
        // Entry 1 of the direction list is stored as orient "false".
        choose(1);
        click(R.id.tv_confirm);
        // Confirm finishes the handle screen, and back returns to the overview.
        back();

        // Shortcut 2 opens its own editor. Entry 2 of its gear list is stored as gear 9, as the
        // tests assert.
        click(R.id.iv_bt2);
        open(EditHandleActivity.class, next());
        click(R.id.lv_interface2);
        click(R.id.et_interface2_1);
        choose(2);
        click(R.id.tv_confirm);
        back();
        // The overview's confirm saves the mode and all six shortcuts, then finishes.
        click(R.id.tv_confirm);
        back();
    }

    @Test
    @Config(shadows = StandInRobot.RealSleep.class)
    public void createdModeIsStoredListedAndDrivesTheRobotByItsSettings() {
        createHoist();
        ModeBean mode = DBUtils3_0.findMode("Hoist");
        assertEquals(Integer.valueOf(2), mode.getIcon());
        assertEquals(Integer.valueOf(1), mode.getLeftIcon());
        assertEquals(Integer.valueOf(2), mode.getRightIcon());
        assertEquals("x-y", mode.getInterMode1());
        assertEquals("false", mode.getInterOrient1());
        // a row left off keeps the label shown: left power, forward
        assertEquals("x+y", mode.getInterMode2());
        assertEquals(Boolean.FALSE, mode.getInterSwitch2());
        List<ShortcutBean> shortcuts = DBUtils3_0.findShortcuts("Hoist");
        // All six shortcuts are saved in icon order 0 to 5, including those never edited.
        assertEquals(6, shortcuts.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(Integer.valueOf(i), shortcuts.get(i).getIcon());
        }
        assertEquals(Integer.valueOf(9), shortcuts.get(1).getInterGear2());
        assertEquals(Boolean.TRUE, shortcuts.get(1).getInterSwitch2());

        // the menu's control tab lists it; its control label opens the control screen
        FragmentActivity menu = open(FragmentActivity.class, null);
        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MenuFragmentControl()).commitNow();
        ShadowLooper.idleMainLooper();
        // The first card in rv_model is the only stored mode.
        CHModelItemView card = (CHModelItemView) ((RecyclerView) menu.findViewById(R.id.rv_model)).getChildAt(0);
        assertEquals("Hoist", ((TextView) card.findViewById(R.id.tv_model)).getText().toString());
        card.secondLabelView.performClick();
        // The control intent is already queued. The robot is powered on before the control screen
        // is built from it.
        StandInRobot robot = new StandInRobot(MyApplication.getInstance(), false).powerOn();
        try {
            ControlActivity control = open(ControlActivity.class, next());
            assertTrue(StandInRobot.await(() -> BluetoothReciverService.getInstance(control).connected));
            // left stick x 7, y 10 in slow gear: 2, 3; interface 1 reversed x - y; interface 2 off
            control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 400, 0));
            control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 360, 0));
            // x-y = 2-3 = -1, reversed to 1. Interface 2 is off, so it sends 0.
            assertFrame(robot, 1, 0, 0);
            click(R.id.iv_bt2);
            // Shortcut 2 switches interface 2 on at gear 9.
            assertFrame(robot, 1, 9, 0);
        } finally {
            // Only the control screen is torn down here. The robot is powered off even if an
            // assertion failed.
            screens.pop().pause().stop().destroy();
            robot.powerOff();
        }
    }

    /** Waits until the robot receives a frame whose bytes from [4] are these. */
    private static void assertFrame(StandInRobot robot, int... bytes) {
        assertTrue(StandInRobot.await(() -> {
            List<byte[]> frames = robot.written();
            if (frames.isEmpty()) {
                return false;
            }
            byte[] frame = frames.get(frames.size() - 1);
            for (int i = 0; i < bytes.length; i++) {
                // Unlike ControlActivityTest's assertFrame, the frame length is not checked.
                if (frame[4 + i] != bytes[i]) {
                    return false;
                }
            }
            return true;
        }));
    }

    @Test
    public void namingAStoredModeEditsItAndSaveUpdatesIt() {
        createHoist();
        // The id shows that saving updated the stored row rather than adding a new one.
        long id = DBUtils3_0.findMode("Hoist").getId();
        // separate drive; the fixed right handle has no mode picker
        start("Hoist", R.id.iv_no_differe);
        click(R.id.hv_control_right);
        open(EditHandleActivity.class, next());
        click(R.id.lv_interface3);
        // The dialog count is the same before and after the click: interface 3's first field opens
        // nothing on the fixed right handle.
        int shown = ShadowDialog.getShownDialogs().size();
        click(R.id.et_interface3_1);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        click(R.id.tv_confirm);
        back();

        // Shortcut 6 gets interface 1, list entry 1, saved as gear 6.
        click(R.id.iv_bt6);
        open(EditHandleActivity.class, next());
        click(R.id.lv_interface1);
        click(R.id.et_interface1_1);
        choose(1);
        click(R.id.tv_confirm);
        back();
        click(R.id.tv_confirm);
        back();

        // There is still one mode with the same id. Values set in the first pass, such as
        // interface 1's x-y and shortcut 2's gear 9, survive the second.
        assertEquals(1, DBUtils3_0.getAllModes().size());
        ModeBean mode = DBUtils3_0.findMode("Hoist");
        assertEquals(id, (long) mode.getId());
        assertEquals("x-y", mode.getInterMode1());
        assertEquals("y", mode.getInterModeRight3());
        assertEquals(Boolean.TRUE, mode.getInterSwitchRight3());
        List<ShortcutBean> shortcuts = DBUtils3_0.findShortcuts("Hoist");
        assertEquals(6, shortcuts.size());
        assertEquals(Integer.valueOf(9), shortcuts.get(1).getInterGear2());
        assertEquals(Integer.valueOf(6), shortcuts.get(5).getInterGear1());
    }
}
