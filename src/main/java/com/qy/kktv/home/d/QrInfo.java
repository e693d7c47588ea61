/*
 * Mutable holder for a QR login ticket, filled through its setters or by field mapping.
 */
package com.qy.kktv.home.d;

/**
 * A QR login ticket: the ticket, the address the QR code holds and its lifetime in seconds.
 */
public class QrInfo {
    private String ticket;
    private String url;
    /**
     * Lifetime in seconds, not milliseconds; multiply by 1000 before comparing it with
     * System.currentTimeMillis.
     */
    private long expire_seconds;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getExpire_seconds() {
        return expire_seconds;
    }

    public void setExpire_seconds(long expire_seconds) {
        this.expire_seconds = expire_seconds;
    }
}
