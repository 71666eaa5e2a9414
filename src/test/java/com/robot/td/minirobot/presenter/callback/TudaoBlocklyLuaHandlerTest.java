/*
 * Drives the block handler with one Lua script and a callback that logs what it receives. The
 * script covers a loop with goto, a sensor condition read from the application's light status,
 * text with non-ASCII characters, and a decimal argument. Sound, note, movie, text and score calls
 * land in the log, speech goes through TextToSpeech, and motor and LED commands write into the
 * application's current frame.
 */
package com.robot.td.minirobot.presenter.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.robot.td.minirobot.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The generated Lua as the block handler runs it: sensor conditions, Lua 5.2 loops, UTF-8 text, decimals. */
@RunWith(RobolectricTestRunner.class)
public class TudaoBlocklyLuaHandlerTest {

    /**
     * StringBuffer is synchronized, so appends made while the script runs are visible when the
     * test reads the log.
     */
    private final StringBuffer log = new StringBuffer();
    /**
     * The script's last call, showScore, counts this down, so a successful await means every
     * earlier call has happened.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    @Test
    public void blocksGetTheirArgumentsAndSensorsReadTheStatusAsLuaBooleans() throws InterruptedException {
        MyApplication app = MyApplication.getInstance();
        app.modelType = 1;
        // The motor and LED assertions read currentFrame, which now refers to the same array as
        // proFrame.
        app.currentFrame = app.proFrame;
        // With this status the script's sensor condition must be true, since the log expects the
        // note and the speech expects the text.
        app.lightLevel = 0b0110;
        TudaoBlocklyLuaHandler handler = new TudaoBlocklyLuaHandler();
        handler.setTudaoBlocklyJavaCallback(new TudaoJsInterace(app) {
            public void playSound(String id) { log.append("sound ").append(id).append(';'); }
            public void playGamut(String id) { log.append("note ").append(id).append(';'); }
            public void recording(String id) { }
            public void startBgm(String id) { }
            public void endBgm() { }
            public int getMicValue() { return 0; }
            public void playMovie(String label) { log.append(label).append(';'); }
            public void showText(String text) { log.append(text).append(';'); }
            public void showScore(int a, int b) { log.append(a).append(':').append(b); done.countDown(); }
        });
        // goto continue skips i = 2, giving "1;3;". 7 / 2 is 3.5 in Lua and arrives as 3 through
        // the int parameter, giving "3:2".
        handler.runScript("for i = 1, 3 do\n  if i == 2 then\n    goto continue\n  end\n  Tudao_showText(i)\n"
                + "  ::continue::\nend\n"
                + "if Tudao_tracking('SENSOR2', 'YES') and Tudao_tracking('SENSOR1', 'NO')"
                + " and Tudao_distanceSensor('SENSOR1', 'YES') and not Tudao_distanceSensor('SENSOR2', 'YES') then\n"
                + "  Tudao_say('“Grüße”')\n  Tudao_gamut('sol')\nend\nTudao_playMovie('🎬Zoo')\n"
                + "Tudao_motorAction('PORT3', 'ANTICLOCKWISE', 5)\nTudao_led('LED2', 'COLOR6')\n"
                + "Tudao_showScore(7 / 2, 2)\n");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("1;3;note sol;🎬Zoo;3:2", log.toString());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The curly quotes around the text are stripped before it reaches TextToSpeech.
        assertEquals("Grüße", shadowOf(tts).getLastSpokenText());
        assertEquals(-5, app.currentFrame[7]);
        assertEquals(0, app.currentFrame[8]);
        assertEquals(6, app.currentFrame[9]);
    }
}
