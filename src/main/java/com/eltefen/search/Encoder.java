package com.eltefen.search;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The codec of strategy 0's key exchange: the signature is Base64 of the page id, and the key
 * comes back in Base64.
 */
public class Encoder {
    byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
