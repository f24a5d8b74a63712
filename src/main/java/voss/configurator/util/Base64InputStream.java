/*
 * Decodes a Base64 string as a byte stream. Each refill reads four characters, maps each to a
 * 6-bit value through a 256-entry lookup, and packs them into up to three bytes that read hands
 * out one at a time. end marks where a short final group stops.
 */
package voss.configurator.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * Base64 文字列を復号化するためのInputStreamクラス.
 * 
 */
public class Base64InputStream extends InputStream {

    /**
     * 文字(8bit)から数値(6bit)への変換テーブル.
     */
    private static int[] table = new int[256];

    static {
        byte[] src = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                .getBytes();
        for (int i = 0; i < 256; ++i) {
            table[i] = -1;
        }
        for (int i = 0; i < src.length; ++i) {
            // Characters outside the alphabet, including the '=' padding, keep -1 and so act as
            // end of data.
            table[src[i]] = i;
        }
    }

    private final StringReader in;
    private int[] result = new int[3];
    private int index = 3;
    private int end = -1;

    public Base64InputStream(String encodedString) {
        in = new StringReader(encodedString);
    }

    private void read4character() throws IOException {
        int ch1 = get6bitFromAscii(in.read());

        int ch2 = get6bitFromAscii(in.read());
        int ch3 = get6bitFromAscii(in.read());
        int ch4 = get6bitFromAscii(in.read());

        // Fewer than two valid characters give no byte, two give one byte and three give two, so
        // end holds the number of bytes in the last group.
        if (ch1 == -1 || ch2 == -1) {
            end = 0;
            return;
        }
        result[0] = (ch1 << 2) | (ch2 >> 4);
        if (ch3 == -1) {
            end = 1;
            return;
        }

        result[1] = (ch2 & 15) << 4 | ch3 >> 2;

        if (ch4 == -1) {
            end = 2;
            return;
        }
        result[2] = (ch3 & 3) << 6 | ch4;
    }

    // EOFの時は-1が返ってくる
    private int get6bitFromAscii(int i) {
        if (i == -1) {
            return -1;
        }
        return table[i];
    }

    @Override
    public int read() throws IOException {
        // index 3 means the current group is used up. end stays -1 for full groups, so only a
        // short or empty group stops the stream.
        if (index == 3) {
            read4character();
            index = 0;
        }
        if (index == end) {
            return -1;
        }
        return result[index++];
    }

    /**
     * With "////" each character is 63, which gives three bytes of 255.
     */
    public static void main(String[] args) {
        Base64InputStream in = new Base64InputStream("////");
        int ch;
        try {
            while ((ch = in.read()) != -1) {
                System.out.println(ch);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
