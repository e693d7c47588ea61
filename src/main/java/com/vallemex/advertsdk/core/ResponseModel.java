package com.vallemex.advertsdk.core;

import java.io.Serializable;

/**
 * Generic server response holding a status code, a type, a message, the typed data and a server
 * time. code and type start at -1 so a missing field can be told from a real value. toString joins
 * all fields for logging.
 */
public class ResponseModel<T> implements Serializable {

    public int code = -1;

    public int type = -1;

    public String msg;

    public T data;

    public Long time;

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + code
                + StringDecoder.decode("", "") + type
                + StringDecoder.decode("", "") + msg + '\''
                + StringDecoder.decode("", "") + data
                + StringDecoder.decode("", "") + time
                + '}';
    }

}
