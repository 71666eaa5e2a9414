/*
 * Exercises WebBlockActivity, whose block editor runs in a WebView. The test reads the javascript:
 * URLs the activity loads and calls the registered JsInterface directly, in place of the page.
 * open builds the activity and fires the page-finished callback by hand, and bridge then returns
 * the object the page would call. Tests cover saving through the icon picker and a name dialog;
 * listing, reopening and deleting through CHBlocklyProgramActivity; official programs; running and
 * stopping code on a StandInRobot; showing code; and uploading converted code in chunks.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.standin.StandInRobot;
import com.robot.td.minirobot.ui.fragment.scratch.CHBlocklyListOfficialFragment;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** Block programs: save, list, reopen, run and stop on the robot, show code, upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInRobot.RealSleep.class)
public class WebBlockActivityTest {

    /**
     * Block XML with non-ASCII text, so saving and reopening also check that the Base64 round trip
     * keeps those characters.
     */
    private static final String XML = "<xml><block type=\"tudao_say\"><field name=\"TEXT\">“Grüße”</field></block></xml>";
    private ActivityController<WebBlockActivity> controller;
    private WebBlockActivity activity;
    /**
     * Null unless connectProRobot ran, and tearDown powers it off only when set.
     */
    private StandInRobot robot;

    @After
    public void tearDown() {
        controller.destroy();
        if (robot != null) {
            robot.powerOff();
        }
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(WebBlockActivity.class, intent).setup();
        activity = controller.get();
        // The page-finished callback is fired by hand with no view, so the activity goes on as it
        // would after a page load.
        web().getWebViewClient().onPageFinished(null, "");
    }

    private ShadowWebView web() {
        // The SDK WebView holds the platform WebView as child 0. Its Robolectric shadow records
        // the URLs loaded and the JavaScript interfaces added.
        return shadowOf((android.webkit.WebView) ((WebView) activity.findViewById(R.id.wv_web)).getChildAt(0));
    }

    private WebBlockActivity.JsInterface bridge() {
        // The bridge object as registered under jsCallJavaInterface.
        return (WebBlockActivity.JsInterface) web().getJavascriptInterface("jsCallJavaInterface");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private void connectProRobot() {
        robot = new StandInRobot(MyApplication.getInstance(), true).powerOn();
        open(new Intent());
        // Run is pressed with the robot on. The wait then needs both the link and the proSuite
        // flag.
        click(R.id.iv_run);
        assertTrue(StandInRobot.await(() -> robot.isLinked() && MyApplication.getInstance().proSuite));
    }

    private void more(int item) {
        click(R.id.iv_more);
        // iv_more opens a popup window, and the item is clicked inside its content view.
        shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    @Test
    public void aProgramIsSavedUnderANameListedAndReopened() {
        open(new Intent());
        click(R.id.iv_save);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        Activity icons = Robolectric.buildActivity(SelectProgramIconActivity.class, pick).setup().get();
        ((android.view.ViewGroup) icons.findViewById(R.id.ll_program_icons)).getChildAt(2).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(icons).getResultCode());
        // Picking icon child 2 leaves the result code at RESULT_CANCELED. The result intent is
        // handed back anyway, and the icon still arrives, stored as "2".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, shadowOf(icons).getResultIntent());
        // Receiving the result makes the activity ask the page for its workspace.
        assertEquals("javascript:getWorkspaceBase64()", web().getLastLoadedUrl());

        // Answers as the page would, with the XML Base64-encoded. The activity then asks for a
        // name.
        bridge().onSaveCode(Base64.encodeToString(XML.getBytes(), Base64.DEFAULT));
        idle();
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText(" Dance ");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", DBUtils3_0.findBlockProgram("Dance").getIcon());
        assertEquals(XML, DBUtils3_0.findBlockProgram("Dance").getProgram());

        CHBlocklyProgramActivity list = Robolectric.buildActivity(CHBlocklyProgramActivity.class).setup().get();
        idle();
        RecyclerView programs = (RecyclerView) list.findViewById(R.id.rv_programs);
        View tile = programs.getChildAt(0);
        assertEquals("Dance", ((TextView) tile.findViewById(R.id.tv_program_name)).getText().toString());
        tile.performClick();
        Intent reopen = shadowOf(list).getNextStartedActivity();
        // The first activity is destroyed before the reopened one is built, since tearDown
        // destroys only the controller assigned last.
        controller.destroy();
        open(reopen);
        // Reopening passes the stored XML back to the page as the same Base64 string.
        assertEquals("javascript:loadWorkspace('" + Base64.encodeToString(XML.getBytes(), Base64.DEFAULT) + "')",
                web().getLastLoadedUrl());

        // In edit mode, a tap on the tile deletes the program from both the database and the list.
        list.findViewById(R.id.iv_edit).performClick();
        idle();
        programs.getChildAt(0).performClick();
        idle();
        assertNull(DBUtils3_0.findBlockProgram("Dance"));
        assertEquals(0, programs.getAdapter().getItemCount());
    }

    @Test
    public void anOfficialProgramOpensFromItsListButCannotBeSavedOver() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CHBlocklyListOfficialFragment()).commitNow();
        idle();
        View tile = ((RecyclerView) host.findViewById(R.id.rv_programs)).getChildAt(0);
        String name = ((TextView) tile.findViewById(R.id.tv_program_name)).getText().toString();
        // The first official tile takes its name from OFFICIAL_MODELS[0].
        assertEquals(string(ProgroamUtils.OFFICIAL_MODELS[0]), name);
        tile.performClick();
        open(shadowOf(host).getNextStartedActivity());
        // Opening it loads ProgroamUtils' default program for that name, which contains a motor
        // action block.
        String xml = ProgroamUtils.getDefaultProgram(name);
        assertTrue(xml.contains("tudao_motor_action"));
        assertEquals("javascript:loadWorkspace('" + Base64.encodeToString(xml.getBytes(), Base64.DEFAULT) + "')",
                web().getLastLoadedUrl());
        // Saving over an official program starts no icon picker and shows DefaultProgramTip
        // instead.
        click(R.id.iv_save);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(string(R.string.DefaultProgramTip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private String string(int id) {
        return MyApplication.getInstance().getString(id);
    }

    @Test
    public void runningAMotorBlockDrivesTheRobotUntilStopEvenInAnEndlessLoop() throws InterruptedException {
        connectProRobot();
        // Once the robot is linked, the sensor line and the received frame are filled in from the
        // robot's status.
        assertTrue(StandInRobot.await(() -> text(R.id.showSensorText).equals("Light 3 · Actions 0 · Head 90 · Arm 45")));
        assertEquals(MyApplication.getInstance().formatStatus(robot.statusFrame()), text(R.id.tv_reciver));
        click(R.id.iv_run);
        assertEquals("javascript:startRunCode()", web().getLastLoadedUrl());
        // A motor block, an LED block and an endless loop. The wait is for the frame carrying the
        // motor and LED settings to reach the robot.
        bridge().onRunCode("Tudao_motorAction('PORT1', 'CLOCKWISE', 8)\nTudao_led('ALL', 'COLOR3')\nwhile true do\nend\n");
        byte[] running = {-1, -2, 2, 1, 0, 8, 0, 0, 3, 3, 3, 3, -3, -4};
        assertTrue(StandInRobot.await(() -> robot.received(running)));

        // A second press of run stops the program.
        click(R.id.iv_run);
        byte[] stopped = {-1, -2, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, -3, -4};
        assertTrue(StandInRobot.await(() -> last(robot.written(), stopped)));
        // After 300 ms the stopped frame must still be the last write, so nothing was sent after
        // stop, and no thread named lua may remain.
        Thread.sleep(300);
        assertTrue(last(robot.written(), stopped));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse("the endless loop ended", t.getName().equals("lua"));
        }
    }

    private static boolean last(List<byte[]> written, byte[] frame) {
        // Compares only the last write, so the list needs at least one entry.
        return Arrays.equals(written.get(written.size() - 1), frame);
    }

    @Test
    public void showCodeShowsTheGeneratedCode() {
        open(new Intent());
        more(R.id.item_code);
        assertEquals("javascript:showBlockCode()", web().getLastLoadedUrl());
        bridge().onGenerationCode("Tudao_say('“Hello”')\n");
        TextView code = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_code);
        assertEquals("Tudao_say('“Hello”')\n", code.getText().toString());
    }

    /** The program of the given length that the robot received after write number from: its chunks after their header. */
    private String uploaded(int from, int length) {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        boolean started = false;
        // Writes before the upload header are skipped. After it, 14-byte writes, the length of the
        // run frames, are left out, and every other write is one chunk of at most 20 bytes.
        for (byte[] w : robot.written().subList(from, robot.written().size())) {
            if (started && w.length != 14) {
                assertTrue(w.length <= 20);
                sent.write(w, 0, w.length);
            }
            // The header is tested after the chunk check, so the header write itself is never
            // collected. length is cast to byte to match the header's single length byte.
            started |= Arrays.equals(w, new byte[]{-1, -2, 3, 0, (byte) length, -3, -4});
        }
        return sent.toString();
    }

    /** Calls the bridge as the page does, from a thread of its own; fails if the call throws or does not return. */
    private static void fromPage(Runnable call) throws Throwable {
        // A one-element array carries the throwable out of the lambda.
        Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }, "JavaBridge");
        page.start();
        // Waits at most 5 seconds. A thread still alive after that means the call blocked.
        page.join(5000);
        assertFalse("the call returns", page.isAlive());
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    @Test
    public void uploadSendsTheConvertedProgramToTheProKitAndRefusesAnOverlongOne() throws Throwable {
        connectProRobot();
        more(R.id.item_upload);
        // Confirming the upload dialog shows uploadTip and asks the page for its code.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        View tip = activity.findViewById(R.id.uploadTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("javascript:showBlockCode()", web().getLastLoadedUrl());
        int before = robot.written().size();
        bridge().onGenerationCode("repeat\nTudao_motorAction('PORT2', 'ANTICLOCKWISE', 6)\nTudao_say('“Hi”')\n"
                + "Tudao_sleep(15)\nTudao_led('LED4', 'COLOR7')\nuntil Tudao_tracking('SENSOR2', 'YES')\nTudao_motorStop('ALL')\n");
        assertTrue(StandInRobot.await(() -> tip.getVisibility() == View.GONE));

        // The expected conversion drops say lines and turns motorAction PORT2 ANTICLOCKWISE 6 into
        // M(2, -1, 6), sleep into DS, LED4 COLOR7 into L(4, 7), tracking SENSOR2 YES into GT(2,
        // 1), and stop ALL into MS(0). The result is 55 characters, sent in chunks of at most 20.
        String program = "repeat\nM(2, -1, 6)\nDS(15)\nL(4, 7)\nuntil GT(2, 1)\nMS(0)\n";
        assertEquals(program, uploaded(before, program.length()));

        // the page calls from a thread of its own; a removed block on the last line, with no newline after it
        more(R.id.item_upload);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        int last = robot.written().size();
        // The last line is a say line with no newline after it, and it is dropped. Only MS(0) with
        // its newline, 6 characters, is sent.
        fromPage(() -> bridge().onGenerationCode("Tudao_motorStop('ALL')\nTudao_say('“Bye”')"));
        assertTrue(StandInRobot.await(() -> tip.getVisibility() == View.GONE));
        assertEquals("MS(0)\n", uploaded(last, 6));

        more(R.id.item_upload);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        StringBuilder big = new StringBuilder();
        // Each line is 18 characters, so the loop stops at 145 lines, 2610 characters, just past
        // 2600.
        while (big.length() <= 2600) {
            big.append("count = count + 1\n");
        }
        before = robot.written().size();
        fromPage(() -> bridge().onGenerationCode(big.toString()));
        // Idling lets the main thread show the too-long dialog raised by the call from the page
        // thread.
        idle();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(string(R.string.You_wrote_a_program_too_long),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No upload header, a 7-byte write with [2] = 3, may follow the refusal.
        for (byte[] w : robot.written().subList(before, robot.written().size())) {
            assertFalse(w[2] == 3 && w.length == 7);
        }
    }
}
