/*
 * Drives ControlActivity on the Robolectric main thread against a StandInRobot, which records each
 * frame written to it, and a StandInCamera for the video feed. Each test calls open, which powers
 * the robot on, builds the activity from a model name and an official flag, and waits for the
 * Bluetooth service to report connected. Touches and clicks go straight to the activity.
 * assertFrame then polls the robot's newest frame, so checks hold only once the app's sending has
 * caught up. tearDown ends the activity before powering the robot off.
 */
package com.robot.td.minirobot.ui.activity.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.standin.StandInCamera;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivityTest;
import com.robot.td.minirobot.standin.StandInRobot;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drive the robot and its camera against the stand-in robot (edu suite) and camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInRobot.RealSleep.class)
public class ControlActivityTest {

    /**
     * All three are set by open, and tearDown uses them, so every test calls open first.
     */
    private StandInRobot robot;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;

    /**
     * Undoes open in reverse: the activity goes through pause, stop and destroy as on a device,
     * then the robot is powered off.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        robot.powerOff();
    }

    private void open(String model, boolean official) {
        MyApplication app = MyApplication.getInstance();
        // The robot is powered on before the activity exists. open then waits until the service
        // reports connected.
        robot = new StandInRobot(app, false).powerOn();
        Intent intent = new Intent(app, ControlActivity.class)
                .putExtra("model_name", model).putExtra("IS_DEFAULT_MODEL", official);
        controller = Robolectric.buildActivity(ControlActivity.class, intent).setup();
        activity = controller.get();
        assertTrue(StandInRobot.await(() -> BluetoothReciverService.getInstance(activity).connected));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title_top)).getText().toString();
    }

    private View click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idles the main looper so work posted by the click has run. The view is returned so
        // callers can check its selected state.
        ShadowLooper.idleMainLooper();
        return view;
    }

    /** Left stick: finger down in the left half, then 30 right and 40 up (the stick's radius, 150dp / 3). */
    private void pushLeftStick() {
        // The move of 30 right and 40 up has length 50, a 3-4-5 triangle, which is the full radius
        // named above, so the stick is at full deflection.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 360, 0));
    }

    /** Fingers 0 and 1 at these points; the action's pointer is finger 1. */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        // Pointer index 1 is shifted into the action bits so the DOWN, MOVE or UP applies to
        // finger 1. The remaining arguments are meta state 0, x and y precision 1, and device,
        // edge flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, new int[]{0, 1},
                coords, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Waits until the robot receives a frame whose bytes from [4] are these. */
    private void assertFrame(int... bytes) {
        // Polls until the newest written frame matches. Earlier frames are ignored, so a stale
        // match does not count.
        assertTrue(StandInRobot.await(() -> {
            List<byte[]> frames = robot.written();
            if (frames.isEmpty()) {
                return false;
            }
            byte[] frame = frames.get(frames.size() - 1);
            for (int i = 0; i < bytes.length; i++) {
                // The 13-byte length is checked only inside the loop, so a call with no bytes
                // accepts any frame once one has been written.
                if (frame.length != 13 || frame[4 + i] != bytes[i]) {
                    return false;
                }
            }
            return true;
        }));
    }

