/*
 * Encodes written bytes as Base64 text. write collects bytes in groups of three, and flush turns a
 * group into four characters in a StringWriter. toString flushes any partial group and adds '='
 * padding: one for two leftover bytes, two for one.
 */
package voss.configurator.util;

import java.io.OutputStream;
import java.io.StringWriter;

/**
 * 暗号化するために Base64 文字列を生成する.
 * 
 * 6bitの値に A-Z a-z 0-9 + / の順で文字を割り当て、末尾は = でパディングする.
 */
public class Base64OutputStream extends OutputStream {

    private StringWriter buffer = new StringWriter();
    private int[] latest = new int[3];
    private int index = 0;
    // 出力済みのバイト数
    private int flushed = 0;

    @Override
    public void write(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            write(bytes[i]);
        }
    }

    @Override
    public void write(int b) {
        // Negative bytes are mapped into 0-255 so the shifts below work on unsigned values.
        latest[index++] = b < 0 ? b + 256 : b;
        if (index == 3) {
            flush();
            index = 0;
            flushed = 0;
        }
    }

    @Override
    public void flush() {
        fill0();
        // flushed records how much of the current partial group was already encoded, so calling
        // toString twice does not write it twice.
        if (flushed == index) {
            return;
        }
        flushed = index;
        if (index == 0) {
            return;
        }
        // A partial group writes one more character than it has bytes; fill0 has zeroed the
        // missing bytes.
        buffer.write(getAsciiFrom6bit(latest[0] >> 2));
        buffer.write(getAsciiFrom6bit((latest[0] & 3) << 4 | latest[1] >> 4));
        if (index == 1) {
            return;
        }
        buffer.write(getAsciiFrom6bit((latest[1] & 15) << 2 | latest[2] >> 6));
        if (index == 2) {
            return;
        }
        buffer.write(getAsciiFrom6bit(latest[2] & 63));
    }

    private static int getAsciiFrom6bit(int in) {
        if (in < 0 || in > 63) {
            throw new IllegalArgumentException("code:" + in);
        }
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                .charAt(in);
    }

    private void fill0() {
        for (int i = index; i < 3; i++) {
            latest[i] = 0;
        }
    }

    @Override
    public String toString() {
        flush();
        return buffer.toString() + getPadding();
    }

    private String getPadding() {
        if (index == 0) {
            return "";
        }
        if (index == 1) {
            return "==";
        }
        if (index == 2) {
            return "=";
        }
        throw new IllegalStateException();
    }

    public static void main(String[] args) {
        Base64OutputStream out = new Base64OutputStream();

        // 126 and 138 give the 6-bit values 31, 40 and 40, then one '=' because two bytes are left
        // over.
        out.write(0x7E);// 126
        out.write(0x8A);// 138
        System.out.println(out.toString());
    }

}
