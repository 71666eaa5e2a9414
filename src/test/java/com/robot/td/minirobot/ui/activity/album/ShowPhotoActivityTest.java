/*
 * Tests the image pager screen, which is started with a list of drawable ids, for which taps
 * finish it and whether it stores a flag. pagerOf and tapShownPage are public so other tests can
 * drive the same pager. Both idle the main looper first, so pending fragment and layout work has
 * run before they look at views.
 */
package com.robot.td.minirobot.ui.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Image pager (help pages and photos): which taps close it and what it records. */
@RunWith(RobolectricTestRunner.class)
public class ShowPhotoActivityTest {

    /**
     * The pager is the view of the fragment held in R.id.imageBG. Idling first runs pending
     * main-thread work such as fragment commits.
     */
    public static ViewPager pagerOf(ShowPhotoActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewPager) activity.getSupportFragmentManager().findFragmentById(R.id.imageBG).getView();
    }

    /** Taps the page the pager shows. */
    public static void tapShownPage(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset. After
            // setCurrentItem(2, false), that is the child for the third page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no child lines up with the scroll offset, for example when layout has not
        // run.
        throw new AssertionError("no page shown");
    }

    private static ShowPhotoActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class);
        return Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
    }

    @Test
    public void readThroughClosesOnlyOnTheLastPageAndRecordsIt() {
        Intent intent = new Intent().putIntegerArrayListExtra("show_photo_data",
                new ArrayList<>(Arrays.asList(R.drawable.back, R.drawable.add, R.drawable.edit)))
                .putExtra("ClassName", "ControlActivity");
        ShowPhotoActivity activity = start(intent);
        ViewPager pager = pagerOf(activity);
        assertEquals(3, pager.getAdapter().getCount());

        // On page 0 of 3, a tap leaves the screen open.
        tapShownPage(pager);
        assertFalse(activity.isFinishing());
        // The jump has no smooth scroll, so the scroll offset is final before the tap.
        pager.setCurrentItem(2, false);
        tapShownPage(pager);
        assertTrue(activity.isFinishing());
        // Closing from the last page stores true in SpUtils under the ClassName extra.
        assertTrue(SpUtils.getBoolean("ControlActivity"));
    }

    @Test
    public void withAPreselectedPageAnyTapClosesWithoutRecording() {
        Intent intent = new Intent().putIntegerArrayListExtra("show_photo_data",
                new ArrayList<>(Arrays.asList(R.drawable.back, R.drawable.add)))
                .putExtra("show_photo_select", 0).putExtra("ClassName", "X");
        ShowPhotoActivity activity = start(intent);
        ViewPager pager = pagerOf(activity);
        assertEquals(0, pager.getCurrentItem());

        tapShownPage(pager);
        assertTrue(activity.isFinishing());
        assertFalse(SpUtils.getBoolean("X"));
    }
}