    @Test
    public void officialModelSticksGearsLightAndLock() {
        open(ResUtils.getString(R.string.Forklift), true);
        assertEquals("Forklift", title());

        // stick x 7, y 10; slow gear 0.35 gives 2 and 3; the forklift mixes x + y and -x + y
        pushLeftStick();
        // In slow gear: x+y = 2+3 = 5, -x+y = -2+3 = 1, and the third channel is 0.
        assertFrame(5, 1, 0);
        click(R.id.tv_gear_left);
        assertEquals("Middle", activity.mTvGearLeft.getText().toString());
        // Middle gear gives 10 and 2, which means x 4 and y 6. Top gear passes 7 and 10 through,
        // giving 17 and 3.
        assertFrame(10, 2, 0);
        click(R.id.tv_gear_left);
        assertFrame(17, 3, 0);
        // Lifting the finger recentres the stick, so both channels drop to 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 360, 0));
        assertFrame(0, 0, 0);

        // One press of iv_edit sets bytes [7] to [10] to 1. Eight presses in all bring them back
        // to 0.
        click(R.id.iv_edit);
        assertFrame(0, 0, 0, 1, 1, 1, 1);
        for (int i = 0; i < 7; i++) {
            click(R.id.iv_edit);
        }
        assertFrame(0, 0, 0, 0, 0, 0, 0);

        View bar = activity.findViewById(R.id.btnMask);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // iv_lock toggles the btnMask overlay between visible and invisible.
        click(R.id.iv_lock);
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(R.id.iv_lock);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void questionMarkOpensTheScreensHelpPagesAndATapClosesThem() {
        open(ResUtils.getString(R.string.Forklift), true);
        click(R.id.iv_question);
        // The question mark starts ShowPhotoActivity with this screen's three help drawables, in
        // order.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Arrays.asList(R.drawable.col_cn_1, R.drawable.col_cn_2, R.drawable.col_cn_3),
                help.getIntegerArrayListExtra("show_photo_data"));

        // The started intent is built into a ShowPhotoActivity. The shared helpers then jump to
        // its last page and tap it.
        ShowPhotoActivity pages = Robolectric.buildActivity(ShowPhotoActivity.class, help).setup().get();
        ViewPager pager = ShowPhotoActivityTest.pagerOf(pages);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        ShowPhotoActivityTest.tapShownPage(pager);
        assertTrue(pages.isFinishing());
    }

    @Test
    public void customModeMixesItsInterfacesAndShortcutsSetTheirGearInDebugMode() {
        // Builds a custom mode directly in the database. Left interface 1 mixes x+y, left
        // interface 2 is reversed y, and right interface 3 is y, all switched on.
        ModeBean mode = new ModeBean();
        mode.setName("Crane");
        mode.setLeftIcon(1);
        mode.setRightIcon(0);
        mode.setInterMode1("x+y");
        mode.setInterSwitch1(true);
        mode.setInterMode2("y");
        mode.setInterOrient2("false");
        mode.setInterSwitch2(true);
        mode.setInterModeRight3("y");
        mode.setInterSwitchRight3(true);
        DBUtils3_0.insertMode(mode);
        // Six shortcuts share the mode's name and have icons 0 to 5. Only the second gets
        // settings: interface 1 on, at gear 9, reversed.
        List<ShortcutBean> shortcuts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ShortcutBean bean = new ShortcutBean();
            bean.setName("Crane");
            bean.setIcon(i);
            shortcuts.add(bean);
        }
        shortcuts.get(1).setInterGear1(9);
        shortcuts.get(1).setInterOrient1(false);
        shortcuts.get(1).setInterSwitch1(true);
        DBUtils3_0.insertShortcuts(shortcuts);
        // debug_model makes the screen show the frames sent and received, which the end of the
        // test checks.
        SpUtils.putBoolean("debug_model", true);
        open("Crane", false);
        // For this mode the right gear label is hidden and the shortcut row is shown.
        assertEquals(View.GONE, activity.mTvGearRight.getVisibility());
        assertEquals(View.VISIBLE, activity.mLyShortcut.getVisibility());

        // stick x 7, y 10 in slow gear: 2, 3; channel 1 = x + y, channel 2 = reversed y
        pushLeftStick();
        // x+y = 5, reversed y = -3, and the right channel is idle at 0.
        assertFrame(5, -3, 0);

        // Shortcut 1 has no settings and does not stay selected. Shortcut 2 does, and its reversed
        // gear 9 puts -9 on channel 1 while channel 2 keeps the stick's -3.
        assertFalse(click(R.id.iv_bt1).isSelected());
        assertTrue(click(R.id.iv_bt2).isSelected());
        assertFrame(-9, -3, 0);
        // A second press releases shortcut 2, and the frame goes to all zeros even though the
        // finger is still down.
        click(R.id.iv_bt2);
        assertFrame(0, 0, 0);

