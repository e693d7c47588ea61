/*
 * Builds the backend endpoints. Retrofit calls return Observables from an ApiService, while
 * stream, login, QR, IP lookup and channel-archive addresses are built as strings or OkHttp
 * Requests from getDomain. Callers share one instance from getInstance. initService must run
 * before any Observable method, because apiService stays null until then.
 */
package unnamed;

import android.text.TextUtils;

import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.d.OfflineData;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络接口管理，统一管理网络url
 */
public class ApiRepository {
    private ApiService apiService;
    public static ApiRepository instance;

    /**
     * Every backend URL here starts from this value, which is the fixed base address after
     * ServerAddress.rewrite has been applied to it.
     */
    public static String getDomain() {
        return com.qy.kktv.home.utils.ServerAddress.rewrite("http://203.0.113.10:5001");
    }
    public static ApiRepository getInstance() {
        // The outer check skips locking once the instance exists. The inner check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ApiRepository.class) {
                if (instance == null) {
                    instance = new ApiRepository();
                }
            }
        }
        return instance;
    }

    public Observable<ConfigData> config() {
        return apiService.config();
    }

    /**
     * 获取频道流地址请求
     */
    public Request getStreamRequest(String channelId) {
        String url = getStreamURL();
        // getStreamURL always appends a path to the domain, so the result looks like
        // base/api/streams_v3?channelId=7.
        if (!TextUtils.isEmpty(url)) {
            url = url + "?channelId=" + channelId;
        }
        // The "streams" tag is stored on the Request, so code holding the request can tell it
        // apart from the "channelscdn" requests built below.
        return new Request.Builder().url(url).tag("streams").get().build();
    }

    public String getStreamURL() {
        return getDomain() + "/api/streams_v3";
    }

    public String getWXLoginURL() {
        // The URL ends with "?" so the caller can append query parameters directly.
        return getDomain() + "/api/qrPoll?";
    }

    public String getWXQrURL(String dvId) {
        String url = getDomain() + "/api/qrTicket?";
        url = url + "dvId=" + dvId;
        return url;
    }

    public String getIpInfoUrl() {
        return com.qy.kktv.home.utils.ServerAddress.rewrite("http://g3.letv.com/r?format=1");
    }

    public String getZIPChannelUrl() {
        return getDomain() + "/api/getChannelZipUrl?platform=shandong";
    }

    public void initService() {
        apiService = RetrofitClient.getInstance().create(ApiService.class);
    }

    public Observable<MiuiUpdateData> getAdvertiseDataApi() {
        return apiService.getAdvertiseConfig_api();
    }

    public Observable<MiuiUpdateData> getNetShare(String sign) {
        return apiService.getNetShare(sign);
    }
    public Observable<MiuiUpdateData> miuiUpdate(String appId) {
        return apiService.miuiUpdate(appId);
    }

    public Observable<ApkUpdateData> update() {
        return apiService.update();
    }

    public Observable<DiyBean> requestShare(RequestBody body) {
        return apiService.getShareData(body);
    }

    public Observable<OfflineData> offlineProgram() {
        return apiService.offlineProgram();
    }



    public Request getChannelsRequestNewCdn(String url) {
        return new Request.Builder().url(url).tag("channelscdn").get().build();
    }

}
