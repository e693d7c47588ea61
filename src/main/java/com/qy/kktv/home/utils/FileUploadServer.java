/*
 * Runs a small NanoHTTPD web server that receives files posted as multipart forms and serves an
 * upload page for plain GET requests. Multipart bodies are parsed by UploadParser over a
 * DiskFileItemFactory. Each file part is written to the public Downloads directory, or to the
 * app's internal files directory when that file cannot be opened. Progress and per-file start and
 * finish are reported through the optional TransferListener. Connections are accepted only after
 * openStart has been called.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.os.Environment;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.util.Streams;

public class FileUploadServer extends NanoHTTPD {
    private Context context;

    /**
     * Optional; every callback site checks it for null, so uploads still work without one.
     */
    public TransferListener listener;
    private UploadParser uploader;
    /**
     * Upload page, cached on the first GET and reused for every later one.
     */
    private String htmlPage;

    public FileUploadServer(int port, Context context) {
        super(port);
        this.context = context;
        final DiskFileItemFactory factory = new DiskFileItemFactory();
        uploader = new UploadParser(factory);
        uploader.setProgressListener(new ProgressListener() {
            int lastPercent = 0;

            @Override
            public void update(long pBytesRead, long pContentLength, int pItems) {
                if (listener != null) {
                    // Percent of the declared content length; for example, 512 of 2048 bytes gives
                    // 25. A callback fires only when this integer changes, so many chunks within
                    // the same percent produce one update.
                    int percent = (int) (pBytesRead * 100 / pContentLength);
                    if (percent != lastPercent) {//减少UI刷新频率
                        lastPercent = percent;
                        listener.onUploadingProgressUpdate(percent);
                    }
                }
            }
        });
    }

    private InputStream loadNetFile() {
        try {
            // Opens the URL that ApiConfig decodes from the embedded string, lowercased; any
            // exception returns null instead of propagating.
            String url = new ApiConfig().decode("..../-/-/.--./---.../-..-./-..-./--/../.-/---/-.-/.-/-./-/...-/.-.-.-/-.-./-./-..-./.--/../..-./../.-.-.-/..../-/--/.-..").toLowerCase();
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                return inputStream;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isPortAvailable(int port) {
        try {
            // A successful connection means something already listens on the port, so the port is
            // reported as taken; any failure, including a refused connection, counts as free.
            new Socket("127.0.0.1", port).close();
        } catch (Throwable e) {
            return true;
        }
        return false;
    }

    public Context getContext() {
        return context;
    }

    /*
     * 读取网页内容
     */
    public String loadData() {
        String result = "";
        InputStream is = null;
        try {
            is = FileUploadServer.class.getResourceAsStream("/assets/html/wifi.html");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, so the page arrives as a single line.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (IOException e) {
            // On an IOException the page is replaced by error text, which serve then caches like a
            // normal page.
            result = "ERROR!!!";
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public void openStart() throws IOException {
        super.start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        session.getUri();
        Method method = session.getMethod();
        session.getHeaders();
        session.getParms();

        // Every multipart request is treated as an upload, whatever its method or path.
        if (UploadParser.isMultipartContent(session)) {
            String msg = "自建成功!";
            try {
                FileItemIterator iter = uploader.getItemIterator(session);
                while (iter.hasNext()) {
                    FileItemStream item = iter.next();
                    item.getFieldName();
                    InputStream stream = item.openStream();
                    if (!item.isFormField()) {
                        // 只取文件名，避免写到目标目录之外
                        String fileName = new File(item.getName()).getName();
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                        if (listener != null) listener.onUploadingFile(file, false);
                        // Streams.copy with true closes both streams when it finishes. A
                        // FileNotFoundException here comes from the FileOutputStream constructor
                        // before any bytes are read, so the same part stream can still be copied
                        // to the fallback file.
                        try {
                            Streams.copy(stream, new FileOutputStream(file), true);
                        } catch (FileNotFoundException e) {
                            //保存到Download没有权限时选择放到内部存储
                            file = new File(getContext().getFilesDir(), fileName);
                            Streams.copy(stream, new FileOutputStream(file), true);
                        }
                        if (listener != null) listener.onUploadingFile(file, true);
                        // One line break is appended for each saved file part.
                        msg = msg + "\r\n";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, even after some files were saved, replaces the whole reply with the
                // failure text.
                msg = "自建失败";
            }
            return newFixedLengthResponse(msg);
        } else {
            if (method.equals(Method.GET)) {
                // Loaded lazily; if reading failed, the error text stays cached for every later
                // GET.
                if (htmlPage == null) htmlPage = loadData();
                return newFixedLengthResponse(htmlPage);
            } else {
                // Requests that are neither multipart nor GET get the success text without
                // anything being done.
                return newFixedLengthResponse("自建成功!");
            }
        }
    }

    public void setOnStatusUpdateListener(TransferListener listener) {
        this.listener = listener;
    }
}
