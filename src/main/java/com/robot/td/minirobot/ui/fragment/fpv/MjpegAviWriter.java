/*
 * Frames are appended from offset HEADER as "00dc" chunks, while a 16-byte idx1 entry for each
 * frame is collected in memory. close appends the index, then seeks back and fills the 224
 * reserved bytes with the RIFF, hdrl and movi list headers. The first frame gives the picture
 * size, and close returns it for use as a thumbnail. close also closes the file, so addFrame
 * cannot follow it.
 */
package com.robot.td.minirobot.ui.fragment.fpv;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes JPEG frames as an AVI file (Motion JPEG, one video stream, with an idx1 index). The
 * headers are written on close, when the frame count, size and rate are known.
 */
public class MjpegAviWriter {
    /**
     * File offset of the "movi" fourcc; idx1 offsets and the movi list size count from here, so
     * the first chunk, at 224, gets offset 4.
     */
    private static final int MOVI = 220;
    /**
     * Bytes reserved for headers: RIFF 12 + hdrl list 12 + avih 64 + strl list 12 + strh 64 + strf
     * 48 + movi list 12 = 224.
     */
    private static final int HEADER = 224;

    private final RandomAccessFile file;
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    /**
     * Construction time; close divides the elapsed time by the frame count to get the frame
     * duration.
     */
    private final long start = System.currentTimeMillis();
    private byte[] firstFrame;
    private int width;
    private int height;
    private int frames;
    private int maxSize;

    public MjpegAviWriter(File target) throws IOException {
        file = new RandomAccessFile(target, "rw");
        // Drops any old content of the target file.
        file.setLength(0);
        file.seek(HEADER);
    }

    public void addFrame(byte[] jpeg) throws IOException {
        if (firstFrame == null) {
            firstFrame = jpeg;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode, which reads width and height without building a bitmap.
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        // Flag 0x10 marks each entry as a keyframe; the offset is where this chunk's header is
        // about to be written.
        index.write(buffer(16).put(fourcc("00dc")).putInt(0x10)
                .putInt((int) file.getFilePointer() - MOVI).putInt(jpeg.length).array());
        file.write(buffer(8).put(fourcc("00dc")).putInt(jpeg.length).array());
        file.write(jpeg);
        // RIFF chunks are word-aligned: an odd-sized JPEG gets one pad byte that its chunk size
        // does not count.
        if (jpeg.length % 2 == 1) {
            file.write(0);
        }
        frames++;
        maxSize = Math.max(maxSize, jpeg.length);
    }

    /** Finishes the file and returns its first frame (null when no frame was written). */
    public byte[] close() throws IOException {
        int moviEnd = (int) file.getFilePointer();
        byte[] idx = index.toByteArray();
        file.write(buffer(8).put(fourcc("idx1")).putInt(idx.length).array());
        file.write(idx);
        int end = (int) file.getFilePointer();
        // Average microseconds per frame: 300 frames in 20000 ms give 66666, about 15 fps. With no
        // frames, 100000 is used so nothing is divided by zero.
        int usPerFrame = frames == 0 ? 100000 : (int) ((System.currentTimeMillis() - start) * 1000 / frames);
        ByteBuffer h = buffer(HEADER);
        // The RIFF size leaves out its own 8-byte header.
        h.put(fourcc("RIFF")).putInt(end - 8).put(fourcc("AVI "));
        // 192 = "hdrl" 4 + avih chunk 64 + strl list 124.
        h.put(fourcc("LIST")).putInt(192).put(fourcc("hdrl"));
        // Flag 0x10 says an idx1 index is present; the stream count is 1.
        h.put(fourcc("avih")).putInt(56).putInt(usPerFrame).putInt(0).putInt(0).putInt(0x10).putInt(frames)
                .putInt(0).putInt(1).putInt(maxSize).putInt(width).putInt(height).putLong(0).putLong(0);
        h.put(fourcc("LIST")).putInt(116).put(fourcc("strl"));
        // Rate over scale is the frame rate, 1000000 / usPerFrame; quality -1 asks for the
        // default.
        h.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("MJPG")).putInt(0).putInt(0).putInt(0)
                .putInt(usPerFrame).putInt(1000000).putInt(0).putInt(frames).putInt(maxSize).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        // A 40-byte bitmap header with MJPG compression; the image size is that of an uncompressed
        // 24-bit frame.
        h.put(fourcc("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                .putShort((short) 24).put(fourcc("MJPG")).putInt(width * height * 3).putLong(0).putLong(0);
        h.put(fourcc("LIST")).putInt(moviEnd - MOVI).put(fourcc("movi"));
        file.seek(0);
        file.write(h.array());
        file.close();
        return firstFrame;
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] fourcc(String code) {
        return code.getBytes();
    }
}
