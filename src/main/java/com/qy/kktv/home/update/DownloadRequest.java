/*
 * Holds the settings for one download. The source uri is fixed when the object is built and
 * everything else is set afterwards. Defaults are: auto-resume on, a connect timeout of 15000,
 * charset "UTF-8" and a file length of -1. The charset and timeout setters ignore unusable input
 * and keep the value already held.
 */
package com.qy.kktv.home.update;

import android.text.TextUtils;

class DownloadRequest {

    private final String uri;
    private String saveFilePath;
    private String md5;
    private boolean autoResume;
    private int connectTimeout = 1000 * 15;
    private String charset = "UTF-8";
    /**
     * Stays -1 unless setFileLength is called with another value.
     */
    private long fileLength = -1;

    public DownloadRequest(String uri) {
        this.autoResume = true;
        this.uri = uri;
    }

    public String getCharset() {
        return charset;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getMD5() {
        return md5;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public String getUri() {
        return uri;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setCharset(String charset) {
        // A null or empty charset is ignored, so the value stays "UTF-8" or the last valid one.
        if (!TextUtils.isEmpty(charset)) {
            this.charset = charset;
        }
    }

    public void setConnectTimeout(int connectTimeout) {
        // Zero or negative timeouts are ignored and the previous value is kept.
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }
}
