/*
 * Drives the card carousel in CHSettingActivity. The card at position 0 is labelled with the
 * language string, and clicking it swaps the list to 12 language cards. Clicking position 0 again
 * stores language 1 and brings back the 3-card list. The card at position 2 opens
 * CHMineInfoActivity. A CHMenuActivity created after the change shows CHANGE_LANG_TIP, and a
 * second one created afterwards shows no dialog.
 */
package com.robot.td.minirobot.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.CHMenuActivity;
import com.robot.td.minirobot.ui.activity.account.CHMineInfoActivity;
import com.robot.td.minirobot.utils.LangUtils;
import com.robot.td.minirobot.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: the language cards, the menu's tip after a language change, the mine card. */
@RunWith(RobolectricTestRunner.class)
public class CHSettingActivityTest {

    private static TextView centredLabel(RecyclerView cards) {
        // The looper is drained first so pending adapter swaps and layout have run; otherwise
        // position 0 may have no view holder yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_second_label);
    }

    @Test
    public void choosingALanguageStoresItAndTheMenuTellsOfItOnce() {
        ActivityController<CHSettingActivity> controller = Robolectric.buildActivity(CHSettingActivity.class).setup();
        CHSettingActivity settings = controller.get();
        RecyclerView cards = (RecyclerView) settings.findViewById(R.id.rv_model);
        assertEquals(ResUtils.getString(R.string.language), centredLabel(cards).getText().toString());
        centredLabel(cards).performClick();
        assertEquals(12, cards.getAdapter().getItemCount());
        // While the 12 language cards are shown, the stored value is still 3; the second click
        // sets it to 1, and the list goes back to 3 cards without closing the screen.
        assertEquals(3, LangUtils.getLanguage());

        centredLabel(cards).performClick();
        assertEquals(1, LangUtils.getLanguage());
        assertEquals(3, cards.getAdapter().getItemCount());
        assertFalse(settings.isFinishing());
        // The list is scrolled two card widths to the right so position 2 is laid out, because
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view.
        cards.scrollBy(2 * cards.getChildAt(0).getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_second_label).performClick();
        assertEquals(CHMineInfoActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        controller.pause();
        Robolectric.buildActivity(CHMenuActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResUtils.getString(R.string.CHANGE_LANG_TIP),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The first menu showed the tip; clearing the record of the latest dialog means the null
        // check below can see only a dialog from the second menu.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(CHMenuActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
