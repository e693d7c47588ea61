/*
 * Fluent setup: each setter returns the container, so calls chain before show, and close ends the
 * ad.
 */
package com.vallemex.advertsdk.core.external;

import android.view.ViewGroup;

import com.vallemex.advertsdk.core.external.listener.OnAdStatusListener;

/**
 * An ad container the app creates through KkAdManager: it fetches one ad and shows it.
 */
public interface IAdContainer {

    IAdContainer setParentView(ViewGroup container);

    IAdContainer setAdPosition(AdPosition position);

    IAdContainer setAdStatusListener(OnAdStatusListener listener);

    /**
     * The timeout is a boxed Long, so null can be passed.
     */
    IAdContainer setTimeOut(Long timeOut);

    IAdContainer show();

    IAdContainer close();
}
