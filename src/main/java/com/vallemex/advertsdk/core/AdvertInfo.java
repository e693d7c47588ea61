package com.vallemex.advertsdk.core;

import java.io.Serializable;

public class AdvertInfo implements Serializable {
    // 媒体ID
    public String appId;
    // 用户ID
    public Long did;
    // 用户IP
    public String ip;

    // 广告链接
    public String advertUrl;
    // 广告埋点
    public String buryingUrl;

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + appId + StringDecoder.decode("", "") + did + StringDecoder.decode("", "") + ip + '\'' + '}';
    }
}
