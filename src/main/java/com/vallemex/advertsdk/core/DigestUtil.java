package com.vallemex.advertsdk.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    public static String hexDigest(String plainText) {
        try {
            // 获取信息摘要
            MessageDigest messageDigest =
                    MessageDigest.getInstance(StringDecoder.decode("", ""));
            // 重置信息摘要
            messageDigest.reset();

            // 将我们的字符串添加到消息摘要中
            messageDigest.update(plainText.getBytes(StandardCharsets.UTF_8));

            // 计算摘要
            byte[] b = messageDigest.digest();

            // 获取字符串缓冲区
            StringBuilder hexstr = new StringBuilder();
            int n;
            for (byte value : b) {
                n = value;
                // 把负数转换为正数
                if (n < 0) {
                    n = n + 256;
                }
                // 小于0x10的数需要在前面补位
                if (n < 0x10) {
                    hexstr.append(StringDecoder.decode("", ""));
                }
                hexstr.append(Integer.toHexString(n));
            }
            return hexstr.toString();
        } catch (
                NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
