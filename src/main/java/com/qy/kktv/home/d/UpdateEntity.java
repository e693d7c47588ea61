/*
 * Model of one published version, filled by field mapping and exposed through getters only.
 */
package com.qy.kktv.home.d;

import com.google.gson.annotations.SerializedName;

/**
 * A published app version: number and name, notes, APK address, size and MD5, whether it must be
 * installed, and (from an update check) whether it is newer than the running app.
 */
public class UpdateEntity {
    private int versionCode;
    private String version;
    private String desc;
    /**
     * Accepts the address under "apkUrl" or "url", so either response shape fills this field; if
     * both appear, the later one in the JSON wins.
     */
    @SerializedName(value = "apkUrl", alternate = {"url"})
    private String apkUrl;
    private String md5;
    /**
     * The size is read the same way, from "filelength" or "size"; as a long it also holds sizes
     * above 2 GB.
     */
    @SerializedName(value = "filelength", alternate = {"size"})
    private long filelength;
    private boolean forceUpdate;
    /**
     * Defaults to false when the response leaves it out, which reads as "no newer version".
     */
    private boolean hasUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getMd5() {
        return md5;
    }

    public long getFilelength() {
        return filelength;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }
}
