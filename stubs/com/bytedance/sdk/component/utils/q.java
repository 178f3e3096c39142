// Stand-in for the ad SDK's byte utilities (not served here): lower-case hex.
package com.bytedance.sdk.component.utils;

public final class q {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private q() {
    }

    public static String c(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
