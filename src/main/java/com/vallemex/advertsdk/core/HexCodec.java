package com.vallemex.advertsdk.core;

public class HexCodec {
    public static final String DEFAULT_VALUE;

    static {
        StringDecoder.decode("", "");
        DEFAULT_VALUE = StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
    }

    public static byte[] hexToBytes(String str) {
        if (str == null || str.length() < 2) {
            return new byte[0];
        } else {
            str = str.toLowerCase();
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                int idx = i * 2;
                buffer[i] = (byte) (Integer.parseInt(str.substring(idx, idx + 2), 16) & 0xFF);
            }
            return buffer;
        }
    }
}
