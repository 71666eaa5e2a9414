/*
 * Drives WebBlockActivity editors through three flows: checking and unlocking practice missions
 * started from CHPracticeActivity, sharing a workspace as a QR code and taking it on a second
 * editor over loopback, and recording, sound, mic and movie blocks. Every editor is opened through
 * open(). It keeps the controller so tearDown can clean it up after each test, and it fires
 * onPageFinished on the main web view so the page-ready path has run before code is fed through
 * the JavaScript bridge. The helpers reach the inner platform WebView shadow and its
 * "jsCallJavaInterface" object. idle() drains the main looper so posted toasts, dialogs and view
 * changes are in place before each assertion.
 */
package com.robot.td.minirobot.ui.activity.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.standin.StandInPhoneCamera;
import com.robot.td.minirobot.standin.StandInRobot;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHPracticeActivity;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.SpUtils;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Block programming: missions, sharing a program by QR code, sound and media blocks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInRobot.RealSleep.class, StandInPhoneCamera.class})
public class WebBlockMissionsMediaShareTest {

    // Holds the controller of every editor that open() created, so tearDown can reach all of them,
    // including the second editor in the sharing test.
    private final List<ActivityController<WebBlockActivity>> editors = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<WebBlockActivity> editor : editors) {
            // cleanup() is called while the activity is still alive, and destroy() runs only after
            // it.
            editor.get().cleanup();
            editor.destroy();
        }
    }

    private WebBlockActivity open(Intent intent) {
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views exist when findViewById is called next.
        ActivityController<WebBlockActivity> controller = Robolectric.buildActivity(WebBlockActivity.class, intent).setup();
        editors.add(controller);
        // The shadow web view never loads a real page, so the finished-page callback is invoked by
        // hand with a null view and an empty url.
        web(controller.get(), R.id.wv_web).getWebViewClient().onPageFinished(null, "");
        return controller.get();
    }

    private static ShadowWebView web(Activity editor, int id) {
        // The id names the SDK WebView wrapper, whose first child is the platform
        // android.webkit.WebView, and only that child has a Robolectric shadow.
        return shadowOf((android.webkit.WebView) ((WebView) editor.findViewById(id)).getChildAt(0));
    }

    private static WebBlockActivity.JsInterface bridge(Activity editor) {
        // Returns the object the editor registered under "jsCallJavaInterface", so tests can call
        // onRunCode and onSaveCode the way the page would.
        return (WebBlockActivity.JsInterface) web(editor, R.id.wv_web).getJavascriptInterface("jsCallJavaInterface");
    }

    private static String loadWorkspace(String xml) {
        // Builds the exact url the editor is expected to load for a workspace: the XML bytes
        // Base64-encoded with DEFAULT flags, which add line breaks, placed inside
        // loadWorkspace('...'). Assertions compare whole strings, so they pass only if the
        // activity encodes the same way.
        return "javascript:loadWorkspace('" + Base64.encodeToString(xml.getBytes(), Base64.DEFAULT) + "')";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(int id) {
        return MyApplication.getInstance().getString(id);
    }

    private static void grant(String... permissions) {
        shadowOf(MyApplication.getInstance()).grantPermissions(permissions);
    }

    private static View mission(RecyclerView list, int n) {
        // Missions are counted from 1 while children are counted from 0, so mission(list, 2) is
        // child 1; this holds while the first laid-out child is adapter position 0.
        return list.getChildAt(n - 1);
    }

    @Test
    public void aWrongAnswerKeepsTheNextMissionLockedTheRightOneOpensItAndTheLastSaysComplete() {
        ActivityController<CHPracticeActivity> practice = Robolectric.buildActivity(CHPracticeActivity.class).setup();
        idle();
        RecyclerView list = (RecyclerView) practice.get().findViewById(R.id.rv_programs);
        // 15 missions are listed, and at this point mission 2 is still locked, so clicking it
        // starts no activity and only shows the mission_locked toast.
        assertEquals(15, list.getAdapter().getItemCount());
        mission(list, 2).performClick();
        assertNull(shadowOf(practice.get()).getNextStartedActivity());
        assertEquals(string(R.string.mission_locked), ShadowToast.getTextOfLatestToast());

        mission(list, 1).performClick();
        WebBlockActivity editor = open(shadowOf(practice.get()).getNextStartedActivity());
        ShadowWebView hint = web(editor, R.id.wv_hint);
        // Mission 1 carries index 0, so the hint pane loads the US tips page and shows the hint
        // text for index 0.
        assertEquals("file:///android_asset/resources/tudao/indexTips_US.html", hint.getLastLoadedUrl());
        assertEquals(ProgroamUtils.getHintTextUS(0), ((TextView) editor.findViewById(R.id.tv_hint_des)).getText().toString());
        assertTrue(hint.getJavascriptInterface("hintInterface") instanceof WebBlockActivity.JsInterface);
        hint.getWebViewClient().onPageFinished(null, "");
        // Only after the hint page reports finished does it load the hint workspace for index 0;
        // the main view has already loaded mission 0's starting blocks.
        assertEquals(loadWorkspace(ProgroamUtils.getHintWorkspace(0)), hint.getLastLoadedUrl());
        assertEquals(loadWorkspace(ProgroamUtils.getMissionBlocks(0)), web(editor, R.id.wv_web).getLastLoadedUrl());

        // The code with 'COLOR2' is rejected with unlock_failed and leaves practice_checkpoint_2
        // false, while the same call with 'COLOR1' gives unlock_a_model.
        bridge(editor).onRunCode("Tudao_led('ALL', 'COLOR2')\n");
        idle();
        assertEquals(string(R.string.unlock_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(SpUtils.getBoolean("practice_checkpoint_2"));
        bridge(editor).onRunCode("Tudao_led('ALL', 'COLOR1')\n");
        idle();
        assertEquals(string(R.string.unlock_a_model), ShadowToast.getTextOfLatestToast());

        practice.pause().resume();
        idle();
        // After the pause and resume, the flag is visible on mission 1 and gone on mission 2, and
        // mission 2 now starts an editor with hint_program 1, so the extra is one less than the
        // mission number.
        assertEquals(View.VISIBLE, mission(list, 1).findViewById(R.id.iv_model_flag).getVisibility());
        assertEquals(View.GONE, mission(list, 2).findViewById(R.id.iv_model_flag).getVisibility());
        mission(list, 2).performClick();
        assertEquals(1, shadowOf(practice.get()).getNextStartedActivity().getIntExtra("hint_program", -1));

        // Index 14 is the 15th and last mission; the loop program run there gives mission_complete
        // rather than an unlock toast.
        WebBlockActivity last = open(new Intent().putExtra("hint_program", 14));
        bridge(last).onRunCode("for count = 1, 10 do\n  if Tudao_distanceSensor('SENSOR1', 'YES') then\n"
                + "    Tudao_motorStop('ALL')\n  else\n    Tudao_motorAction('PORT1', 'CLOCKWISE', 6)\n  end\n"
                + "  Tudao_sleep(5)\nend\n");
        idle();
        assertEquals(string(R.string.mission_complete), ShadowToast.getTextOfLatestToast());
        // The practice screen is not in editors, so it is destroyed here by hand.
        practice.destroy();
    }

    @Test
    public void aProgramSharedOnOneEditorIsTakenOnAnotherOverLoopback() throws Exception {
        Context app = MyApplication.getInstance();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        String xml = "<xml><block type=\"tudao_gamut\"><field name=\"NOTE\">sol</field></block></xml>";

        WebBlockActivity sharer = open(new Intent());
        // On the share dialog, the negative button shares and the positive button takes, as the
        // two calls below show.
        share(sharer, AlertDialog.BUTTON_NEGATIVE);
        // Sharing first asks the page for its workspace. The page's answer arrives through
        // onSaveCode, imitated on the next line with the XML in Base64.
        assertEquals("javascript:getWorkspaceBase64()", web(sharer, R.id.wv_web).getLastLoadedUrl());
        bridge(sharer).onSaveCode(Base64.encodeToString(xml.getBytes(), Base64.DEFAULT));
        idle();
        // The dialog that follows has an ImageView as its custom view, and that view holds the QR
        // bitmap.
        ImageView qr = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();

        WebBlockActivity taker = open(new Intent());
        share(taker, AlertDialog.BUTTON_POSITIVE);
        Intent scan = shadowOf(taker).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(CHQRCodeScanActivity.class, scan).setup().get();
        // StandInPhoneCamera.show passes the bitmap to the scanner, which puts the decoded text
        // under "QR_CODE" in its result and finishes.
        StandInPhoneCamera.show(scanner, ((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(scanner.isFinishing());
        Intent code = shadowOf(scanner).getResultIntent();
        // The QR text is the prefix, then the sharer's address, then a colon.
        assertTrue(code.getStringExtra("QR_CODE").startsWith("SuperBotStart127.0.0.1:"));
        shadowOf(taker).receiveResult(scan, Activity.RESULT_OK, code);
        ShadowWebView takerWeb = web(taker, R.id.wv_web);
        // The taker does not load the workspace at once, so StandInRobot.await polls until it
        // loads exactly the url the sharer's XML gives.
        assertTrue(StandInRobot.await(() -> loadWorkspace(xml).equals(takerWeb.getLastLoadedUrl())));
        assertEquals(string(R.string.Take_succeed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Opens the iv_more popup, taps item_share, presses the given button on the dialog that
    // appears, and drains the looper so the button's work has been posted and run.
    private static void share(WebBlockActivity editor, int button) {
        editor.findViewById(R.id.iv_more).performClick();
        shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.item_share)
                .performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void aRecordingIsMadeAndPlayedBackAndProgramsPlaySoundsAndShowTheMicLevel() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer shadow is collected in creation order, so players.get(0) is the first
        // player the editor makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every data source reports a 500 ms duration and zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        WebBlockActivity editor = open(new Intent());
        // A prompt whose default value is "✎" opens the recorder dialog; the no-op receiver just
        // lets a JsPromptResult be built.
        web(editor, R.id.wv_web).getWebChromeClient().onJsPrompt(null, "", "", "✎", new JsPromptResult(r -> { }));
        Dialog recorder = ShadowDialog.getLatestDialog();
        recorder.findViewById(R.id.iv_recorder_start).performClick();
        // Recording starts and stops asynchronously, so isRecording is polled both ways.
        assertTrue(StandInRobot.await(() -> editor.isRecording));
        recorder.findViewById(R.id.iv_recorder_stop).performClick();
        assertTrue(StandInRobot.await(() -> !editor.isRecording));
        File recording = new File(Environment.getExternalStorageDirectory(), "SuperBot/recorder/recorderFile.mp4");
        assertTrue(recording.exists());
        recorder.findViewById(R.id.iv_recorder_play).performClick();
        idle();
        // Playing the recording gives the first player the recording's path as its data source and
        // starts it.
        assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // The program plays 'laugh' and shows the mic value against 7. The mic reads 0 here, so
        // the text is "0 : 7".
        bridge(editor).onRunCode("Tudao_playSound('laugh')\nTudao_showScore(Tudao_getMicValue(), 7)\n");
        TextView show = (TextView) editor.findViewById(R.id.showText);
        assertTrue(StandInRobot.await(() -> show.getVisibility() == View.VISIBLE));
        assertEquals("0 : 7", show.getText().toString());
        // The first player is reused for the sound: its source is no longer the recording, yet it
        // is still STARTED, and a micValue.mp4 file appears beside the recording.
        assertFalse(DataSource.toDataSource(recording.getAbsolutePath()).equals(players.get(0).getDataSource()));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(new File(recording.getParentFile(), "micValue.mp4").exists());
        assertEquals("audio/laugh.mp3", ProgroamUtils.getAudioAssetPath("laugh"));

        // backing out of the movie block's video picker answers the prompt the page waits on
        JsPromptResult movie = new JsPromptResult(r -> { });
        web(editor, R.id.wv_web).getWebChromeClient().onJsPrompt(null, "", "", "\uD83C\uDFAC", movie);
        // The picker intent the editor started is answered with RESULT_CANCELED and no data.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(movie).wasCancelled());
    }
}
