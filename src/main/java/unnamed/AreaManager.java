/*
 * Loads the area list from the bundled "ar.gz" resource, or from the copy saved in ChannelPrefs
 * when the resource yields nothing, and builds a province list, a matching array of province names
 * and a map from province code to its cities. It then asks an IP-info URL for location data, saves
 * the country, region, city and ISP, and looks the city up among level-3 area entries to save
 * region and city IDs. loadAreaData runs this and then ChannelManager's native-data update on a
 * new thread. The getters read the in-memory fields, which stay null until setProRegionList has
 * run.
 */
package unnamed;

import android.text.TextUtils;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.utils.ChannelManager;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.JsonParser;
import com.qy.kktv.home.utils.ResourceLoader;
import com.qy.kktv.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区管理
 */
public class AreaManager {

    /**
     * Provinces in input order, meaning entries whose parent code is "CN"; once non-null, loadData
     * no longer re-parses.
     */
    private ArrayList<AreaEntity> proRegionList; //省级列表
    /**
     * Names parallel to proRegionList by index; stays null while no province has been found.
     */
    private String[] regionArray; //省份名称
    /**
     * Keys are province codes; each value holds the entries that follow that province in the
     * parsed list and name it as their parent.
     */
    private Map<String, ArrayList> regionMap; //区域
    private static AreaManager instance;

    private AreaManager(){

    }
    /**
     * Builds the single instance on first use, checking again inside the class lock so two racing
     * first callers create only one.
     */
    public static AreaManager getInstance() {
        if (instance == null) {
            synchronized (AreaManager.class) {
                if (instance == null) {

                    instance = new AreaManager();
                }
            }
        }
        return instance;
    }

    /**
     * A user-set region ID wins; otherwise the stored "key_region_id" value is returned, which may
     * be null or empty.
     */
    public static String getRegionID() {
        //首先读取用户设置的
        String id = ChannelPrefs.getInstance().getUserSettingRegionID();
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = ChannelPrefs.getInstance().getString("key_region_id");
        return id;
    }

