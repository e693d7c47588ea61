/*
 * Debug logger that, once enabled through setDebug, tags each message with the caller's source
 * file name and prefixes it with the caller's line number and method name. Each level method
 * captures a stack trace, lets getLogInfo copy the caller frame into static fields, then builds
 * the text with createLog. The level methods are synchronized on the class, so another logging
 * call cannot overwrite those shared fields between the two steps.
 */
package com.vallemex.advertsdk.utils;

import android.util.Log;

import com.vallemex.advertsdk.core.StringDecoder;

/**
 * 日志工具类
 */
public class KKLog {

    /**
     * False by default, so nothing is logged until setDebug(true).
     */
    private static boolean isShowLog;

    public static void setDebug(boolean isLog) {
        isShowLog = isLog;
    }

    public static synchronized void log(String msg) {
        if (!isShowLog)
            return;

        StackTraceElement[] sts = new Throwable().getStackTrace();
        getLogInfo(sts);
        Log.d(className, createLog(msg));
    }

    public static void getLogInfo(StackTraceElement[] sts) {
        // Index 1 is the code that called the level method, because index 0 is the level method
        // where the Throwable was created.
        className = sts[1].getFileName();// 获取文件名
        methodName = sts[1].getMethodName();
        lineNumber = sts[1].getLineNumber();// 获取行号
    }

    private static String className;

    private static String methodName;

    private static int lineNumber;

    /**
     * Text from StringDecoder.decode separates file name, line number, method name and message.
     */
    private static String createLog(String log) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode("", ""));
        sb.append(className);
        sb.append(StringDecoder.decode("", ""));
        sb.append(lineNumber);
        sb.append(StringDecoder.decode("", ""));
        sb.append(methodName);
        sb.append(StringDecoder.decode("", ""));
        sb.append(log);

        return sb.toString();
    }

    public static synchronized void i(String string) {
        if (!isShowLog)
            return;

        StackTraceElement[] sts = new Throwable().getStackTrace();
        getLogInfo(sts);
        Log.i(className, createLog(string));
    }

    public static synchronized void d(String string) {
        if (!isShowLog)
            return;

        StackTraceElement[] sts = new Throwable().getStackTrace();
        getLogInfo(sts);
        Log.d(className, createLog(string));
    }

    public static synchronized void e(String string) {
        if (!isShowLog)
            return;

        StackTraceElement[] sts = new Throwable().getStackTrace();
        getLogInfo(sts);
        Log.e(className, createLog(string));
    }

    public static synchronized void v(String string) {
        if (!isShowLog)
            return;

        StackTraceElement[] sts = new Throwable().getStackTrace();
        getLogInfo(sts);
        Log.v(className, createLog(string));
    }

    public static synchronized void w(String string) {
        if (!isShowLog)
            return;

        StackTraceElement[] sts = new Throwable().getStackTrace();
        getLogInfo(sts);
        Log.w(className, createLog(string));
    }

}
