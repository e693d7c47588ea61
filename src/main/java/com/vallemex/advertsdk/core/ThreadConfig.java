package com.vallemex.advertsdk.core;

/**
 * The SDK's threads: background work runs on taskExecutor, ad events are delivered in mode.
 */
public class ThreadConfig {
    public static final TaskExecutor taskExecutor = TaskExecutor.instance;
    public static ThreadMode mode = ThreadMode.MAIN;
}
