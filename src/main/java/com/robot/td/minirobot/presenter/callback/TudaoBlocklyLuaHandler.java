/*
 * runScript builds fresh LuaJ globals for each script, binds every name in BLOCKS as a Tudao_
 * function, compiles the code and runs it on a new thread. Each run has a Run flag shared by its
 * block functions and by a debug count hook. stopRun sets the flag, and the next check throws
 * Stopped out of the script. Block calls are forwarded to the callback, which must be set before a
 * script calls a block.
 */
package com.robot.td.minirobot.presenter.callback;

import com.robot.td.minirobot.utils.LogUtils;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs the Lua the block editor generates, on a thread of its own, with each Tudao_* function
 * bound to the Java callback. A program may loop forever: stopRun ends it at the next block call
 * or within a hundred Lua instructions.
 */
public class TudaoBlocklyLuaHandler {

    /**
     * Each name becomes the global Tudao_<name>; a name without a matching case in Block.invoke
     * does nothing and returns no values.
     */
    private static final String[] BLOCKS = {"motorAction", "motorStop", "sleep", "led", "tracking", "distanceSensor",
            "getUltrasoundValue", "getMicValue", "playSound", "recording", "bgmStart", "bgmEnd", "say", "gamut",
            "playMovie", "showText", "showScore"};

    private TudaoJsInterace callback;
    private Run run;

    public void setTudaoBlocklyJavaCallback(TudaoJsInterace callback) {
        this.callback = callback;
    }

    public synchronized void runScript(String code) {
        // Stops the previous script first; its thread ends at its own next check, possibly after
        // this call returns.
        stopRun();
        Globals globals = JsePlatform.standardGlobals();
        // standardGlobals has no debug library; loading DebugLib provides debug.sethook.
        globals.load(new DebugLib());
        // Block functions and the hook keep this local Run, so each script checks its own flag,
        // not that of a newer run.
        final Run current = new Run();
        for (String block : BLOCKS) {
            globals.set("Tudao_" + block, new Block(block, current));
        }
        // An empty mask with count 100 calls the hook every 100 VM instructions, so even a loop
        // that calls no block gets stopped.
        globals.get("debug").get("sethook").call(new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                current.check();
                return NONE;
            }
        }, LuaValue.EMPTYSTRING, LuaValue.valueOf(100));
        final LuaValue chunk;
        try {
            chunk = globals.load(new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8)), "blockly", "t", globals);
        } catch (LuaError e) {
            LogUtils.error("lua: " + e.getMessage());
            return;
        }
        run = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runtime errors are logged; Stopped lands here when stopRun ended the run.
                    chunk.call();
                } catch (LuaError e) {
                    LogUtils.error("lua: " + e.getMessage());
                } catch (Stopped e) {
                    LogUtils.info("lua stopped");
                }
            }
        }, "lua").start();
    }

    public synchronized void stopRun() {
        // Only flags the run and does not wait, so a block call already in progress, such as
        // sleep, finishes first.
        if (run != null) {
            run.stopped = true;
            run = null;
        }
    }

    private static class Run {
        /**
         * Volatile because stopRun writes it from a thread other than the lua thread that reads
         * it.
         */
        volatile boolean stopped;

        void check() {
            if (stopped) {
                throw new Stopped();
            }
        }
    }

    /**
     * Thrown into the script to end it; an Error, so the script's pcall cannot catch it.
     */
    private static class Stopped extends Error {
    }

    /**
     * A string argument. LuaJ's own decoding takes at most three bytes a character, so the
     * UTF-8 of characters such as the video block's 🎬 is decoded here.
     */
    private static String text(Varargs args, int i) {
        LuaString s = args.checkstring(i);
        // Decodes exactly the string's slice of its backing array, from m_offset for m_length
        // bytes.
        return new String(s.m_bytes, s.m_offset, s.m_length, StandardCharsets.UTF_8);
    }

    private class Block extends VarArgFunction {
        private final String block;
        private final Run owner;

        Block(String block, Run owner) {
            this.block = block;
            this.owner = owner;
        }

        @Override
        public Varargs invoke(Varargs args) {
            // Checked first, so a stopped script ends at its next block call even before the
            // hook's count runs out.
            owner.check();
            TudaoJsInterace c = callback;
            switch (block) {
                case "motorAction":
                    c.motorAction(text(args, 1), text(args, 2), args.checkint(3));
                    break;
                case "motorStop":
                    c.motorStop(text(args, 1));
                    break;
                case "sleep":
                    c.sleep(args.checkint(1));
                    break;
                case "led":
                    c.led(text(args, 1), text(args, 2));
                    break;
                case "tracking":
                    // Queries return their answer to the script; the other blocks break to NONE,
                    // which gives no values.
                    return valueOf(c.tracking(text(args, 1), text(args, 2)));
                case "distanceSensor":
                    return valueOf(c.distanceSensor(text(args, 1), text(args, 2)));
                case "getUltrasoundValue":
                    return valueOf(c.getUltrasoundValue());
                case "getMicValue":
                    return valueOf(c.getMicValue());
                case "playSound":
                    c.playSound(text(args, 1));
                    break;
                case "recording":
                    c.recording(text(args, 1));
                    break;
                case "bgmStart":
                    c.startBgm(text(args, 1));
                    break;
                case "bgmEnd":
                    c.endBgm();
                    break;
                case "say":
                    c.say(text(args, 1));
                    break;
                case "gamut":
                    c.playGamut(text(args, 1));
                    break;
                case "playMovie":
                    c.playMovie(text(args, 1));
                    break;
                case "showText":
                    c.showText(text(args, 1));
                    break;
                case "showScore":
                    c.showScore(args.checkint(1), args.checkint(2));
                    break;
            }
            return NONE;
        }
    }
}
