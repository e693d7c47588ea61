/*
 * Wire form of an upload: a batch's entries and session plus app and device fields.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;
import java.util.List;

/**
 * An event upload: a batch of events with the app and device they come from.
 */
public class ReportPayload implements Serializable {
    public List<LogEntry> data;
    public String sessionId;
    public long appid;
    public long did;
    public String cdid;
    public int osver;
    public int mver;

    public ReportPayload(LogBatch batch) {
        // Only data and sessionId come from the batch; appid, did, cdid, osver and mver stay 0 or
        // null until set.
        this.data = batch.data;
        this.sessionId = batch.sessionId;
    }
}
