/*
 * Static crypto helpers: AES encryption and decryption with a given key, RSA encryption with a
 * public key parsed from a string, a hex parser, and encryptPayload, which combines AES and RSA
 * using keys from ConfigManager. The cipher transformations and key algorithm come from fixed
 * decoded constants. Each cipher helper logs the stack trace and returns null on any failure
 * instead of throwing, so callers must expect null.
 */
package com.vallemex.advertsdk.core;

import android.util.Log;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 */
public class CryptoUtil {

    /**
     * 组合加密：先 AES 加密数据，再 RSA 加密 AES 密钥
     * 结果为 rsaEncryptedKey + aesEncryptedData
     */
    public static byte[] encryptPayload(byte[] data) {
        try {
            // The config is read on every call, so updated keys take effect immediately.
            ConfigData2 configData = ConfigManager.getInstance().config;
            String hexKey = configData.aesKey;
            byte[] aesKey = hexToBytes(hexKey);
            byte[] encryptData = encryptAes(data, aesKey);
            byte[] decodeKey = hexToBytes(hexKey);
            byte[] encryptKey = encryptRsa(decodeKey, configData.rsaPublicKey);
            // Layout example: with a 256-byte RSA block and 48 bytes of AES data, the result is
            // 304 bytes, with the AES data starting at index 256. If AES fails, the method falls
            // through and returns null.
            if (encryptData != null) {
                byte[] concat = new byte[encryptKey.length + encryptData.length];
                System.arraycopy(encryptKey, 0, concat, 0, encryptKey.length);
                System.arraycopy(encryptData, 0, concat, encryptKey.length, encryptData.length);
                return concat;
            }
        } catch (Exception ignore) {
            //
        }
        return null;
    }

    /**
     * 解析 Hex 字符串为字节数组
     */
    public static byte[] hexToBytes(String hex) {
        // Null or a string shorter than two characters gives an empty array. With an odd length
        // the last character is dropped, so "abc" yields one byte, 0xab. A non-hex pair throws
        // NumberFormatException.
        if (hex == null || hex.length() < 2) {
            return new byte[0];
        }
        hex = hex.toLowerCase();
        byte[] byteArray = new byte[hex.length() / 2];
        for (int i = 0; i < byteArray.length; i++) {
            String subStr = hex.substring(2 * i, 2 * i + 2);
            // A pair such as "ff" parses to 255, which the cast stores as the byte -1.
            byteArray[i] = (byte) (Integer.parseInt(subStr, 16) & 0xFF);
        }
        return byteArray;
    }

    public static byte[] decryptAes(byte[] input, byte[] key) {
        try {
            String transformation = StringDecoder.decode("", "");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, StringDecoder.decode("", "")));
            return cipher.doFinal(input);
        } catch (Exception e) {
            DebugLog.debug(Log.getStackTraceString(e));
        }
        return null;
    }

    public static byte[] encryptAes(byte[] input, byte[] key) {
        try {
            String transformation = StringDecoder.decode("", "");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, StringDecoder.decode("", "")));
            return cipher.doFinal(input);
        } catch (Exception e) {
            DebugLog.debug(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Used only by encryptPayload to wrap the AES key.
     */
    private static byte[] encryptRsa(byte[] data, String key) {
        try {
            RSAPublicKey publicKey = RsaKeyParser.parsePublicKey(key);
            String transformation = StringDecoder.decode("", "");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            DebugLog.debug(Log.getStackTraceString(e));
        }
        return null;
    }
}
