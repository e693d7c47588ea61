/*
 * Checked exception for update checks. The int constructors turn a code into a fixed message, and
 * the string constructor takes free text.
 */
package com.qy.kktv.home.update;

/**
 * Failure of an update check. Codes: 1 network or I/O, 2 bad options or check URL, 3 no parser,
 * 4 the response held no update.
 */
public class UpdateException extends Exception {

    public UpdateException(int code) {
        super(messageOf(code));
    }

    public UpdateException(int code, Throwable cause) {
        super(messageOf(code), cause);
    }

    public UpdateException(String message) {
        super(message);
    }

    private static String messageOf(int code) {
        // Unknown codes still get a message; for example, code 7 gives "update error 7". The code
        // itself is not kept on the exception.
        switch (code) {
            case 1:
                return "network error";
            case 2:
                return "update options or check url invalid";
            case 3:
                return "no update parser";
            case 4:
                return "no update in response";
            default:
                return "update error " + code;
        }
    }
}
