/*
 * Turns an HTTP response into the typed payload for an AdListener. The constructor captures the
 * subclass's generic argument as a BaseResponse type. parseResponse reads the body as UTF-8 JSON
 * and deserializes it with the shared Gson into that type. It then passes the server time to the
 * time-sync hook when one is set, and returns the data field only when the code is 200.
 */
package com.vallemex.advertsdk.core;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;
import com.vallemex.kknetwork.model.BaseResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseCallback<T> extends AdListener<T> {

    /**
     * Full Gson target type, BaseResponse parameterized with the subclass's T. It is computed once
     * per instance, in the constructor.
     */
    public Type responseType;

    public BaseCallback() {
        this.responseType = getResponseType(this.getClass());
    }

    public static Type getResponseType(Class<?> child) {
        Type mySuperClass = child.getGenericSuperclass();
        // A class whose direct superclass carries no type argument gets a plain Class here. It is
        // rejected with a RuntimeException because T cannot be recovered.
        if (mySuperClass instanceof Class) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
        ParameterizedType parameterized = (ParameterizedType) mySuperClass;
        Type modelType = parameterized.getActualTypeArguments()[0];

        ParameterizedType responseType = $Gson$Types.newParameterizedTypeWithOwner(null, BaseResponse.class, modelType);
        Type type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(responseType));
        $Gson$Types.getRawType(type);
        type.hashCode();
        return type;
    }

    @Override
    public T parseResponse(Call call, Response response) throws IOException {
        // The whole body is consumed here, so it cannot be read again afterwards.
        String result = new String(response.body().bytes(), StandardCharsets.UTF_8);
        //解析BaseResponse对象
        DebugLog.debug(call.request().url().toString() + StringDecoder.decode("", "") + result);
        BaseResponse res = (BaseResponse) GsonHolder.gson.fromJson(result, responseType);
        if (ConfigManager.getInstance().timeSync != null) {
            ConfigManager.getInstance().timeSync.syncTime(res.time);
        }

        //解析自定义对象 data字段
        if (res.code == 200) {
            return (T) res.data;
        } else {
            throw new ApiException(StringDecoder.decode("", "") + res.code + StringDecoder.decode("", "") + res.msg);
        }
    }

}
