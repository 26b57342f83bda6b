// Stand-in for the game server's Base64 codec. encodeBytes is real (the licence query needs it);
// decode is no working decoder: it returns the text's bytes as they are, so hidden strings stay hidden.
package com.dream.tools.codec;

public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Gives the text's own bytes, unlike a Base64 decoder, which returns the bytes the text
     * encodes.
     */
    public static byte[] decode(String s) {
        return s.getBytes();
    }
}
