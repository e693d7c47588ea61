/*
 * Checks with a remote server whether this device is activated and can activate it with a promo
 * code, reporting one boolean through ActiveUserListener.activeUser. Both getAuth and
 * hasActiveDevice first fetch the device record from serverUrl plus "user/aaa", keyed by
 * AppInfo.getdiid, and read fields from its "data" object. All work runs on a new plain Thread, so
 * the listener is called on that worker thread, and a listener that updates views has to switch to
 * the main thread itself. Any exception, from the network or from JSON parsing, ends in
 * activeUser(false).
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

import java.net.URLEncoder;

public class ActivationManager {
    /**
     * Base URL shared by every request; endpoint paths are appended straight after it, so it has
     * to end with a slash.
     */
    public static String serverUrl = ServerAddress.rewrite("http://203.0.113.10:5001/");

    /**
     * Created eagerly when the class loads; the instance holds no state of its own.
     */
    private static ActivationManager instance = new ActivationManager();

    public static  ActivationManager getInstance() {
        return instance;
    }

    /**
     * With an empty promo, this only reports whether the device is already active, and the
     * listener is called only in the true case. With a promo, it activates the user found by the
     * lookup and reports the activation result.
     */
    public void getAuth(final Context context,final String promo, final ActiveUserListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String url =  serverUrl+"user/aaa?tenantCode=sd&deviceId="+AppInfo.getdiid(context);
                    String result = HttpRequest.get(url).body();

                    // The userId from this lookup is what the activation request below sends, so
                    // the lookup always has to come first.
                    String userId = new  JSONObject(result).getJSONObject("data").getString("userId");
                    String platformCode = new  JSONObject(result).getJSONObject("data").getString("platformCode");
                    int status =  new JSONObject(result).getJSONObject("data").getInt("status");

                    // A status of 0 is what counts as an existing, usable record here.
                    boolean bResFound = (status==0?true:false);

                    if(TextUtils.isEmpty(promo)){
                        if(!TextUtils.isEmpty(platformCode)&&bResFound==true){
                            listener.activeUser(true);
                        }
                        return;
                    }

                    // The promo is URL-encoded so spaces or '&' cannot split the query string;
                    // userId is appended as received.
                    String params = "user/activateUser?userId="+userId+"&code="+URLEncoder.encode(promo, "UTF-8");
                    url = serverUrl+params;
                    result = HttpRequest.get(url).body();
                    // Success is read from the top-level "code" field, not from "data":
                    // {"code":200} gives true, {"code":500} gives false.
                    boolean bres = (new JSONObject(result).getInt("code")==200?true:false);
                    listener.activeUser(bres);

                }catch (Exception e){
                    // Reached when, for example, "data" or "userId" is missing, so every failure
                    // after the request starts still produces a callback.
                    listener.activeUser(false);
                }
            }
        }).start();
    }

    public void hasActiveDevice(final Context context, final ActiveUserListener listener){

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String url =  serverUrl+"user/aaa?tenantCode=sd&deviceId="+AppInfo.getdiid(context);
                    String result = HttpRequest.get(url).body();

                    String platformCode = new  JSONObject(result).getJSONObject("data").getString("platformCode");
                    // optInt yields 0 for a missing key, so a missing "vip" counts as not VIP,
                    // while a missing "expire" counts as not expired.
                    boolean vip = (new JSONObject(result).getJSONObject("data").optInt("vip")==1?true:false);
                    boolean expire = (new JSONObject(result).getJSONObject("data").optInt("expire")==0?true:false);
                    boolean isFree = vip&&expire;
                    // Any real platformCode means active; the literal text "null" in any case is
                    // treated like no code at all.
                    if(!TextUtils.isEmpty(platformCode)&&!"null".equalsIgnoreCase(platformCode)){
                            listener.activeUser(true);
                            return;
                    }else if(!TextUtils.isEmpty(platformCode)&&isFree){
                        listener.activeUser(true);
                        return;
                    }
                    listener.activeUser(false);
                }catch (Exception e){
                    listener.activeUser(false);
                }
            }
        }).start();
    }

}
