package com.qy.kktv.home.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored self-built channels (ChannelPrefs "KEY_SLEFBUILD_DATA_v2", Gson JSON).
 */
public class SelfBeanData {
    /**
     * Starts as an empty list, so a newly built instance never returns null from getData.
     */
    private List<DataChannel> data = new ArrayList<>();

    public List<DataChannel> getData() {
        return data;
    }
}
