/*
 * Carries the same identity fields as AdRequest, but with the shown ad's sid in place of a type
 * and a resource.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;

/**
 * The body of a show (impression) report: who reports and the ad's sid.
 */
public class AdRequest2 implements Serializable {
    public String appId;
    public String cdid;
    public long did;
    public int osVer;
    public String pkg;
    public int sdkVerCode;
    public String sid;
}
