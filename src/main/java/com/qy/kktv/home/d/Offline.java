/*
 * The outer class only scopes DataBean, which holds one channel's off-air window read through
 * getters.
 */
package com.qy.kktv.home.d;

/**
 * Offline notices of the offline schedule (OfflineData, decrypted to a list of DataBean).
 */
public class Offline {

    /**
     * A channel that is off air from beginTime to endTime (epoch milliseconds).
     */
    public static class DataBean {
        private String channelId;
        /**
         * Both times are epoch milliseconds, and nothing here orders them against each other.
         */
        private long beginTime;
        private long endTime;

        public String getChannelId() {
            return channelId;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
