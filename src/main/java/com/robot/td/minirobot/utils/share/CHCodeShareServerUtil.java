/*
 * Serves one workspace XML to any number of HTTP clients from a port the system picks, and shows
 * that address as a QR code in a dialog. share first closes any earlier server. It then starts a
 * thread that accepts connections one at a time and answers every request with the same body.
 * Closing the socket, through stop or a later share, ends that thread: accept throws, the error is
 * logged, and the loop condition then fails.
 */
package com.robot.td.minirobot.utils.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.robot.td.minirobot.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Shares a program with a phone on the same Wi-Fi: serves the workspace XML over HTTP from this
 * phone and shows a QR code of "SuperBotStart" + this phone's address and port, which the other
 * phone's editor scans and fetches (CHCodeShareClientUtil).
 */
public class CHCodeShareServerUtil {

    /**
     * The server of the last share, held so that stop can close it; null when none runs.
     */
    private static ServerSocket serverSocket;

    public static void share(Activity activity, String workspaceXml) {
        stop();
        final byte[] body = workspaceXml.getBytes(StandardCharsets.UTF_8);
        final ServerSocket server;
        try {
            // Port 0 lets the system choose a free port, which is read back below for the QR code.
            server = new ServerSocket(0);
        } catch (IOException e) {
            LogUtils.error("share: " + e.getMessage());
            return;
        }
        serverSocket = server;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        // The request is read up to its blank line first: closing a socket with
                        // unread input resets the connection before the phone reads the answer.
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                                StandardCharsets.UTF_8));
                        String line;
                        do {
                            line = in.readLine();
                        } while (line != null && !line.isEmpty());
                        OutputStream out = socket.getOutputStream();
                        // Content-Length is the byte count of the UTF-8 body, not its character
                        // count. Connection: close tells the client that the body ends with the
                        // socket, which try-with-resources closes after the flush.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
                                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(body);
                        out.flush();
                    } catch (IOException e) {
                        LogUtils.info("share: " + e.getMessage());
                    }
                }
            }
        }, "share").start();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress packs the IPv4 address with its first octet in the low byte, so the shifts
        // below read it from low to high: 0x0101A8C0 yields 192.168.1.1.
        int ip = wifi.getConnectionInfo().getIpAddress();
        // The & 0xFF after each shift also strips the sign bits that the arithmetic shift brings
        // in when the top octet is 128 or more.
        String code = "SuperBotStart" + (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "."
                + (ip >> 24 & 0xFF) + ":" + server.getLocalPort();
        ImageView qrView = new ImageView(activity);
        qrView.setImageBitmap(qrCode(code));
        new AlertDialog.Builder(activity).setView(qrView).show();
    }

    /**
     * Does nothing when no server runs. Otherwise it closes the server, which ends the accept
     * loop, and clears the field so that a repeated call does nothing.
     */
    public static void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                LogUtils.info("share: " + e.getMessage());
            }
            serverSocket = null;
        }
    }

    /**
     * Renders text as a 400 by 400 black-on-white QR bitmap, one pixel per matrix cell, with each
     * row stored at y * 400 + x.
     */
    private static Bitmap qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            int[] pixels = new int[400 * 400];
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    pixels[y * 400 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // An encoding failure is rethrown unchecked and leaves share before the dialog is
            // shown.
            throw new IllegalStateException(e);
        }
    }
}
