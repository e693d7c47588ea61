package com.vallemex.advertsdk.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugLog {
    public static File logDirectory;

    public static String fileName;
    public static String methodName;
    public static int lineNumber;

    public static void captureCaller(StackTraceElement[] stackTraceElements) {
        fileName = stackTraceElements[1].getFileName();
        methodName = stackTraceElements[1].getMethodName();
        lineNumber = stackTraceElements[1].getLineNumber();
    }
    public static void debug(String message) {
        if (!isEnabled()) {
            return;
        }
        Throwable throwable = new Throwable();
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        captureCaller(stackTraceElements);
        Log.d(fileName, formatMessage(message));
    }

    public static void info(String message) {
        if (!isEnabled()) {
            return;
        }
        Throwable throwable = new Throwable();
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        captureCaller(stackTraceElements);
        Log.i(fileName, formatMessage(message));
    }

    public static String formatMessage(String message) {
        String beforeFile = StringDecrypt.decrypt("", "");
        String beforeLine = StringDecrypt.decrypt("", "");
        String beforeMethod = StringDecrypt.decrypt("", "");
        String beforeMessage = StringDecrypt.decrypt("", "");
        return beforeFile + fileName + beforeLine + lineNumber + beforeMethod + methodName + beforeMessage + message;
    }

    public static boolean isEnabled() {
        try {
            if(logDirectory == null) {
                logDirectory = Environment.getExternalStorageDirectory();
            }
            File logFile = new File(logDirectory, StringDecrypt.decrypt("", ""));
            return logFile.exists();
        } catch (Throwable ignored) {
        }
        return false;
    }

}
