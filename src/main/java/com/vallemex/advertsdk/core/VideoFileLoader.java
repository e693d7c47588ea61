/*
 * Loads a video ad's file, reading it from resourceCache when it is there and otherwise
 * downloading it over HTTP. A downloaded file is stored in the cache and then reopened from it.
 * load returns a VideoCacheData holding the URL, the open stream and, when that stream is a
 * FileInputStream, its file descriptor, which VideoAdBinder passes to the player. Event 116 is
 * logged on a cache hit. Event 117 is logged before a download, 204 on an HTTP failure and 115
 * after the bytes are stored.
 */
package com.vallemex.advertsdk.core;

import com.vallemex.advertsdk.utils.KKLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class VideoFileLoader extends DataLoader {
    @Override
    public AdData2 load(AdModel adModel, AdLifecycleHandler handler) throws IOException {
        VideoCacheData videoData = new VideoCacheData(adModel);
        videoData.videoUrl = adModel.res.content;
        InputStream inputStream = resourceCache.getStream(videoData.getCacheKey());
        FileDescriptor fd;
        try {
            // Only a FileInputStream exposes a descriptor. Any other stream, including null,
            // leaves fd null and leads to a download.
            if (inputStream instanceof FileInputStream) {
                fd = ((FileInputStream) inputStream).getFD();
            } else {
                fd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fd = null;
        }
        if (fd == null) {
            // Not in the cache yet: download it, store it and reopen it from the cache.
            KKLog.i(StringDecoder.decode("", ""));
            EventLogger.logEvent(117, adModel, StringDecoder.decode("", "") + videoData.videoUrl, null);
            String videoUrl = videoData.videoUrl;
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.requestBuilder.url(videoUrl);
            builder.requestBuilder.get();

            // execute runs the call synchronously, so load blocks its thread and cannot run on
            // Android's main thread.
            Response response = ConfigManager.getInstance().httpClient.newCall(builder.requestBuilder.build()).execute();

            // isSuccessful accepts only codes 200 to 299. Any other code logs event 204 with the
            // message and throws AdException.
            if (!response.isSuccessful()) {
                EventLogger.logEvent(204, adModel, StringDecoder.decode("", "") + response.message(), null);
                throw new AdException(StringDecoder.decode("", ""));
            }
            ResponseBody body = response.body();
            // The whole body is read into one byte array before caching, so memory use grows with
            // the video's size.
            resourceCache.putBytes(videoData.getCacheKey(), body.bytes());
            InputStream cachedStream = resourceCache.getStream(videoData.getCacheKey());
            videoData.videoStream = cachedStream;
            try {
                // If the cache returns a non-file stream, fd stays null and the returned data
                // carries no descriptor.
                if (cachedStream instanceof FileInputStream) {
                    fd = ((FileInputStream) cachedStream).getFD();
                } else {
                    fd = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fd = null;
            }
            EventLogger.logEvent(115, adModel, StringDecoder.decode("", ""), null);
        } else {
            KKLog.i(StringDecoder.decode("", ""));
            // The stream stays open inside the data, because the descriptor taken from it is valid
            // only while the stream is open.
            videoData.videoStream = inputStream;
            EventLogger.logEvent(116, adModel, StringDecoder.decode("", ""), null);
        }
        videoData.videoFd = fd;
        return videoData;
    }
}
