/*
 * Holds one boxed flag res, which may be null as well as true or false.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;

public class ResponseData implements Serializable {
    public Boolean res;
}
