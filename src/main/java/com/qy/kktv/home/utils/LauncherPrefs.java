/*
 * Thin wrapper over the private SharedPreferences file LauncherConfig, with public key names for
 * callers. Every call reopens the file, and each write is committed synchronously. A null Context
 * turns saves into no-ops and reads into fixed fallbacks.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

//管理首页的一些数据
public class LauncherPrefs {
    public static String openVallemexKey="KEY_OPEN_VALLEMEX";

    public static String openInitAdKey="KEY_OPEN_init_AD";
    private  static String prefsName="LauncherConfig";
    public static String launcherCidKey="LAUNCHER_CID";

    public static String exitPicKey="MK_EXIT_PIC_V1";

    public static String showChannelKey="LAUNCHER_SHOW_CHANNEL";

    private Context context;

    public LauncherPrefs(Context context) {
        this.context = context;
    }

    public void saveBoolean(String key,boolean value){
        if(context==null){
            return;
        }
        SharedPreferences sp=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        if(key!=null ){
            sp.edit().putBoolean(key,value).commit();
        }
    }
    public boolean getBoolean(String key,boolean defaultValue){
        if(context==null){
            // With no context this returns false and ignores defaultValue.
            return false;
        }
        SharedPreferences sp=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        return sp.getBoolean(key,defaultValue);
    }

    public void saveCid(String key,String cid){
        if(context==null){
            return;
        }
        SharedPreferences sp=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // A null cid or key is skipped, so any stored value stays as it is.
        if(cid!=null && key!=null) {
            sp.edit().putString(key, cid).commit();
        }

    }
    public String getCid(String key){
        if(context==null){
            return "";
        }
        SharedPreferences sp=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // A missing key reads as the empty string, the same result as having no context.
        return sp.getString(key,"");
    }
}
