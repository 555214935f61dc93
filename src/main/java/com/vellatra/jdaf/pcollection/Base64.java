package com.vellatra.jdaf.pcollection;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (standard alphabet, with padding) for strings in UTF-8 and for bytes.
 */
public class Base64 {
    /** Option for encodeBytes: no line breaks in the output. */
    public static final int DONT_BREAK_LINES = 8;

    public static String encodeString(String s) {
        // Always single-line output.
        return encodeBytes(s.getBytes(StandardCharsets.UTF_8), DONT_BREAK_LINES);
    }

    public static String decodeToString(String s) {
        return new String(decode(s), StandardCharsets.UTF_8);
    }

    /**
     * Without DONT_BREAK_LINES the output is broken into lines of 76 characters.
     */
    public static String encodeBytes(byte[] bytes, int options) {
        if ((options & DONT_BREAK_LINES) != 0) return java.util.Base64.getEncoder().encodeToString(bytes);
        // The MIME encoder separates its 76-character lines with CRLF.
        return java.util.Base64.getMimeEncoder().encodeToString(bytes);
    }

    /**
     * Line breaks are skipped; throws IllegalArgumentException on input that is not Base64.
     */
    public static byte[] decode(String s) {
        // All whitespace is removed, not only line breaks, so wrapped MIME output decodes.
        return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
    }
}
