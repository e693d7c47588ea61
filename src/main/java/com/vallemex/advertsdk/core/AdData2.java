/*
 * Copies display settings out of the server model, turning missing durations into -1 so that views
 * can test a plain int.
 */
package com.vallemex.advertsdk.core;

/**
 * An ad ready to be shown: the server's model plus what the views need.
 */
public class AdData2 {
    public final AdModel adModel;
    public AdStatus adStatus;
    // seconds of countdown, -1 for none
    public int totalDuration;
    // seconds before skip is offered, -1 for at once
    public int forcedDuration;
    public Boolean displayTag;

    public AdData2(AdModel adModel) {
        this.adModel = adModel;
        // adModel must not be null, because its fields are read here.
        this.totalDuration = adModel.totalDuration == null ? -1 : adModel.totalDuration;
        this.forcedDuration = adModel.forcedDuration == null ? -1 : adModel.forcedDuration;
        // Stays a Boolean and is null when the server sent no value.
        this.displayTag = adModel.displayTag;
    }
}
