/*
 * Serializable record of a resource's content, hash and type code; toString joins labels with the
 * three field values.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;

public class ResourceItem implements Serializable {
    public String content;
    public String md5;
    public Integer type;

    @Override
    public String toString() {
        return StringDecoder.decode("", "") +
                content + '\'' +
                StringDecoder.decode("", "") +
                md5 + '\'' +
                StringDecoder.decode("", "") +
                type +
                '}';
    }
}
