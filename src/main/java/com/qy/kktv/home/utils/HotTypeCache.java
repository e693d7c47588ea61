/*
 * Process-wide singleton that holds a list of DataType and mirrors it as Gson JSON in ChannelPrefs
 * under KEY_HOT. Reads fall back to the stored JSON whenever the in-memory list is null or empty.
 * Writes persist only non-empty lists.
 */
package com.qy.kktv.home.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.DataType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HotTypeCache {
   private static HotTypeCache instance=new HotTypeCache();
    public static  HotTypeCache getInstance(){return instance;}

    private List<DataType> hotTypes= new ArrayList<>();
    private String hotTypesKey="KEY_HOT";
    private HotTypeCache(){}

    public List<DataType> getHotTypes() {

        try {
            // An empty list counts as not loaded, so each call retries the prefs. An empty stored
            // string makes Gson return null, and null is returned. Parse or prefs errors are
            // swallowed.
            if (hotTypes == null || hotTypes.isEmpty()) {
                String hotStr = ChannelPrefs.getInstance().getString(hotTypesKey, "");

                Type type = new TypeToken<List<DataType>>() {
                }.getType();
                Gson gson = new Gson();
                this.hotTypes = gson.fromJson(hotStr,
                        type);
            }
        }
        catch (Exception e){
        }
        return hotTypes;

    }

    public void setHotTypes(List<DataType> hotTypes) {
        this.hotTypes = hotTypes;
        // A null or empty list replaces the in-memory copy but keeps the stored JSON, so the next
        // getHotTypes reloads the old list.
        if(hotTypes!=null && !hotTypes.isEmpty()){
          try {
              ChannelPrefs.getInstance().putValue(hotTypesKey, new Gson().toJson(hotTypes));
          }
          catch (Exception e){

          }
        }
    }
}
