/*
 * Plain public-field holder for the channel banner with no logic; the strings start as null and
 * isVip as false.
 */
package com.qy.kktv.home.d;

/**
 * What the channel banner shows: name, number, VIP mark and the purchase pictures.
 */
public class KkBill {
    public String channelName;
    public String channelNum;
    public boolean isVip;
    public String purchasePicUrl;
    public String rePurchasePicUrl;
}
