// Stand-in for the game server's NewCrypt: no working decoder, decrypt returns the bytes as given.
package com.dream.tools.security;

public class NewCrypt {

    public NewCrypt(String key) {
    }

    /**
     * Returns raw unchanged and ignores the key, unlike real decryption.
     */
    public byte[] decrypt(byte[] raw) {
        return raw;
    }
}
