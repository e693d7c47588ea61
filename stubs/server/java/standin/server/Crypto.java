/*
 * Stand-in server part: the app's data encryption, as the app's CryptoUtil does it (DES/CBC/PKCS5,
 * first 8 key bytes as key and IV, Base64 text), with the key the app's ApiConfig holds.
 */
package standin.server;

import com.qy.kktv.home.utils.ApiConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reads the key anew on every call, and turns any failure, such as a key shorter than eight bytes,
 * into an IllegalStateException.
 */
final class Crypto {
    private Crypto() {
    }

    static String encrypt(String plain) {
        try {
            byte[] key = new ApiConfig().getKey_enter().getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            byte[] iv = new byte[8];
            System.arraycopy(key, 0, iv, 0, 8);
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt", e);
        }
    }
}
