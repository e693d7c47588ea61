/*
 * OkHttp interceptor that reads three request headers to decide, for each request, whether to
 * AES-encrypt the body with the primary key, encrypt it with CryptoUtil.encryptPayload, and/or
 * gzip it. Requests with none of these flags pass through untouched. After the call, a successful
 * response to an encrypted request is read whole and decrypted. The primary key is used when the
 * primary-key flag was set, and the secondary key otherwise. The decrypted text replaces the
 * response body. Keys are read from ConfigManager's config on every call, so a key change applies
 * to the next request.
 */
package com.vallemex.advertsdk.core;

import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSource;

public class CryptoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Each flag is true only when its header exactly equals a fixed value. A missing header
        // gives null, and equals(null) is false.
        String aes = request.header(StringDecoder.decode("", ""));
        boolean encrypt = StringDecoder.decode("", "").equals(aes);
        String rsa = request.header(StringDecoder.decode("", ""));
        boolean rsaAble = StringDecoder.decode("", "").equals(rsa);
        String gzip = request.header(StringDecoder.decode("", ""));
        boolean gzipAble = StringDecoder.decode("", "").equals(gzip);
        String tag = StringDecoder.decode("", "");
        DebugLog.info(tag + request.url());
        if (!encrypt && !gzipAble && !rsaAble) { // 不需要加密和压缩，直接返回
            return chain.proceed(request);
        }
        try {
            Response response;
            MediaType type;
            byte[] decrypt;
            byte[] encrypted = null;
            // When both encryption headers are set, the primary-key branch wins, and decryption
            // below follows the same choice.
            if ((encrypt || rsaAble)) {
                RequestBody body = request.body();
                if (body != null) {
                    Buffer buffer = new Buffer();
                    body.writeTo(buffer);
                    // The whole request body is read into memory before it is encrypted.
                    byte[] bytes = buffer.readByteArray();
                    String tag1 = StringDecoder.decode("", "");
                    DebugLog.info(tag1 + new String(bytes));
                    if (!encrypt) {
                        // 使用当前密钥加密
                        encrypted = CryptoUtil.encryptPayload(bytes);
                    } else {
                        // 使用动态获取的密钥加密
                        try {
                            encrypted = CryptoUtil.encryptAes(bytes, CryptoUtil.hexToBytes(ConfigManager.getInstance().config.primaryKey));
                        } catch (Exception ignored) {
                        }
                    }
                    // The replacement body keeps the original content type, and the method and
                    // headers stay unchanged.
                    body = RequestBody.create(body.contentType(), encrypted);
                    request = request.newBuilder().method(request.method(), body).build();
                }
            }
            // Gzip runs after encryption, so it compresses the ciphertext; swapping the two steps
            // would change what the server receives.
            if (gzipAble) {
                request = request.newBuilder().method(request.method(), new GzipRequestBody(request.body())).build();
            }
            HttpUrl url = request.url();
            response = chain.proceed(request);
            // Failed responses and gzip-only requests are returned with their bodies untouched.
            if (!response.isSuccessful() || !encrypt && !rsaAble) {
                return response;
            }
            ResponseBody body = response.body();
            if (body == null) {
                String tag1 = StringDecoder.decode("", "");
                DebugLog.debug(tag1);
                return response;
            }
            BufferedSource source = body.source();
            // Buffers the entire body so readByteArray gets all of it.
            source.request(Long.MAX_VALUE);
            type = body.contentType();
            byte[] payload = new byte[0];
            try {
                payload = source.readByteArray();
            } catch (Exception e) {
                // The source is closed before the read failure is rethrown.
                Util.closeQuietly(source);
                throw e;
            }
            String tag2 = StringDecoder.decode("", "");
            DebugLog.debug(tag2 + url);
            String tag3 = StringDecoder.decode("", "");
            DebugLog.debug(tag3);
            if (encrypt) { // 使用当前主密钥解密
                String tag4 = StringDecoder.decode("", "");
                DebugLog.debug(tag4);
                decrypt = CryptoUtil.decryptAes(payload, CryptoUtil.hexToBytes(ConfigManager.getInstance().config.primaryKey));
            } else { // 使用备用密钥解密
                String tag4 = StringDecoder.decode("", "");
                DebugLog.debug(tag4);
                decrypt = CryptoUtil.decryptAes(payload, CryptoUtil.hexToBytes(ConfigManager.getInstance().config.secondaryKey));
            }
            // The original body has been consumed, so it has to be replaced. The new body keeps
            // the original content type and holds the trimmed text.
            ResponseBody respBody = ResponseBody.create(type, new String(decrypt).trim());
            Response.Builder builder = response.newBuilder();
            response = builder.body(respBody).build();
            //减少 打印内容 , 大于3500, 截取两段打印
            String send = new String(decrypt);
            // Long output is logged in two halves. For example, 5000 characters are logged as two
            // lines of 2500.
            if (send.length() > 3500) {
                String tag5 = StringDecoder.decode("", "");
                String tag6 = StringDecoder.decode("", "");
                DebugLog.info(tag5 + request.url() + tag6 + send.substring(0, send.length() / 2));
                DebugLog.info(tag5 + request.url() + tag6 + send.substring(send.length() / 2, send.length()));
            } else {
                String tag5 = StringDecoder.decode("", "");
                String tag6 = StringDecoder.decode("", "");
                DebugLog.info(tag5 + request.url() + tag6 + new String(decrypt));
            }
            return response;
        } catch (IOException e) {
            DebugLog.debug(Log.getStackTraceString(e));
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
