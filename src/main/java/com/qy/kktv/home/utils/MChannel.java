/*
 * The one view of a channel the reminder list needs, namely its id.
 */
package com.qy.kktv.home.utils;

/**
 * A channel as the reminder list knows it: by its id.
 */
public interface MChannel {
    String getId();
}
