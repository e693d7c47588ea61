/*
 * Response wrapper whose only field is the encrypted offline list, which is decrypted elsewhere.
 */
package com.qy.kktv.home.d;

/**
 * Answer of the offline schedule call; data is the encrypted list of Offline.DataBean.
 */
public class OfflineData {
    private String data;

    public String getData() {
        return data;
    }
}
