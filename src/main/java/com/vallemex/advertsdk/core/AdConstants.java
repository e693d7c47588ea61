/*
 * Holds the log tag, produced once by StringDecoder when the class is initialized.
 */
package com.vallemex.advertsdk.core;

public class AdConstants {

    public static final String TAG = StringDecoder.decode("", "");

    static {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
    }

}
