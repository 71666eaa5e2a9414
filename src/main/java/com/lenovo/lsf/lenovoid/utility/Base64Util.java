/*
 * Base64 with an extra URL-encoding layer. encode emits standard Base64, adds a space after every
 * 15 four-character groups and URL-encodes the result. decode URL-decodes first, then decodeTo
 * turns the groups back into bytes. The space becomes '+' and '+' or '/' become percent escapes,
 * so encode's output round-trips through decode.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class Base64Util {
    public static String encode(byte[] data) {
        int i = 0;

        int quantum = 0;
        // end is the last index where a full three-byte group can start. For 5 bytes it is 2, so
        // one group is encoded and 2 bytes remain for the padding step.
        int end = data.length - 3;
        StringBuffer encoded = new StringBuffer(data.length * 3 / 2);
        // a space is inserted after every 15 full groups
        int groups = 0;
        while (i <= end) {
            int temp1 = 0;
            temp1 = ((data[i] & 0xFF) << 16) | ((data[(i + 1)] & 0xFF) << 8)
                    | (data[(i + 2)] & 0xFF);
            encoded.append(ALPHABET[(temp1 >> 18 & 0x3F)]);
            encoded.append(ALPHABET[(temp1 >> 12 & 0x3F)]);
            encoded.append(ALPHABET[(temp1 >> 6 & 0x3F)]);
            encoded.append(ALPHABET[(temp1 & 0x3F)]);
            groups++;
            i += 3;
            if (groups >= 15) {
                groups = 0;
                encoded.append(" ");
            }
        }

        // Two leftover bytes give three characters and one '=', so bytes 0x4D 0x61 give TWE=. One
        // leftover byte gives two characters and "==".
        if (i == data.length - 2) {
            quantum = (data[i] & 0xFF) << 16;
            quantum |= (data[(i + 1)] & 0xFF) << 8;
            encoded.append(ALPHABET[(quantum >> 18 & 0x3F)]);
            encoded.append(ALPHABET[(quantum >> 12 & 0x3F)]);
            encoded.append(ALPHABET[(quantum >> 6 & 0x3F)]);
            encoded.append("=");
        } else if (i == data.length - 1) {
            quantum = (data[i] & 0xFF) << 16;
            encoded.append(ALPHABET[(quantum >> 18 & 0x3F)]);
            encoded.append(ALPHABET[(quantum >> 12 & 0x3F)]);
            encoded.append("==");
        }
        try {
            return URLEncoder.encode(encoded.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private static int decodeChar(char c) {
        if ((c >= 'A') && (c <= 'Z'))
            return c - 'A';
        if ((c >= 'a') && (c <= 'z'))
            return 26 + c - 'a';
        if ((c >= '0') && (c <= '9'))
            return 52 + c - '0';
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            // '=' counts as 0 so that a padded group still combines into one value before decodeTo
            // stops writing.
            case '=':
                return 0;
        }
        throw new RuntimeException("unexpected code: " + c);
    }

    /**
     * URL-decoding turns the inserted '+' back into spaces, which decodeTo skips. A stream
     * IOException is rethrown unchecked, and an invalid character throws from decodeChar.
     */
    public static byte[] decode(String s) {

        try {
            s = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            decodeTo(s, bos);
        } catch (IOException e) {

            throw new RuntimeException();
        }

        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            Log.w("Base64", "Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    /**
     * Skips whitespace and control characters before each group, then packs four characters into a
     * 24-bit value. It writes one byte and stops if the third character is '=', or two bytes if
     * the fourth is.
     */
    private static void decodeTo(String s, OutputStream out) throws IOException {
        int len = s.length();
        int pos = 0;
        while (true) {
            while ((pos < len) && (s.charAt(pos) <= ' '))
                ++pos;

            if (pos == len)
                break;
            int temp = (decodeChar(s.charAt(pos)) << 18)
                    + (decodeChar(s.charAt(pos + 1)) << 12)
                    + (decodeChar(s.charAt(pos + 2)) << 6)
                    + decodeChar(s.charAt(pos + 3));

            out.write(temp >> 16 & 0xFF);

            if ((s.charAt(pos + 2) == '='))
                break;
            out.write(temp >> 8 & 0xFF);

            if (s.charAt(pos + 3) == '=')
                break;

            out.write(temp & 0xFF);

            pos += 4;
        }
    }

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();
}
