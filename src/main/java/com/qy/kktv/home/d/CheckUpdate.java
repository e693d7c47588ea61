package com.qy.kktv.home.d;

/**
 * Bus event: the settings menu asks for an update check.
 */
public class CheckUpdate {
}
