/*
 * Reads and writes the user's own channel list as plain UTF-8 text under the app's files
 * directory. readTxtChannels parses the file into DataChannel objects grouped by name,
 * refreshCustomChannels publishes a list to ChannelManager and rewrites the file, and cleanFile
 * empties it. The static localFile remembers the file last returned by getLocalCustomChannelFile,
 * so cleanFile reaches the file only after that method has run in this process. Every write
 * replaces the whole file.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.KkVideoStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local file of the user's own channels (files/custom/channels.txt), one "name,url" line per
 * source. Lines starting with "#" and category lines ("name,#genre#") are skipped; one line may
 * list several sources separated by "#", and lines with the same name join into one channel.
 */
public class ChannelFileUtils {
    private static final String TAG = "ChannelFileUtils";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Set by getLocalCustomChannelFile; while it is null, cleanFile skips the file and only clears
     * the ChannelPrefs data.
     */
    private static File localFile;

    /** The local custom-channel file; created empty when it does not exist yet. */
    public static synchronized File getLocalCustomChannelFile(Context context) {
        File dir = new File(context.getFilesDir(), "custom");
        if (!dir.exists()) {
            // The mkdirs result is not checked; if it fails, createNewFile below throws, the error
            // is only logged, and the file object is still returned.
            dir.mkdirs();
        }
        File file = new File(dir, "channels.txt");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot create " + file, e);
        }
        localFile = file;
        return file;
    }

    /**
     * Parses the file into channels in first-seen order. A null or missing file gives an empty
     * list, and a read error keeps the channels parsed up to that point.
     */
    public static ArrayList<DataChannel> readTxtChannels(File file) {
        ArrayList<DataChannel> channels = new ArrayList<>();
        if (file == null || !file.exists()) {
            return channels;
        }
        Map<String, DataChannel> byName = new LinkedHashMap<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Drops a UTF-8 byte order mark, which would otherwise become part of the first
                // channel's name.
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                int comma = line.indexOf(',');
                // comma <= 0 rejects both lines without a comma and lines that start with one,
                // which would have an empty name.
                if (line.isEmpty() || line.startsWith("#") || comma <= 0) {
                    continue;
                }
                String name = line.substring(0, comma).trim();
                String urls = line.substring(comma + 1).trim();
                // For example, "News,#genre#" is a group header and is skipped.
                if (name.isEmpty() || urls.isEmpty() || urls.startsWith("#genre#")) {
                    continue;
                }
                DataChannel channel = byName.get(name);
                if (channel == null) {
                    channel = new DataChannel();
                    channel.setChannelName(name);
                    // Ids count distinct names in order, so the third new name gets self_3; a
                    // repeated name reuses the first channel and its id.
                    channel.setId("self_" + (byName.size() + 1));
                    channel.setMediaType(2);
                    channel.setStreams(new ArrayList<KkVideoStream>());
                    byName.put(name, channel);
                }
                for (String url : urls.split("#")) {
                    if (!TextUtils.isEmpty(url.trim())) {
                        KkVideoStream stream = new KkVideoStream();
                        stream.setUrl(url.trim());
                        channel.getStreams().add(stream);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        channels.addAll(byName.values());
        return channels;
    }

    /**
     * Makes the list the current own channels (ChannelManager) and stores it in the local file.
     */
    public static void refreshCustomChannels(Context context, ArrayList<DataChannel> channels) {
        // A null list counts as empty, which clears the own channels in ChannelManager and empties
        // the file.
        List<DataChannel> list = channels == null ? new ArrayList<DataChannel>() : channels;
        ChannelManager.getInstance().setmUserChannelList(list);
        File file = getLocalCustomChannelFile(context);
        StringBuilder sb = new StringBuilder();
        for (DataChannel channel : list) {
            // Share-code channels (69991) are kept by ChannelPrefs, not in this file.
            if (channel == null || channel.getStreams() == null || channel.getCategoryID() == 69991) {
                continue;
            }
            // A channel with n URLs writes n lines with the same name, which readTxtChannels joins
            // back into one channel. A channel without streams writes nothing.
            for (KkVideoStream stream : channel.getStreams()) {
                if (stream != null && !TextUtils.isEmpty(stream.getUrl())) {
                    sb.append(channel.getChannelName()).append(',').append(stream.getUrl()).append('\n');
                }
            }
        }
        // A write failure is only logged; ChannelManager already holds the new list, so memory and
        // file can then differ.
        write(file, sb.toString());
    }

    /** Empties the local custom-channel file and drops the share-code channels kept by ChannelPrefs. */
    public static synchronized void cleanFile() {
        if (localFile != null) {
            write(localFile, "");
        }
        // Clears both the stored share-code data and the in-memory list, so share-code channels
        // are dropped even when localFile is null.
        com.qy.kktv.home.ChannelPrefs.getInstance().putValue("KEY_SLEFBUILD_DATA_v2", "");
        com.qy.kktv.home.ChannelPrefs.getInstance().getSelfBuildChannels().clear();
    }

    /**
     * Opens the file with append set to false, so the text replaces the whole content and an empty
     * string truncates it.
     */
    private static synchronized void write(File file, String text) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, false), UTF8);
            writer.write(text);
        } catch (Exception e) {
            Log.w(TAG, "cannot write " + file, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
