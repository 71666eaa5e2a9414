package com.robot.td.minirobot.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

/**
 * A stand-in for the robot's camera: an HTTP server on 127.0.0.1 that serves a Motion JPEG
 * stream (multipart/x-mixed-replace, each part a JPEG with its Content-Length) of one plain
 * coloured picture, ten frames a second, to every client until it is closed.
 */
public class StandInCamera implements Closeable {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 120;

    private final ServerSocket server;
    private final byte[] picture;

    public StandInCamera() throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E86C1));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        picture = out.toByteArray();
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                    // the server was closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The stream's address, for the app's "fpv_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/stream";
    }

    public byte[] picture() {
        return picture;
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            int last = 0;
            int c;
            // the request ends with an empty line
            while ((c = in.read()) != -1 && !(c == '\n' && last == '\n')) {
                if (c != '\r') {
                    last = c;
                }
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n").getBytes());
            while (!server.isClosed()) {
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + picture.length + "\r\n\r\n").getBytes());
                out.write(picture);
                out.write("\r\n".getBytes());
                out.flush();
                Thread.sleep(100);
            }
            client.close();
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
