/*
 * Caches one OkHttpClient and one Retrofit tied to the current backend domain. getInstance reads
 * ApiRepository.getDomain() on every call and builds a new pair whenever it differs from the
 * cached domain. Services made through create keep using the Retrofit they came from, so a caller
 * that holds an old instance or service still talks to the old domain.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttp client and one Retrofit for the backend (ApiRepository.getDomain()). When the
 * server-address setting changes the domain, the next getInstance builds them again.
 */
public class RetrofitClient {
    /**
     * volatile so the unlocked read in getInstance sees a fully built client.
     */
    private static volatile RetrofitClient instance;
    private final OkHttpClient okHttpClient;
    private final Retrofit retrofit;
    private final String domain;

    private RetrofitClient(String domain) {
        this.domain = domain;
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(domain + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static RetrofitClient getInstance() {
        String domain = ApiRepository.getDomain();
        RetrofitClient client = instance;
        // The unlocked check is the fast path. It repeats inside the lock, so two threads that see
        // the same change build only one client.
        if (client == null || !client.domain.equals(domain)) {
            synchronized (RetrofitClient.class) {
                client = instance;
                if (client == null || !client.domain.equals(domain)) {
                    client = new RetrofitClient(domain);
                    instance = client;
                }
            }
        }
        return client;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
