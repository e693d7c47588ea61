package com.vallemex.advertsdk.core;

import com.vallemex.advertsdk.utils.KKLog;

import java.util.TimerTask;

public class NotDisplayCheckTask extends TimerTask {
    public final BaseAdContainer adContainer;

    public NotDisplayCheckTask(BaseAdContainer baseAdContainer) {
        this.adContainer = baseAdContainer;
    }

    @Override
    public void run() {
        if (this.adContainer.adStatus.isNotDisplay()) {
            KKLog.e(StringDecoder.decode("", ""));
            this.adContainer.adStatus.failedStatus();
            this.adContainer.reportFailure(new AdException(StringDecoder.decode("", "") + this.adContainer.timeOut + StringDecoder.decode("", "")));
            return;
        }
        KKLog.e(StringDecoder.decode("", ""));
    }
}
