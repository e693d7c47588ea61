/*
 * Turns a reminder request into an explicit startService intent for YhService, carrying an action
 * string and the programme as the extra "param_program". appoint and cancel differ only in the
 * action.
 */
package com.qy.kktv.home.yh;

import android.content.Context;
import android.content.Intent;

import com.qy.kktv.home.d.YhContent;

/**
 * Books or cancels a programme reminder by handing it to YhService, which reports the outcome by
 * broadcast.
 */
public class AppointManager2 {

    public static void appoint(YhContent program, Context context) {
        send("action_start_appoint", program, context);
    }

    public static void cancel(YhContent program, Context context) {
        send("action_cancel_appoint", program, context);
    }

    private static void send(String action, YhContent program, Context context) {
        // A missing programme or context is ignored silently.
        if (program == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, YhService.class);
        intent.setAction(action);
        intent.putExtra("param_program", program);
        context.startService(intent);
    }
}
