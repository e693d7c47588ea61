/*
 * Downloads one file over HTTP into a ".tmp" file next to the target path. It can resume a partial
 * temp file, and it renames the temp file to the target when the download finishes. loadResult is
 * the entry point: it checks an existing target against the configured MD5, picks a resume offset,
 * sends the request through getUrlConnection and setConnectionConfiguration, then hands the
 * response stream to load, which copies it and reports progress. The running flag is shared
 * between the copy loop and close(), so calling close() from another thread stops the transfer.
 * Whenever a cached file fails its byte check, load calls close() and re-enters loadResult.
 */
package com.qy.kktv.home.update;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.qy.kktv.home.utils.FileHashUtils;
import com.qy.kktv.home.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

class DownloadTask implements Closeable {
    private DownloadRequest config;
    private ProgressListener progressListener;
    /**
     * Cleared by close() and by sendRequest while connecting; loadResult and the copy loop in load
     * check it to stop early.
     */
    private boolean running = false;
    private HttpURLConnection connection;
    private InputStream inputStream;
    /**
     * Content length of the current response; for a ranged request it covers only the bytes from
     * rangeStart onward.
     */
    private long totalLength;
    /**
     * Starts from the request's auto-resume setting and is turned off in loadResult when the
     * server reports no byte-range support.
     */
    private boolean resumeSupported;
    /**
     * Offset sent in the Range header, set 512 bytes before the end of the cached temp file so the
     * response begins with bytes that can be checked against the cache; 0 means a full request.
     */
    private long rangeStart;
    private int responseCode = 0;
    private String savePath;
    private String tempPath;

    DownloadTask(DownloadRequest request, ProgressListener listener) {
        this.config = request;
        this.progressListener = listener;
        resumeSupported = request.isAutoResume();
    }

    /**
     * tempPath is always savePath plus ".tmp", so the rename is attempted; if it fails, the temp
     * file is returned and the caller gets a path ending in .tmp.
     */
    private File autoRename(File tempFile) {
        if (!savePath.equals(tempPath)) {
            File newFile = new File(savePath);
            if (tempFile.renameTo(newFile)) {
                return newFile;
            }
        }
        return tempFile;
    }

