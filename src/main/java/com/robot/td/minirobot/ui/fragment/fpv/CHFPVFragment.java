/*
 * Runs a background thread that pulls JPEG frames from the camera's multipart HTTP stream. Each
 * frame is kept as the newest one for photos, handed to an open recorder, and posted to the image
 * view on the UI thread. The streamThread field doubles as a stop signal: a thread keeps reading
 * only while the field still points to it, so clearing or replacing the field ends the old loop
 * after its current frame. The recorder is created, fed and closed under the fragment's lock,
 * because frames arrive on the stream thread while the buttons act on the UI thread.
 */
package com.robot.td.minirobot.ui.fragment.fpv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The robot camera: shows the Motion JPEG stream the camera serves over HTTP at the address in the
 * "fpv_url" setting, saves the shown frame as a photo (.jpg in the photo folder) and records .avi
 * videos with a .jpg thumbnail of the same name (video folder). While recording, the screen title
 * shows the recorded time.
 */
public class CHFPVFragment extends BaseFragment implements View.OnClickListener {
    public static final String URL_KEY = "fpv_url";
    public static final String DEFAULT_URL = "http://robot-camera.invalid:8080/?action=stream";

    private TextView titleText;
    /**
     * The screen title from before recording, put back by stopRecording, since the recorded time
     * replaces it while recording.
     */
    private CharSequence title;
    private ImageView imageView;
    private View recordButton;
    /**
     * Only the thread stored here keeps reading; volatile so that a change made on the UI thread
     * is seen by the loop check.
     */
    private volatile Thread streamThread;
    /**
     * JPEG bytes of the newest frame, written by the stream thread and read by the photo button on
     * the UI thread.
     */
    private volatile byte[] lastFrame;
    /**
     * Non-null only while recording; it is set, fed and cleared under the fragment's lock in
     * startRecording, onFrame and stopRecording.
     */
    private MjpegAviWriter recorder;
    private File recordFile;
    private long recordStart;

    public static CHFPVFragment newInstance(TextView titleText) {
        CHFPVFragment fragment = new CHFPVFragment();
        // The title view belongs to the host and is kept by reference, not in the arguments, so it
        // is set only on instances made through this method.
        fragment.titleText = titleText;
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        rootView = Utils.inflate(R.layout.fragment_fpv);
        imageView = (ImageView) rootView.findViewById(R.id.iv_fpv);
        recordButton = rootView.findViewById(R.id.tv_fpv_record);
        rootView.findViewById(R.id.tv_fpv_photo).setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        startStream();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopRecording();
            // Clearing the field makes the running thread leave its loop once the frame it is
            // waiting for arrives.
            streamThread = null;
        } else {
            // Starts a new reader; an older thread that is still running stops because the field
            // no longer points to it.
            startStream();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopRecording();
        streamThread = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_fpv_photo) {
            byte[] frame = lastFrame;
            if (frame != null) {
                // Saves the camera's JPEG bytes as they arrived, without re-encoding; nothing is
                // saved before the first frame.
                write(new File(Global.getPhotoDir(), System.currentTimeMillis() + ".jpg"), frame);
            }
        } else if (recorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private synchronized void startRecording() {
        try {
            // RandomAccessFile does not create folders, so the video folder is made first.
            Global.getVideoDir().mkdirs();
            recordFile = new File(Global.getVideoDir(), System.currentTimeMillis() + ".avi");
            recorder = new MjpegAviWriter(recordFile);
            recordStart = System.currentTimeMillis();
            title = titleText.getText();
            recordButton.setSelected(true);
        } catch (IOException e) {
            LogUtils.log("record: " + e);
        }
    }

    private void startStream() {
        streamThread = new Thread() {
            @Override
            public void run() {
                try {
                    String url = SpUtils.getString(URL_KEY);
                    // An empty fpv_url setting falls back to DEFAULT_URL.
                    DataInputStream in = new DataInputStream(new BufferedInputStream(
                            new URL(Global.isEmpty(url) ? DEFAULT_URL : url).openStream()));
                    byte[] frame;
                    // The identity check runs before each read, so a stop takes effect only after
                    // the pending frame arrives or the stream ends, which is when readFrame
                    // returns null.
                    while (streamThread == this && (frame = readFrame(in)) != null) {
                        onFrame(frame);
                    }
                    in.close();
                } catch (IOException e) {
                    LogUtils.log("camera: " + e);
                }
            }
        };
        streamThread.start();
    }

    /** One part of the multipart stream: header lines with Content-Length, a blank line, the JPEG. */
    @SuppressWarnings("deprecation")
    private static byte[] readFrame(DataInputStream in) throws IOException {
        // Stays -1 until a Content-Length header is seen in this part, so blank lines before it,
        // such as the one after the previous JPEG, are skipped.
        int length = -1;
        String line;
        while ((line = in.readLine()) != null) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:"; for "Content-Length: 4096" the rest trims
                // to 4096.
                length = Integer.parseInt(line.substring(15).trim());
            } else if (line.isEmpty() && length >= 0) {
                byte[] frame = new byte[length];
                // readFully blocks until exactly length bytes arrive and throws EOFException if
                // the stream ends first; the line break and boundary after the JPEG are left for
                // the next call to skip.
                in.readFully(frame);
                return frame;
            }
        }
        // End of stream; the caller's loop stops.
        return null;
    }

    private void onFrame(byte[] frame) {
        lastFrame = frame;
        // Decoded here on the stream thread, so the UI thread only has to set the bitmap.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
        synchronized (this) {
            // The recorder gets the raw bytes, not the bitmap, so the AVI holds the camera's JPEGs
            // unchanged.
            if (recorder != null) {
                try {
                    recorder.addFrame(frame);
                } catch (IOException e) {
                    LogUtils.log("record: " + e);
                }
            }
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                if (recorder != null) {
                    // Elapsed time goes to the string as minutes and seconds: 125 s gives 2 and 5.
                    long seconds = (System.currentTimeMillis() - recordStart) / 1000;
                    titleText.setText(getString(R.string.fpv_recording, seconds / 60, seconds % 60));
                }
            }
        });
    }

    private synchronized void stopRecording() {
        // Also called on hide and on view destruction, so it must do nothing when no recording is
        // open.
        if (recorder == null) {
            return;
        }
        try {
            byte[] thumbnail = recorder.close();
            if (thumbnail != null) {
                // The thumbnail sits beside the video under the same name: 123.avi gives 123.jpg.
                write(new File(recordFile.getPath().replace(".avi", ".jpg")), thumbnail);
            }
        } catch (IOException e) {
            LogUtils.log("record: " + e);
        }
        // Reset even when closing failed, so the next click starts a new recording.
        recorder = null;
        recordButton.setSelected(false);
        titleText.setText(title);
    }

    private static void write(File file, byte[] data) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            LogUtils.log("save: " + e);
        }
    }
}
