/*
 * A plain serializable field holder; type carries the AdType number, for example 1 for a splash.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;

/**
 * The body of an ad fetch: who asks and for which container type.
 */
public class AdRequest implements Serializable {
    public String appId;
    public String cdid;
    public long did;
    public int osVer;
    public String pkg;
    public int sdkVerCode;
    public int type;
    public ResourceItem res;
}
