package com.qy.kktv.home.d;

/**
 * Bus event: the settings menu asks for the exit dialog.
 */
public class ShowExit {
}
