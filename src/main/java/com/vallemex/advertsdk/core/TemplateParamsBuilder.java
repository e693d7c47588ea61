/*
 * Fills placeholders in a jump URL with device and request values. parseContent puts decoded keys
 * mapped to a constant 0, the hashed settings id from AndroidIdProvider, an upper-cased and hashed
 * device id, CacheSettings.cachedHost, the current time in milliseconds and an escaped WebView
 * user agent. It then logs the map as JSON and replaces each key in the URL with its value.
 * Entries whose key or value is empty or null are skipped, leaving those placeholders unchanged.
 */
package com.vallemex.advertsdk.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

// 替换跳转URL中的模板参数
public class TemplateParamsBuilder extends ParamsBuilderBase {

    public TemplateParamsBuilder(int eventType) {
        super(eventType);
    }

    @Override
    public String parseContent(String jumpUrl) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put(StringDecoder.decode("", ""), String.valueOf(0));
        paramMap.put(StringDecoder.decode("", ""), AndroidIdProvider.getAndroidId());
        String deviceId = DeviceIdHelper.getDeviceId(AppContext.getContext());
        paramMap.put(StringDecoder.decode("", ""), TextUtils.isEmpty(deviceId) ? "" :
                IoUtils.digestHex(deviceId.toUpperCase()));
        paramMap.put(StringDecoder.decode("", ""), CacheSettings.cachedHost);
        paramMap.put(StringDecoder.decode("", ""), String.valueOf(System.currentTimeMillis()));

        String ua = "";
        try {
            // Before KitKat the user agent comes from a throwaway WebView that is destroyed right
            // after. From KitKat on, WebSettings.getDefaultUserAgent is used. Any failure leaves
            // ua empty, so that placeholder stays as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                WebView webView = new WebView(AppContext.getContext());
                ua = webView.getSettings().getUserAgentString();
                webView.destroy();
            } else {
                ua = WebSettings.getDefaultUserAgent(AppContext.getContext());
            }
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + Log.getStackTraceString(e));
        }
        paramMap.put(StringDecoder.decode("", ""), ua == null ? null : encodeURIComponentNumber(ua));

        String paramsJson = null;
        try {
            paramsJson = GsonHolder.gson.toJson(paramMap);
        } catch (Exception e) {
            Logger.error(Log.getStackTraceString(e));
        }

        Logger.info(StringDecoder.decode("", "") + paramsJson);

        // 替换url中参数占位符
        for (Map.Entry<String, String> paramItem : paramMap.entrySet()) {
            if (!TextUtils.isEmpty(paramItem.getKey()) && !TextUtils.isEmpty(paramItem.getValue())) {
                // replaceAll treats the key as a regular expression and the value as a replacement
                // pattern, so regex metacharacters in the key, and '$' or '\' in the value, are
                // interpreted instead of copied.
                jumpUrl = jumpUrl.replaceAll(paramItem.getKey(), paramItem.getValue());
            }
        }
        return jumpUrl;
    }

    /**
     * Letters, digits and *+-/_.@ pass through unchanged. Other ASCII chars become '%' plus
     * StringTable.strings[c], and wider chars become "%u" plus the entries for their high and low
     * byte. For example, a space (32) becomes '%' followed by strings[32].
     */
    private String encodeURIComponentNumber(String s) {
        StringBuffer output = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9')) {
                output.append((char) c);
            } else if (c == '*' || c == '+' || c == '-' || c == '/' || c == '_' || c == '.'
                    || c == '@' ) {
                output.append((char) c);
            } else if (c <= 0x7f) {
                output.append('%');
                output.append(StringTable.strings[c]);
            } else {
                output.append('%');
                output.append('u');
                output.append(StringTable.strings[c >>> 8]); // high byte
                output.append(StringTable.strings[0xff & c]); // low byte
            }
        }
        return output.toString();
    }

    @Override
    public String getEventName() {
        return StringDecoder.decode("", "");
    }
}
