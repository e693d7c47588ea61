/*
 * Exposes the shared TaskExecutor.instance through one static field.
 */
package com.vallemex.advertsdk.core;

/**
 * The SDK's threads: background work runs on taskExecutor.
 */
public class ThreadConfig {
    public static final TaskExecutor taskExecutor = TaskExecutor.instance;
}
