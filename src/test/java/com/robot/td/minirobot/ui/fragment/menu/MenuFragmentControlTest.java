/*
 * Stores two custom modes, each with six shortcuts, then hosts MenuFragmentControl in a plain
 * FragmentActivity. The test toggles edit mode, which shows a delete icon on every card. Delete
 * removes a mode and its shortcuts only from the card at child 0, leaving the other mode's six
 * intact. Turning edit mode off hides the icon again. The database is cleared before and after so
 * rows do not carry between tests.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.ui.activity.control.edit.CustomModeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Menu tab 1 in edit mode: deleting a custom mode. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentControlTest {

    /**
     * Both annotations make the same method run before and after each test.
     */
    @Before
    @After
    public void clearModes() {
        CustomModeTest.clearModes();
    }

    /**
     * Each mode gets icon 1 and six shortcuts named after it with icons 0 to 5, so
     * findShortcuts(name) returns 6 for a mode that is stored.
     */
    private static void store(String name) {
        ModeBean mode = new ModeBean();
        mode.setName(name);
        mode.setIcon(1);
        DBUtils3_0.insertMode(mode);
        List<ShortcutBean> shortcuts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ShortcutBean shortcut = new ShortcutBean();
            shortcut.setName(name);
            shortcut.setIcon(i);
            shortcuts.add(shortcut);
        }
        DBUtils3_0.insertShortcuts(shortcuts);
    }

    private static View delete(RecyclerView cards, int i) {
        // i is a laid-out child index, not an adapter position.
        return cards.getChildAt(i).findViewById(R.id.iv_delete);
    }

    @Test
    public void editModeShowsDeleteWhichRemovesTheCentredModeAndItsShortcuts() {
        store("Crane");
        store("Digger");
        FragmentActivity menu = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MenuFragmentControl fragment = new MenuFragmentControl();
        // commitNow attaches the fragment synchronously; the looper is then drained so the list
        // lays out both cards.
        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView cards = (RecyclerView) menu.findViewById(R.id.rv_model);
        assertEquals(2, cards.getChildCount());
        assertEquals(View.GONE, delete(cards, 0).getVisibility());

        fragment.switchEditMode();
        assertEquals(View.VISIBLE, delete(cards, 0).getVisibility());
        assertEquals(View.VISIBLE, delete(cards, 1).getVisibility());
        // only the centred card can be deleted
        delete(cards, 1).performClick();
        // The click on child 1 deletes nothing, so both modes remain.
        assertEquals(2, DBUtils3_0.getAllModes().size());
        // Child 0 is the card that can be deleted, and it holds "Crane", the first mode stored.
        delete(cards, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(DBUtils3_0.findMode("Crane"));
        assertTrue(DBUtils3_0.findShortcuts("Crane").isEmpty());
        assertEquals(6, DBUtils3_0.findShortcuts("Digger").size());
        assertEquals(1, cards.getChildCount());
        assertEquals("Digger", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_model)).getText().toString());

        fragment.switchEditMode();
        assertEquals(View.GONE, delete(cards, 0).getVisibility());
    }
}
