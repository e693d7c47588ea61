/*
 * Response model of the share-code lookup. AppContext.handleShare reads errCode and data, and
 * turns each DataBean into a stored own channel.
 */
package com.qy.kktv.home.d;

import java.util.List;

/**
 * Answer of the share-code call: errCode 0 and the shared channels.
 */
public class DiyBean {
    private int errCode;
    private List<DataBean> data;

    public int getErrCode() {
        return errCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One shared channel; url lists its sources separated by ",".
     */
    public static class DataBean {
        private String id;
        private String name;
        /**
         * handleShare splits this on "," and drops empty parts, so "a,,b" gives two streams.
         */
        private String url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
