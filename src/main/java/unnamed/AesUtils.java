package unnamed;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode over the text's UTF-16 units. Counter mode XORs a key stream into the data,
 * so crypt with the same key both encrypts and decrypts (StringCipher2 relies on that).
 * The AES-128 key is the first 16 bytes of SHA-256 of the key text; the counter starts at zero.
 */
public class AesUtils {

    /** Returns null for null input or when the platform has no AES. */
    public static String crypt(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            byte[] stream = cipher.doFinal(new byte[data.length() * 2]);
            char[] out = new char[data.length()];
            for (int i = 0; i < out.length; i++) {
                int ks = ((stream[2 * i] & 0xff) << 8) | (stream[2 * i + 1] & 0xff);
                out[i] = (char) (data.charAt(i) ^ ks);
            }
            return new String(out);
        } catch (Exception e) {
            return null;
        }
    }
}
