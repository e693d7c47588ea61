/*
 * Static DES helpers. encrypt ciphers the bytes and then Base64-encodes them, and decrypt reverses
 * the two steps. Both get their Cipher from the cipher method, which builds a new one on every
 * call, so no cipher state is shared between calls or threads.
 */
package com.qy.kktv.home.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The app's data encryption: DES in CBC mode with PKCS5 padding, the first 8 key bytes used as
 * both key and IV. Encrypted data travels as Base64 text.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    /**
     * @param data Base64 text of the encrypted bytes
     * @param key  key bytes (at least 8)
     * @return the plain bytes
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        byte[] raw = Base64.decode(data, Base64.DEFAULT);
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(raw);
    }

    /**
     * @return Base64 text (no line breaks) of the encrypted bytes
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        byte[] raw = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        return Base64.encode(raw, Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        // DESKeySpec uses only the first 8 key bytes, ignores any extra ones, and throws
        // InvalidKeyException when fewer than 8 are given.
        DESKeySpec spec = new DESKeySpec(key);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv = new byte[8];
        // The IV copies those same 8 key bytes, so a given key and plain text always produce the
        // same cipher text.
        System.arraycopy(key, 0, iv, 0, 8);
        cipher.init(mode, secretKey, new IvParameterSpec(iv));
        return cipher;
    }
}
