/*
 * Pairs a list of log entries with the session they belong to.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;
import java.util.List;

/**
 * The events gathered since the last upload, under one session id.
 */
public class LogBatch implements Serializable {
    public List<LogEntry> data;
    public String sessionId;

    public LogBatch(List<LogEntry> data, String sessionId) {
        // The list is kept as passed, so later changes to it show here.
        this.data = data;
        this.sessionId = sessionId;
    }
}