        // the left finger drifts into the right half (x 12 → 4); a second finger there takes the right stick (y 10 → 3)
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 400, 0));
        // The left finger is back at y 400, so channel 1 is x+y = 4+0 and channel 2, reversed y,
        // is 0. Finger 1 lands in the right half and moves 40 up, putting 3 on channel 3.
        activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 200, 400, 250, 200));
        activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200, 400, 250, 160));
        assertFrame(4, 0, 3);
        // Both fingers lift, so every channel returns to 0.
        activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 200, 400, 250, 160));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 400, 0));
        assertFrame(0, 0, 0);

        // debug mode shows the frames sent and received
        String status = MyApplication.getInstance().formatStatus(robot.statusFrame()).toString();
        assertTrue(StandInRobot.await(() -> activity.mTvSend.getText().toString().equals("FFFE#02#00#00#00#00#00#00#00#00#FDFC")
                && activity.mTvReciver.getText().toString().equals(status)));
    }

    @Test
    public void cameraNeedsPowerThenShowsTheStreamAndSavesPhotosAndVideos() throws Exception {
        // Created outside the try, so the finally block closes it whatever the outcome.
        StandInCamera camera = new StandInCamera();
        try {
            open(ResUtils.getString(R.string.Tiger), true);
            // The stream URL is stored after open but before the camera button is first pressed.
            SpUtils.commitString("fpv_url", camera.url());
            // Each battery level is awaited in MyApplication before the click. At 300 the camera
            // button does not select and no stream fragment is made; at 400 it does.
            robot.battery = 300;
            assertTrue(StandInRobot.await(() -> MyApplication.getInstance().batteryLevel == 300));
            assertFalse(click(R.id.iv_camera).isSelected());
            assertNull(activity.fpvFragment);

            robot.battery = 400;
            assertTrue(StandInRobot.await(() -> MyApplication.getInstance().batteryLevel == 400));
            assertTrue(click(R.id.iv_camera).isSelected());
            ImageView picture = (ImageView) activity.findViewById(R.id.iv_fpv);
            // The stream has been shown once iv_fpv has a drawable.
            assertTrue(StandInRobot.await(() -> picture.getDrawable() != null));

            click(R.id.tv_fpv_photo);
            // The photo button writes exactly one .jpg, holding the camera's picture bytes
            // unchanged.
            File[] photos = Global.getPhotoDir().listFiles();
            assertEquals(1, photos.length);
            assertTrue(photos[0].getName().endsWith(".jpg"));
            assertArrayEquals(camera.picture(), Files.readAllBytes(photos[0].toPath()));

            click(R.id.tv_fpv_record);
            // Recording shows REC in the title. The wait also needs the first video file to grow
            // past 224 bytes before recording is stopped.
            assertTrue(StandInRobot.await(() -> title().startsWith("REC")
                    && Global.getVideoDir().listFiles()[0].length() > 224));
            click(R.id.tv_fpv_record);
            assertEquals("Tiger", title());
            // Stopping leaves an .avi file and a .jpg file with the same base name. File.listFiles
            // gives no fixed order, so the .avi is chosen by its extension.
            File[] videos = Global.getVideoDir().listFiles();
            assertEquals(2, videos.length);
            File video = videos[0].getName().endsWith(".avi") ? videos[0] : videos[1];
            byte[] avi = Files.readAllBytes(video.toPath());
            // Bytes 0 to 3 and 8 to 11 hold the RIFF and AVI form markers of the container.
            assertEquals("RIFF", new String(avi, 0, 4));
            assertEquals("AVI ", new String(avi, 8, 4));
            assertArrayEquals(camera.picture(), Files.readAllBytes(
                    new File(video.getPath().replace(".avi", ".jpg")).toPath()));

            // Turning the camera off hides the stream fragment but keeps it.
            assertFalse(click(R.id.iv_camera).isSelected());
            assertTrue(activity.fpvFragment.isHidden());
            assertNotNull(activity.fpvFragment);
        } finally {
            camera.close();
        }
    }
}
