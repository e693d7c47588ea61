package com.qy.kktv.home.d;

/**
 * Answer of the update call; data is the latest version.
 */
public class ApkUpdateData {
    private UpdateEntity data;

    public UpdateEntity getData() {
        return data;
    }
}
