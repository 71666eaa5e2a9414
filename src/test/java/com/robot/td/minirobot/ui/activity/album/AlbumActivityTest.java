/*
 * Tests the album screen over files in the app's photo and video directories: it lists photos,
 * switches to videos through the roulette menu, opens items, and deletes files in edit mode.
 * Helpers create empty files, start the activity and drain the main looper so the list is filled,
 * and find an item's delete mark as its last child. Assertions read the RecyclerView's children
 * directly, so the items must be laid out.
 */
package com.robot.td.minirobot.ui.activity.album;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    private static File touch(File dir, String name) throws IOException {
        // mkdirs runs first because the directory may not exist yet; createNewFile leaves an
        // existing file as it is.
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    /**
     * Idling lets list loading posted to the main looper finish before the assertions run.
     */
    private static AlbumActivity start() {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(AlbumActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private static View deleteMark(RecyclerView list, int position) {
        ViewGroup item = (ViewGroup) list.getChildAt(position);
        return item.getChildAt(item.getChildCount() - 1);
    }

    /**
     * A DOWN and an UP at the same moment and point make a tap for the view's own touch handling.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void photosAreListedAndATapOpensThePagerAtThatPhoto() throws IOException {
        File a = touch(Global.getPhotoDir(), "a.jpg");
        File b = touch(Global.getPhotoDir(), "b.jpg");
        // The .txt file in the photo directory is not listed; only the two .jpg files count.
        touch(Global.getPhotoDir(), "notes.txt");
        AlbumActivity activity = start();

        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> paths = intent.getStringArrayListExtra("show_photo_data");
        // The order of the paths is not asserted, only that both are included. The selected index
        // is the tapped position 1.
        assertTrue(paths.containsAll(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())));
        assertEquals(1, intent.getIntExtra("show_photo_select", -1));
    }

    @Test
    public void videosShowTheirThumbnailsOpenInAPlayerAndDeleteWithThem() throws IOException {
        File video = touch(Global.getVideoDir(), "clip.avi");
        // A .jpg with the video's base name is its thumbnail and not a separate item.
        File thumbnail = touch(Global.getVideoDir(), "clip.jpg");
        AlbumActivity activity = start();

        // the roulette's lower label is the video list
        View menu = activity.findViewById(R.id.rsv_menu);
        // height - 1 is the last row still inside the view, so the tap lands on the lower label.
        tap(menu, menu.getWidth() / 2f, menu.getHeight() - 1);
        shadowOf(activity.getMainLooper()).idle();

        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        ViewGroup item = (ViewGroup) list.getChildAt(0);
        // the image request names the thumbnail
        assertTrue(String.valueOf(((SimpleDraweeView) item.getChildAt(0)).getController())
                .contains(thumbnail.getAbsolutePath()));
        item.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals(Uri.parse("file://" + video.getAbsolutePath()), intent.getData());

        activity.findViewById(R.id.iv_edit).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Deleting the video also removes its thumbnail file and empties the list.
        deleteMark(list(activity), 0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(video.exists());
        assertFalse(thumbnail.exists());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void editModeMarksEveryPhotoAndADeleteMarkRemovesOnlyItsFile() throws IOException {
        File a = touch(Global.getPhotoDir(), "a.jpg");
        File b = touch(Global.getPhotoDir(), "b.jpg");
        AlbumActivity activity = start();
        RecyclerView list = list(activity);
        // Outside edit mode the delete mark is GONE.
        assertEquals(View.GONE, deleteMark(list, 0).getVisibility());

        activity.findViewById(R.id.iv_edit).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, deleteMark(list, 0).getVisibility());
        assertEquals(View.VISIBLE, deleteMark(list, 1).getVisibility());

        deleteMark(list, 0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Exactly one of the two files remains. Which one depends on the list order, so the check
        // is symmetric.
        assertTrue(a.exists() != b.exists());

        // a tap beside the list ends edit mode
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(activity.getMainLooper()).idle();
        // After the deletion, position 0 holds the remaining photo, whose mark is hidden again.
        assertEquals(View.GONE, deleteMark(list, 0).getVisibility());
    }
}
