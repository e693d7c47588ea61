/*
 * Holds the data-encryption key in Morse form and decodes it on every getKey_enter call, using a
 * lookup table built once in the static block. It also builds the backup channel-list address from
 * the repository domain.
 */
package com.qy.kktv.home.utils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRepository;

/**
 * The app's data-encryption settings. The key is kept in Morse code ("/" between letters) and
 * decoded when asked for; the channel-list envelope, the channel file, the offline schedule and the
 * ad config are all decrypted with it (CryptoUtil).
 */
public class ApiConfig {
    private static final String KEY_ENTER = "--.-/--.../.-../../...-/./..---/....-";
    private static final Map<String, Character> MORSE = new HashMap<>();

    static {
        // letters and codes are parallel arrays, with codes[i] mapping to letters.charAt(i).
        // Because codes.length drives the loop, a code added without its letter would throw
        // StringIndexOutOfBoundsException.
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./:-_?=&";
        String[] codes = {".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---", "-.-",
                ".-..", "--", "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-", ".--", "-..-",
                "-.--", "--..", "-----", ".----", "..---", "...--", "....-", ".....", "-....", "--...",
                "---..", "----.", ".-.-.-", "-..-.", "---...", "-....-", "..--.-", "..--..", "-...-", ".-..."};
        for (int i = 0; i < codes.length; i++) {
            MORSE.put(codes[i], letters.charAt(i));
        }
    }

    /** Key for the app's data encryption (DES, see CryptoUtil). */
    public String getKey_enter() {
        // Decodes on every call instead of caching; the result contains only upper-case letters,
        // digits and the table's symbols.
        return decode(KEY_ENTER);
    }

    /** Backup address of the encrypted channel list, used when the main list cannot be read. */
    public String getbakChannel() {
        // Built from the current domain on each call, so a domain change takes effect immediately.
        return ApiRepository.getDomain() + "/api/bakChannel";
    }

    /**
     * Decodes Morse code, letters separated by "/", into upper-case text. Unknown codes are skipped.
     */
    public String decode(String morse) {
        StringBuilder sb = new StringBuilder();
        if (morse == null) {
            return "";
        }
        // Each code is trimmed, and unknown or empty codes are skipped silently; for example,
        // ".-//-..." gives "AB".
        for (String code : morse.split("/")) {
            Character c = MORSE.get(code.trim());
            if (c != null) {
                sb.append(c.charValue());
            }
        }
        return sb.toString();
    }
}
