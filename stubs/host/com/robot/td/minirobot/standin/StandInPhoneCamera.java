package com.robot.td.minirobot.standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A stand-in for the phone's own camera, the QR scanner's device, under Robolectric (use with
 * {@code @Config(shadows = StandInPhoneCamera.class)}): the opened camera previews at 640×480, and
 * show() brings up the scanner's preview surface and hands the camera's preview callback one NV21
 * frame in which the camera looks at the given picture (such as the QR code on another phone's
 * screen).
 */
@Implements(Camera.class)
public class StandInPhoneCamera extends ShadowCamera {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static Camera opened;

    @Implementation
    protected static Camera open() {
        opened = ShadowCamera.open();
        Camera.Parameters parameters = opened.getParameters();
        // This stub always sets 640x480, unlike Camera.open() on a device, whose default preview
        // size depends on the hardware.
        parameters.setPreviewSize(WIDTH, HEIGHT);
        opened.setParameters(parameters);
        return opened;
    }

    /**
     * The scanner's preview surface comes up, then one frame: the picture fills 90% of the
     * frame's height, centred on a white background.
     */
    public static void show(Activity scanner, Bitmap picture) {
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int size = HEIGHT * 9 / 10;
        int left = (WIDTH - size) / 2;
        int top = (HEIGHT - size) / 2;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int luma = 235;
                if (x >= left && x < left + size && y >= top && y < top + size) {
                    int c = picture.getPixel((x - left) * picture.getWidth() / size, (y - top) * picture.getHeight() / size);
                    luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                }
                frame[y * WIDTH + x] = (byte) luma;
            }
        }
        ((ShadowCamera) Shadow.extract(opened)).invokePreviewCallback(frame);
    }
}
