/*
 * Merges channels parsed from an uploaded text file into the own channels currently held by
 * ChannelManager. The merged list then goes to ChannelFileUtils, which publishes it and rewrites
 * the local file.
 */
package com.qy.kktv.home.utils;

import android.content.Context;

import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.SelfBeanData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Own channels uploaded over the LAN (SelfBuildDialog / FileUploadServer). The uploaded file has
 * the format of the local own-channel file (ChannelFileUtils): "name,url" lines.
 */
public class CustomChannelUtil {

    /** The channels of an uploaded list; lines that are not "name,url" are skipped. */
    public static SelfBeanData readChannels(File file) {
        SelfBeanData beanData = new SelfBeanData();
        // readTxtChannels returns an empty list for a null or missing file, so the result then
        // holds no channels.
        beanData.getData().addAll(ChannelFileUtils.readTxtChannels(file));
        return beanData;
    }

    /**
     * Adds the uploaded channels to the own channels: a channel whose name is already there gets
     * the new sources, the others are appended. The result becomes the own-channels category and
     * is stored in the local own-channel file.
     */
    public static void refreshCustomChannels(Context context, List<DataChannel> uploaded) {
        if (uploaded == null || uploaded.isEmpty()) {
            return;
        }
        ArrayList<DataChannel> all = new ArrayList<>();
        List<DataChannel> current = ChannelManager.getInstance().getmUserChannelList();
        if (current != null) {
            all.addAll(current);
        }
        for (DataChannel channel : uploaded) {
            // A name match replaces the whole existing channel, including its sources. For
            // example, current [A, B] plus uploaded [B', C] gives [A, B', C].
            int same = indexOfName(all, channel.getChannelName());
            if (same >= 0) {
                all.set(same, channel);
            } else {
                all.add(channel);
            }
        }
        // Ids follow the order in the file, as ChannelFileUtils.readTxtChannels gives them on
        // the next start.
        for (int i = 0; i < all.size(); i++) {
            all.get(i).setId("self_" + (i + 1));
        }
        ChannelFileUtils.refreshCustomChannels(context, all);
    }

    private static int indexOfName(List<DataChannel> channels, String name) {
        for (int i = 0; i < channels.size(); i++) {
            String other = channels.get(i).getChannelName();
            // Names compare exactly and case-sensitively, and the first match wins; a null
            // uploaded name matches nothing, so that channel is appended.
            if (other != null && other.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