    /**
     * Calling getResponseCode sends the request. A 301, 302 or 303 that still arrives here, such
     * as a redirect between http and https, which HttpURLConnection does not follow, is followed
     * once by hand to a network Location. The new connection gets the same settings, including the
     * Range header, plus any Set-Cookie value as a Cookie header. A further redirect is returned
     * unfollowed and then rejected by sendRequest.
     */
    private HttpURLConnection getUrlConnection() throws IOException {
        URL url = new URL(config.getUri());
        connection = (HttpURLConnection) url.openConnection();
        setConnectionConfiguration();
        int responseCode = connection.getResponseCode();
        // 301、302、303重定向
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            String location = connection.getHeaderField("Location");
            if (URLUtil.isNetworkUrl(location)) {
                String cookie = connection.getHeaderField("Set-Cookie");
                connection = (HttpURLConnection) new URL(location).openConnection();
                setConnectionConfiguration();
                if (cookie != null && cookie != "") {
                    connection.setRequestProperty("Cookie", cookie);
                }
            }
        }
        return connection;
    }

    /**
     * 是否支持断点续传
     *
     * @return 能否断点续传
     */
    private boolean isSupportRange() {
        // Accept-Ranges decides when present, so a value such as "none" gives false even if
        // Content-Range is set; Content-Range is read only when Accept-Ranges is absent.
        String ranges = getResponseHeader("Accept-Ranges");
        if (ranges != null) {
            return ranges.contains("bytes");
        }
        String contentRange = getResponseHeader("Content-Range");
        if (contentRange != null) {
            return contentRange.contains("bytes");
        }
        return false;
    }

    /**
     * Returns null when there is no body stream (status 400 or above). It first decides whether an
     * existing target file can be reused, then copies the response into the temp file, appending
     * when resuming.
     */
    private File load(InputStream inputStream) throws Throwable {
        if (inputStream == null) {
            return null;
        }
        File saveFile = new File(savePath);
        File tempFile = new File(tempPath);
        InputStream apkInputStream = null;
        try {
            // The length given with the request wins and the response length is only a fallback; a
            // result of 0 rules out reusing the target.
            long contentLength = config.getFileLength() > 0 ? config.getFileLength() : getContentLength();
            // A target file of exactly the expected length is kept only if its 512 bytes at
            // rangeStart match the first 512 bytes of the response; a target of 512 bytes or less,
            // or of the wrong length, is deleted.
            if (saveFile.exists() && contentLength > 0 && saveFile.length() == contentLength) {
                int md5Length = 512;
                if (contentLength - md5Length > 0) {
                    apkInputStream = new FileInputStream(saveFile);
                    // 读取响应的前512字节，与已保存文件对应位置的字节比较
                    byte[] savedBytes = IoUtils.readBytes(apkInputStream, rangeStart, md5Length);
                    byte[] bytes = IoUtils.readBytes(inputStream, 0, md5Length);
                    if (Arrays.equals(savedBytes, bytes)) {
                        IoUtils.deleteFileOrDir(tempFile);
                        if (progressListener != null) {
                            progressListener.updateProgress(saveFile.length(), saveFile.length());
                        }
                        return saveFile;
                    } else {
                        IoUtils.closeQuietly(apkInputStream);
                        IoUtils.deleteFileOrDir(saveFile);
                        // close() ends this response; loadResult then starts again and resumes
                        // from the temp file if one is left.
                        close();
                        return loadResult();
                    }
                } else {
                    IoUtils.deleteFileOrDir(saveFile);
                }
            } else {
                IoUtils.deleteFileOrDir(saveFile);
            }
        } finally {
            IoUtils.closeQuietly(apkInputStream);
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File downloadFile = new File(tempPath);
            if (downloadFile.isDirectory()) {
                IoUtils.deleteFileOrDir(downloadFile);
            }
            if (!downloadFile.exists()) {
                File dir = downloadFile.getParentFile();
                if (dir.exists() || dir.mkdirs()) {
                    downloadFile.createNewFile();
                }
            }
            long downloadSize = downloadFile.length();
            if (resumeSupported) {
                if (downloadSize > 0) { // 有缓存
                    // Same offset loadResult used for rangeStart: a 10,000-byte cache gives 9,488,
                    // so the last 512 cached bytes should equal the start of the ranged response.
                    long downloadFrom = downloadSize - 512;
                    // A cache of 512 bytes or less has no overlap to check, so it is deleted and
                    // the download restarts from byte 0.
                    if (downloadFrom <= 0) {
                        IoUtils.deleteFileOrDir(downloadFile);
                        close();
                        return loadResult();
                    }
                    apkInputStream = new FileInputStream(downloadFile);
                    byte[] cachedBytes = IoUtils.readBytes(apkInputStream, downloadFrom, 512);
                    byte[] responseBytes = IoUtils.readBytes(inputStream, 0, 512);
                    // A mismatch means the bytes on the server differ from the partial download,
                    // so the cache is dropped and the download starts over.
                    if (Arrays.equals(cachedBytes, responseBytes)) {
                        // 校验成功,接着下载更新包
                        IoUtils.closeQuietly(apkInputStream);
                    } else {
                        // 校验失败,重新下载更新包
                        IoUtils.closeQuietly(apkInputStream);
                        IoUtils.deleteFileOrDir(downloadFile);
                        close();
                        return loadResult();
                    }
                }
            } else {
                // 不支持断点续传, 重新下载更新包
                downloadSize = 0;
            }

            // Appends when resuming and otherwise truncates, which also discards a cache that the
            // server cannot resume.
            FileOutputStream fos = resumeSupported ? new FileOutputStream(downloadFile, true) : new FileOutputStream(downloadFile);
            // Example: full file 50,000 bytes, cache 10,000, rangeStart 9,488; the response is
            // 40,512 bytes, so total = 40,512 + 10,000 - 512 = 50,000.
            long total = totalLength + downloadSize + (rangeStart > 0 ? -512 : 0); // 扣除重叠的512字节
            bis = new BufferedInputStream(inputStream);
            bos = new BufferedOutputStream(fos);
            if (progressListener != null) {
                progressListener.updateProgress(downloadSize, total);
            }
            byte[] bytes = new byte[4096];
            int iRead;
            while ((iRead = bis.read(bytes)) != -1) {
                // Checked on every chunk, so removing the download folder mid-transfer ends the
                // download with an IOException.
                File parentFile = downloadFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                    throw new IOException("parent be deleted!");
                }
                bos.write(bytes, 0, iRead);
                downloadSize += iRead;
                if (progressListener != null) {
                    progressListener.updateProgress(downloadSize, total);
                }
                // close() from another thread lands here; flushing first keeps the bytes received
                // so far in the temp file for a later resume.
                if (!running) {
                    bos.flush();
                    throw new IOException("canceled");
                }
            }
            bos.flush();
            if (progressListener != null) {
                progressListener.updateProgress(downloadSize, total);
            }

            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(bos);
            // Only the finished temp file is hashed; on a mismatch it is deleted, so the next
            // attempt starts from zero.
            String fileHash = config.getMD5();
            if (!TextUtils.isEmpty(fileHash)) {
                if (downloadFile.exists()) {
                    String md5 = FileHashUtils.getFileMD5String(downloadFile);
                    if (!fileHash.equalsIgnoreCase(md5)) {
                        IoUtils.deleteFileOrDir(downloadFile);
                        throw new IllegalArgumentException("MD5 fail ");
                    }
                }
            }
            return autoRename(downloadFile);
        } finally {
            IoUtils.closeQuietly(apkInputStream);
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(bos);
        }
    }

    /**
     * Any status of 300 or more, including a redirect that was not followed, fails with the code
     * and the decoded status message; running becomes true only on success.
     */
    private void sendRequest() throws IOException {
        running = false;
        connection = getUrlConnection();
        responseCode = connection.getResponseCode();
        if (responseCode >= 300) {
            throw new IOException(responseCode + "  " + getResponseMessage());
        }
        running = true;
    }

    private void setConnectionConfiguration() throws IOException {
        // Before KitKat, every request asks the server to close the connection after the response.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            connection.setRequestProperty("Connection", "close");
        }

        connection.setReadTimeout(config.getConnectTimeout());
        connection.setConnectTimeout(config.getConnectTimeout());

        connection.setRequestMethod("GET");
        // HttpURLConnection follows same-protocol redirects itself; getUrlConnection handles those
        // that still come back as 3xx.
        connection.setInstanceFollowRedirects(true);

        // Only resumed downloads send a Range header; an offset of 0 asks for the whole file.
        if (rangeStart > 0) {
            connection.setRequestProperty("RANGE", "bytes=" + rangeStart + "-");
        }
    }

    @Override
    public void close() throws IOException {
        // Clearing running is what stops the copy loop in load; the connection field stays set
        // after disconnect.
        running = false;

        if (inputStream != null) {
            IoUtils.closeQuietly(inputStream);
            inputStream = null;
        }

        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * If the header gives less than 1 (HttpURLConnection reports -1 when unknown), falls back to
     * available() on the body, which counts only bytes readable without blocking. Any failure
     * leaves 0.
     */
    public long getContentLength() {
        long contentLength = 0;
        if (connection != null) {
            try {
                contentLength = connection.getContentLength();
            } catch (Throwable ignored) {
            }

            if (contentLength < 1) {
                try {
                    contentLength = getInputStream().available();
                } catch (Throwable ignored) {
                }

            }
        } else {
            try {
                contentLength = getInputStream().available();
            } catch (Throwable ignored) {
            }
        }

        return contentLength;
    }

    /**
     * Opens the body stream once and caches it in the field; a status of 400 or above gives null,
     * which load returns as no file.
     */
    public InputStream getInputStream() throws IOException {
        if (connection != null && inputStream == null) {
            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = null;
            } else {
                inputStream = connection.getInputStream();
            }
        }
        return inputStream;
    }

    public String getResponseHeader(String name) {
        if (connection == null) return null;

        return connection.getHeaderField(name);
    }

    public String getResponseMessage() throws IOException {
        return connection != null ? URLDecoder.decode(connection.getResponseMessage(), config.getCharset()) : "";
    }

    public boolean isLoading() {
        return running;
    }

    /**
     * Sets running first so that close() calls made during the run are seen at the checks between
     * steps. Returns the downloaded or reused file, or null when the response has no body.
     */
    public File loadResult() throws Throwable {
        running = true;
        savePath = config.getSaveFilePath();
        File destFile = new File(savePath);
        // Reports 0 of 0 so a listener sees the attempt end before the exception is thrown.
        if (TextUtils.isEmpty(savePath)){
            if (progressListener != null) {
                progressListener.updateProgress(0, 0);
            }

            throw new RuntimeException("savePath is fail");
        }
        tempPath = savePath + ".tmp";
        File cacheFile = new File(tempPath);

        // check cache
        String fileHash = config.getMD5();
        // When an MD5 is expected, an existing target that matches is returned without any network
        // request; the temp file is deleted either way.
        if (!TextUtils.isEmpty(fileHash) && destFile.exists()) {
            IoUtils.deleteFileOrDir(cacheFile);
            String md5 = FileHashUtils.getFileMD5String(destFile);
            if (fileHash.equalsIgnoreCase(md5)) {
                if (progressListener != null) {
                    progressListener.updateProgress(destFile.length(), destFile.length());
                }
                return destFile;
            } else {
                // 清除原来的文件
                IoUtils.deleteFileOrDir(destFile);
            }
        }
        if (!running) {
            throw new RuntimeException("download task have  canceled!");
        }

        long startLen = 0;
        // Example: a 10,000-byte temp file gives startLen 9,488; a temp file of 512 bytes or less
        // is deleted and the download starts at 0.
        if (resumeSupported) {
            long cacheLength = cacheFile.length();
            if (cacheLength <= 512) {
                IoUtils.deleteFileOrDir(cacheFile);
                startLen = 0;
            } else {
                startLen = cacheLength - 512;
            }
        }

        rangeStart = startLen;

        if (!running) {
            throw new RuntimeException("download task have canceled!");
        }
        sendRequest();
        totalLength = getContentLength();
        // Resume stays on only if the server also advertises byte ranges; otherwise load rewrites
        // the temp file from the start.
        if (resumeSupported) {
            resumeSupported = isSupportRange();
        }
        if (!running) {
            throw new RuntimeException("download task have canceled!");
        }
        InputStream inputStream = getInputStream();

        return load(inputStream);
    }
}
