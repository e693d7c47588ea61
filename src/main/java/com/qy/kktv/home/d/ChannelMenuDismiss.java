package com.qy.kktv.home.d;

/**
 * Bus event: the channel menu was closed.
 */
public class ChannelMenuDismiss {
}
