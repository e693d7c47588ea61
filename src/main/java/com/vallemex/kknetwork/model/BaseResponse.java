/*
 * Generic serializable envelope for a network reply, holding a status code, type, message, payload
 * and time.
 */
package com.vallemex.kknetwork.model;

import com.vallemex.advertsdk.core.StringDecoder;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {

    /**
     * Both stay -1 until a parsed reply fills them.
     */
    public int code = -1;
    public int type = -1;
    public String msg;
    public T data;
    public Long time;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(StringDecoder.decode("", ""));
        sb.append(code);
        sb.append(StringDecoder.decode("", ""));
        sb.append(type);
        sb.append(StringDecoder.decode("", ""));
        // A null msg, data or time prints as null; msg is followed by a quote and the text closes
        // with a brace.
        sb.append(msg).append('\'');
        sb.append(StringDecoder.decode("", ""));
        sb.append(data);
        sb.append(StringDecoder.decode("", ""));
        sb.append(time);
        sb.append('}');
        return sb.toString();
    }
}
