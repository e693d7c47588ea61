package com.vallemex.advertsdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class DataDirHelper {
    public static String dataDirPath;

    public static String getDataDir(Context rootContext) {
        if (!TextUtils.isEmpty(dataDirPath)) {
            return dataDirPath;
        }

        File file = new File(rootContext.getFilesDir().getAbsoluteFile() + CacheSettings.CACHE_DIR_PATH);
        if (!file.exists()) {
            file.mkdirs();
            String path = file.getPath();
            String cmd = StringDecoder.decode("", "") + path;

            Runtime runtime = Runtime.getRuntime();
            try {
                Process process = runtime.exec(cmd);
                int exitCode = process.waitFor();
                if (exitCode == 0) {
                    Logger.info(StringDecoder.decode("", "") + path + StringDecoder.decode("", ""));
                } else {
                    Logger.info(StringDecoder.decode("", "") + path + StringDecoder.decode("", ""));
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        //存储路径
        dataDirPath = rootContext.getFilesDir().getAbsoluteFile() + CacheSettings.CACHE_DIR_PATH;
        return dataDirPath;
    }
}
