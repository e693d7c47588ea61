/*
 * Runnable that picks a params builder by the monitor's type and starts it on the monitor's list.
 */
package com.vallemex.advertsdk.core;

/**
 * Calls an ad's third-party monitor addresses, one after another.
 */
public class MonitorTask implements Runnable {
    public final AdModel.Monitor monitored;
    public final String sid;

    public MonitorTask(AdModel.Monitor monitored, String sid) {
        this.monitored = monitored;
        this.sid = sid;
    }

    @Override
    public void run() {
        ParamsBuilderBase builder;
        // Types 2 and 1 get their own builders; any other value, 0 included, falls to
        // FixedTagProvider.
        if (monitored.type == 2) {
            builder = new RequestParamsBuilder(monitored.type);
        } else if (monitored.type == 1) {
            builder = new TemplateParamsBuilder(monitored.type);
        } else {
            builder = new FixedTagProvider(monitored.type);
        }
        // items, tag and index must all be set before processNext, which then starts from the
        // first item.
        builder.items = monitored.list;
        builder.tag = sid;
        builder.index = 0;
        builder.processNext();
    }
}
