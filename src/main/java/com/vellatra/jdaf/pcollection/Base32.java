/*
 * Encodes a string's UTF-8 bytes at five bits per character and decodes them back, using an int as
 * a bit buffer in both directions.
 */
package com.vellatra.jdaf.pcollection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base32 of RFC 4648 (alphabet A-Z 2-7, with padding) for strings in UTF-8.
 */
public class Base32 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static String encodeString(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            // Each byte adds 8 bits, and whole 5-bit groups are taken from the top, so fewer than
            // 5 bits stay pending. Only the low bits matter, since every read masks with 0x1f.
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                sb.append(ALPHABET.charAt((buffer >> (bits - 5)) & 0x1f));
                bits -= 5;
            }
        }
        // Leftover bits are shifted up and padded with zeros. For "foob", 32 bits give six
        // characters, the 2 remaining bits give a seventh, and one '=' brings the length to eight:
        // "MZXW6YQ=".
        if (bits > 0) sb.append(ALPHABET.charAt((buffer << (5 - bits)) & 0x1f));
        while (sb.length() % 8 != 0) sb.append('=');
        return sb.toString();
    }

    /**
     * Throws IllegalArgumentException on a character outside the alphabet.
     */
    public static String decodeToString(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : s.toUpperCase().toCharArray()) {
            // Decoding stops at the first '=' and writes a byte whenever 8 bits are pending. Fewer
            // than 8 leftover bits are the encoder's zero padding and are dropped. Input is
            // upper-cased first, so lower-case letters are accepted.
            if (c == '=') break;
            int v = ALPHABET.indexOf(c);
            if (v < 0) throw new IllegalArgumentException("Invalid Base32 character '" + c + "'");
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
