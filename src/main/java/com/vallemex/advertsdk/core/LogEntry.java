/*
 * Mutable record of one event: a key, a value, three extra strings and a long time field.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;

/**
 * One logged event.
 */
public class LogEntry implements Serializable {
    public String key;
    public String val;
    public String ext1;
    public String ext2;
    public String ext3;
    public long dtime;

    /**
     * Every field starts null or 0 until its setter runs; the setters only assign.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setDtime(long dtime) {
        this.dtime = dtime;
    }
}
