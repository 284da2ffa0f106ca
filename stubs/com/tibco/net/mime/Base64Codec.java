// Stand-in for the outside networking library's Base64 codec; java.util.Base64 does the work.
package com.tibco.net.mime;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Base64Codec {

    private Base64Codec() {
    }

    /** MIME form: lines of at most 76 characters. */
    public static String encodeBase64(byte[] data) {
        return encodeBase64(data, false);
    }

    /** With singleLine set, the text has no line breaks at all. */
    public static String encodeBase64(byte[] data, boolean singleLine) {
        Base64.Encoder enc = singleLine ? Base64.getEncoder() : Base64.getMimeEncoder();
        return new String(enc.encode(data), StandardCharsets.US_ASCII);
    }

    /** Line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
