/*
 * Keeps a table of offline notices, one per channel id, filled from an API response.
 * requestOffline fetches it asynchronously, and the result is decrypted with the configured key,
 * parsed from JSON and merged into the map. getOffline looks up the entry for a channel, and
 * needShowOffline checks whether that entry's time window contains the current time. Until a
 * response has been parsed the map is empty, so every lookup returns null. Entries are only ever
 * put: a later response overwrites entries with the same channel id and leaves the others in
 * place.
 */
package com.qy.kktv.home.offline;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.d.OfflineData;
import com.qy.kktv.home.utils.RxTransformers;
import com.qy.kktv.home.utils.ApiConfig;
import com.qy.kktv.home.utils.CryptoUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiRepository;
import unnamed.ErrorConsumer;

public class OfflineManager {
    public static OfflineManager instance = new OfflineManager();
    private static ApiConfig keyConfig = new ApiConfig();
    /**
     * Keyed by channel id; if one response holds two entries for the same id, the later one in the
     * list wins.
     */
    private Map<String, Offline.DataBean> offlineBeans = new HashMap<>();

    public static OfflineManager getInstance() {
        return instance;
    }

    /**
     * Only OfflineData results are handled and anything else is ignored. Decryption or JSON errors
     * propagate to the requestOffline subscriber, and nothing is stored in that case.
     */
    private void parseOfflineData(Object data) throws Exception{
        if (data instanceof OfflineData) {
            OfflineData offlineData = (OfflineData) data;
            if (offlineData == null) {
                return;
            }
            String encryptedData = offlineData.getData();
            String keyEnter = keyConfig.getKey_enter();
            // String.getBytes() with no charset uses the platform default encoding for both the
            // payload and the key.
            byte[] decrypted = CryptoUtil.decrypt(encryptedData.getBytes(), keyEnter.getBytes());
            String offlineJson = new String(decrypted);
            // The anonymous TypeToken subclass keeps the generic type List<Offline.DataBean>, so
            // Gson builds DataBean elements rather than maps.
            Type type = new TypeToken<List<Offline.DataBean>>() {}.getType();
            List<Offline.DataBean> offlines = new Gson().fromJson(offlineJson, type);
            // A null or empty list leaves the existing map untouched.
            if (offlines == null || offlines.isEmpty()) {
                return;
            }

            for (Offline.DataBean offline : offlines) {
                offlineBeans.put(offline.getChannelId(), offline);
            }

        }
    }

    /**
     * Returns null for a null channel, an empty id, or an id that has no entry.
     */
    public Offline.DataBean getOffline(DataChannel channel) {
        if (channel == null || TextUtils.isEmpty(channel.getId())) {
            return null;
        }
        if (!offlineBeans.containsKey(channel.getId())) {
            return null;
        }
        return offlineBeans.get(channel.getId());
    };

    public boolean needShowOffline(Offline.DataBean bean) {
        if (bean == null) {
            return false;
        }
        // Both bounds are strict and compared with epoch milliseconds. With begin 1000 and end
        // 2000, a current time of 1500 gives true, while 1000 or 2000 gives false.
        return  bean.getBeginTime() < System.currentTimeMillis() &&
                bean.getEndTime() > System.currentTimeMillis();
    }

    /**
     * The Disposable returned by subscribe is discarded, which is why the lint check is
     * suppressed. The request cannot be cancelled, and a failure leaves the map as it was.
     */
    @SuppressLint("CheckResult")
    public void requestOffline() {
    ApiRepository.getInstance().offlineProgram()
        .compose(RxTransformers.schedulersTransformer())
        .compose(RxTransformers.exceptionTransformer())
        .subscribe(data -> {
            parseOfflineData(data);
        }, new ErrorConsumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {

            }
        });

    }
}
