/*
 * Static entry points for event logs. logEvent and logValue map an int code, the model's sid, a
 * message and a stack trace onto the five fields of logAsync. logAsync runs EventReporter2.sendLog
 * on the shared executor, so callers do not block. saveEntry instead builds the entry on the
 * caller's thread and queues its JSON on EventReporter directly.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

public class EventLogger {


    public static void logEvent(String key, String val, String sid) {
        // The three values fill the type, key and sid fields; message and trace are empty.
        logAsync(key, val, sid, "", "");
    }

    public static void logValue(int what, AdModel adModel, Object value) {
        logEvent(what, adModel, value, null);
    }

    public static void logEvent(int what, AdModel adModel, Object message, Throwable e) {
        String type = StringDecoder.decode("", "");
        String key = String.valueOf(what);
        // Android's getStackTraceString returns empty text for a null throwable, so logValue
        // produces an empty trace.
        String fullLog = Log.getStackTraceString(e);
        String msg = message == null ? "" : String.valueOf(message);
        String sid = adModel == null ? "" : adModel.sid;
        logAsync(type, key, sid, msg, fullLog);
    }

    public static void logAsync(final String type, final String key, final String sid, final String msg, final String fullLog) {
        ThreadConfig.taskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EventReporter2.InstanceHolder.INSTANCE.sendLog(type, key, sid, msg, fullLog);
                } catch (Exception ex) {
                    Logger.debug(StringDecoder.decode("", "") + Log.getStackTraceString(ex));
                }
            }
        });
    }

    public static void saveEntry(Context context, String key, String val, String screen, String section, String ext3, long dtime) {
        // Static synchronized methods of EventReporter2 lock the same class object, so this block
        // is serialized with cacheLog and uploadLog.
        synchronized (EventReporter2.class) {
            Gson gson = EventReporter2.gson;
            // A null context saves nothing; otherwise the context is not used.
            if (context == null) {
                return;
            }
            try {
                LogEntry logEntity = new LogEntry();
                logEntity.setKey(key);
                logEntity.setVal(val);
                logEntity.setExt1(screen);
                logEntity.setExt2(section);
                logEntity.setExt3(ext3);
                logEntity.setDtime(dtime);
                String text = gson.toJson(logEntity);
                EventReporter.SingletonHolder.INSTANCE.enqueue(text);
            } catch (Exception e) {
                Logger.info(Log.getStackTraceString(e));
            }
        }
    }


}