    /**
     * The update runs on the same worker thread only after loadData returns, whether it matched a
     * city, found none or hit a failure.
     */
    public void loadAreaData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateAreaData();
            }
        });
        thread.start();
    }

    public void updateAreaData() {
        ChannelManager.getInstance().updateNativeData();
    }

    //加载地区，ip
    private void loadData() {
        // Resource data takes priority and is saved to prefs, so a later run that cannot read the
        // resource falls back to the last saved copy.
        String jsonData = ResourceLoader.loadFromResource("ar.gz", true);
        if (TextUtils.isEmpty(jsonData)) { // 从资源里读不到地区列表就用存储里的
            jsonData = ChannelPrefs.getInstance().getString("regions");
        } else {
            ChannelPrefs.getInstance().saveRegions(jsonData); //保存从资源里读取的地区信息
        }
        if (!StringUtils.isBlank(jsonData)) {
            // Parsing happens only while proRegionList is null, so later calls keep the lists from
            // the first successful parse.
            if (proRegionList == null) {
                try {
                    List<AreaEntity> proList = JsonParser.getInstance().parseFixList(jsonData, AreaEntity.class);
                    setProRegionList(proList);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
        // Any failure in the request, the JSON parsing or the prefs writes below jumps to the
        // catch and ends the method with nothing more saved.
        try {
            // 得到 http ip相关地域信息
            String jsonStr = HttpRequest.get(ApiRepository.getInstance().getIpInfoUrl())
                    .header("Connection", "close")
                    .connectTimeout(3000)
                    .readTimeout(5000).body();
            JSONObject ipInfo = new JSONObject(jsonStr);
            String geo = ipInfo.optString("geo");
            String desc = ipInfo.optString("desc");
            String remote = ipInfo.optString("remote");
            // optLong yields 0 when the response has no "curtime".
            ChannelPrefs.getInstance().putValue("key_cur_time",ipInfo.optLong("curtime"));

            ChannelPrefs.getInstance().saveGeo(geo);
            ChannelPrefs.getInstance().saveDesc(desc);
            ChannelPrefs.getInstance().saveRemote(remote);
            // The remote value is stored twice, once as remote and once as the IP.
            ChannelPrefs.getInstance().saveIP(remote);

            // Only the leading parts present are saved; for example "A-B-C-D" gives country A,
            // region B, city C and ISP D, while "A-B" saves just country and region.
            String[] infos = desc.split("-");
            if (infos.length > 0) {
                //国家
                ChannelPrefs.getInstance().saveCountry(infos[0]);

            }
            if (infos.length > 1) { //省份
                ChannelPrefs.getInstance().saveRegion(infos[1]);
            }
            if (infos.length > 2) { //城市
                ChannelPrefs.getInstance().saveCity(infos[2]);
            }
            if (infos.length > 3) { //运营商
                ChannelPrefs.getInstance().saveISP(infos[3]);
            }

            // The area JSON is parsed again as a raw array; if jsonData is blank or not an array
            // this throws and no city IDs are saved.
            JSONArray areas = new JSONArray(jsonData);
            if (infos.length > 2 && areas.length() > 0) {
                String city = infos[2]; //城市名
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject tmp = areas.optJSONObject(i);
                    // The match is a substring test, so an IP city of "Springfield City" matches
                    // an entry named "Springfield"; the first match wins.
                    if (tmp.optString("level").equals("3") && city.contains(tmp.optString("name"))) {
                        // 拿到city id
                        ChannelPrefs.getInstance().saveRegionId(tmp.optString("parentCode"));//所属省
                        ChannelPrefs.getInstance().saveCityId(tmp.optString("code"));
                        return;
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Walks the flat list once, expecting each province to be followed by its cities: a
     * "CN"-parented entry stores the previous group in the map and starts a new one, and other
     * entries join only if their parent code equals the current province code. For example
     * [P1(CN), C1(P1), C2(P1), P2(CN), C3(P2)] gives provinces [P1, P2] and map {P1: [C1, C2], P2:
     * [C3]}; entries before the first province are dropped.
     */
    private void setProRegionList(List<AreaEntity> all) {
        Map<String, ArrayList> regionsMap = new HashMap<String, ArrayList>();
        ArrayList cityList = null;
        String newParentCode = null;
        for (int i = 0; i < all.size(); i++) {
            AreaEntity tmp = all.get(i);
            if (tmp != null) {
                if ("CN".equals(tmp.getParentCode())) {
                    if (cityList != null) {
                        regionsMap.put(newParentCode, cityList);
                    }

                    if (proRegionList == null) {
                        proRegionList = new ArrayList();
                    }
                    proRegionList.add(tmp);
                    cityList = new ArrayList();
                    newParentCode = tmp.getCode();
                } else {
                    if (newParentCode != null && newParentCode.equals(tmp.getParentCode())) {
                        cityList.add(tmp);
                    }
                }
                // The last group has no following province to store it, so it is stored when the
                // final index is reached.
                if (i == all.size() - 1 && cityList != null) {
                    regionsMap.put(newParentCode, cityList);
                }

            }
        }
        // The name array is rebuilt from proRegionList, and regionMap is replaced as a whole.
        setRegionArray(proRegionList);
        regionMap = regionsMap;
    }

    /**
     * Returns early when there are no provinces, so regionArray keeps its old value, which is null
     * on a first run.
     */
    private void setRegionArray(List<AreaEntity> province) {

        if (province == null || province.isEmpty()) {
            return;
        }

        regionArray = new String[province.size()];
        for (int i = 0; i < province.size(); i++) {
            regionArray[i] = province.get(i).getName();
        }
    }

    /**
     * Priority is the local-channel city ID, then the IP-derived city ID, then the fixed default
     * "440100".
     */
    public String getCityCode() {
        String id = ChannelPrefs.getInstance().getLocalChannelCityId();
        if (StringUtils.isBlank(id)) {
            id = ChannelPrefs.getInstance().getCityId();
        }
        return StringUtils.isBlank(id) ? "440100" : id;
    }

    /**
     * Same fallback order as getCityCode, using region IDs and the default "440000".
     */
    public String getCode() {
        String id = ChannelPrefs.getInstance().getLocalChannelRegionId();
        if (StringUtils.isBlank(id)) {
            id = ChannelPrefs.getInstance().getRegionId();
        }
        return StringUtils.isBlank(id) ? "440000" : id;
    }

    /**
     * Returns an empty string for an out-of-range index or before the province list is loaded.
     */
    public String getCodeByIndex(int index) {
        if (index >= 0 && proRegionList != null && index < proRegionList.size()) {
            AreaEntity entity = proRegionList.get(index);
            return entity.getCode();
        }
        return "";
    }

    /**
     * Gives 0 when the current code is not among the provinces.
     */
    public int getCurrentCodeIndex() {
        String code = getCode();
        return getIndexByCode(code);
    }

    public AreaEntity getFirstRegion() {
        if (proRegionList == null || proRegionList.isEmpty() || proRegionList.size() < 1) {
            return null;
        }
        return proRegionList.get(0);
    }

    /**
     * Exact, case-sensitive match; 0 is returned both for a match at index 0 and for a blank or
     * unknown code or an unloaded list, so a miss looks like the first province.
     */
    public int getIndexByCode(String code) {
        int index = 0;
        if (StringUtils.isBlank(code) || proRegionList == null || proRegionList.isEmpty()) {
            return index;
        }
        for (int i = 0; i < proRegionList.size(); i++) {
            AreaEntity temp = proRegionList.get(i);
            if (temp != null && (code.equals(temp.getCode()))) {
                return i;
            }
        }
        return index;
    }

    /**
     * Returns the field itself, so callers share the same list object.
     */
    public ArrayList<AreaEntity> getProArray() {
        return proRegionList;
    }

    public String[] getRegionArray() {
        return regionArray;
    }

    /**
     * Unlike getIndexByCode, compares codes ignoring case.
     */
    public AreaEntity getRegionByCode(String code) {
        if (StringUtils.isBlank(code) || proRegionList == null || proRegionList.isEmpty()) {
            return null;
        }
        for (AreaEntity temp : proRegionList) {
            if (temp != null && (code.equalsIgnoreCase(temp.getCode())))
                return temp;

        }
        return null;
    }

    public List<AreaEntity> getRegionList() {
        return proRegionList;
    }

    /**
     * Null until setProRegionList has run.
     */
    public Map<String, ArrayList> getRegionMap() {
        return regionMap;
    }
}
