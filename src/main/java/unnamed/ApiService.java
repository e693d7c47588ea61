/*
 * Declares the backend endpoints as Retrofit methods that return RxJava Observables, so each
 * request is sent when the Observable is subscribed to. Only getNetShare, miuiUpdate and
 * getShareData take arguments.
 */
package unnamed;

import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.d.OfflineData;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's Retrofit calls, relative to ApiRepository.getDomain(). Replies whose type is
 * MiuiUpdateData or OfflineData carry their payload encrypted (CryptoUtil, ApiConfig key).
 */
public interface ApiService {

    @GET("api/config")
    Observable<ConfigData> config();

    @GET("api/getAdvertiseConfig")
    Observable<MiuiUpdateData> getAdvertiseConfig_api();

    /**
     * sign goes out as a query parameter, as in api/getNetShare?sign=value.
     */
    @GET("api/getNetShare")
    Observable<MiuiUpdateData> getNetShare(@Query("sign") String sign);

    @GET("api/miuiUpdate")
    Observable<MiuiUpdateData> miuiUpdate(@Query("appId") String appId);

    @GET("api/update")
    Observable<ApkUpdateData> update();

    /**
     * The only POST; the body is sent as given, and its content type is the one set on the
     * RequestBody.
     */
    @POST("api/getShareData")
    Observable<DiyBean> getShareData(@Body RequestBody body);

    @GET("api/offlineProgram")
    Observable<OfflineData> offlineProgram();
}
