/*
 * Uses a bare SurfaceView as the whole screen. Once its surface exists the camera is opened,
 * previews onto it and hands every preview frame to the callback. Each frame is decoded with
 * ZXing's QR reader, and the first success ends the screen with the text. The camera is let go
 * again when the surface is destroyed.
 */
package com.robot.td.minirobot.ui.activity.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.utils.LogUtils;

import java.io.IOException;

/**
 * Scans a QR code with the camera: shows the preview, decodes its frames and answers with the
 * code's text in QR_CODE.
 */
public class CHQRCodeScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * One reader is reused for every preview frame.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void initView() {
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // A failure is only logged; the preview is still started.
            LogUtils.error("camera: " + e.getMessage());
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The frame callback is cleared before the camera stops and is released, and the field is
        // nulled so no later call uses the released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is the crop and is not mirrored (false); the luminance source reads the
        // leading width × height bytes as the brightness plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            String code = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // The first decoded frame wins: its text is returned as RESULT_OK in "QR_CODE".
            setResult(RESULT_OK, new Intent().putExtra("QR_CODE", code));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: the next one is tried
        }
    }
}
