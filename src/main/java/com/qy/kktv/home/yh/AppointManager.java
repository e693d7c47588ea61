/*
 * Keeps an in-memory index of booked programmes, keyed by channel id, with each key holding the
 * bookings on that channel. loadAppointPrograms fills the index on a background thread from the
 * programme database, after deleting expired rows, and then flags the matching items in the EPG
 * cache as booked. Callers then add or remove single bookings and query by channel, or by channel
 * plus start time. Adds and removes put a fresh copy of a channel's list in place of the old one,
 * and they share one lock with the loader.
 */
package com.qy.kktv.home.yh;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.MChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.EpgManager2;
import unnamed.ProgramDatabase;

public class AppointManager {
    /**
     * Created once; later getInstance calls ignore their context argument.
     */
    private static AppointManager instance;
    private final Context appContext;
    /**
     * Stays null until the first add or load completes, so queries answer false or null before
     * then.
     */
    private Map<String, List<YhContent>> appointments;

    private AppointManager(Context context) {
        appContext = context;
    }

    /**
     * Runs only inside loadAppointPrograms, under the manager's lock, and flags each loaded
     * booking that is found among its channel's EPG programmes.
     */
    private void checkAndUpdateProgramAppointStatus() {
        if (appointments != null && appointments.size() > 0) {
            Set<String> channelIds = appointments.keySet();
            for (String channelId : channelIds) {
                if (TextUtils.isEmpty(channelId)) continue;
                List<Program> programs = EpgManager2.getInstance().getAllProgramByChannelId(channelId);
                if (programs == null || programs.size() <= 0) {
                    continue;
                }
                for (Program program : programs) {
                    if (null == program) continue;
                    checkAndUpdateProgramAppointStatusByChannelId(channelId, program);
                }
            }
        }
    }

    public static AppointManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppointManager.class) {
                if (instance == null) {
                    instance = new AppointManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void addAppointProgramContent(YhContent content) {
        if (content == null) {
            return;
        }
        if (appointments == null) {
            appointments = new HashMap<>();
        }
        List<YhContent> contents = appointments.get(content.getChannelId());
        if (contents == null) {
            contents = new ArrayList<>();
            contents.add(content);
            appointments.put(content.getChannelId(), contents);
        } else {
            // Copy-on-write: a list that a reader fetched earlier is never changed after being put
            // in the map.
            List<YhContent> newContents = new ArrayList<>();
            newContents.addAll(contents);
            newContents.add(content);
            appointments.put(content.getChannelId(), newContents);
        }
    }

    public void checkAndUpdateProgramAppointStatusByChannelId(String channelId, Program program) {
        if (null == appointments || appointments.isEmpty() || TextUtils.isEmpty(channelId) || program == null ||
                null == program.getContent() || program.getContent().isEmpty()) return;

        List<YhContent> contents = appointments.get(channelId);
        if (null != contents && !contents.isEmpty()) {
            for (YhContent content : contents) {
                // Matching is by hash code, and this path only ever turns the booked flag on,
                // never off.
                YhContent cachedContent = program.getProgramContentByHashCode(content.hashCode());
                if (null != cachedContent) {
                    cachedContent.setAppointment(true);
                }
            }
        }
    }

    public YhContent getContent(String channelId, long millis) {
        if (TextUtils.isEmpty(channelId) || millis <= 0 || appointments == null || appointments.isEmpty()) {
            return null;
        }
        Set<String> set = appointments.keySet();
        if (set != null && set.contains(channelId)) {
            List<YhContent> contents = appointments.get(channelId);
            if (contents != null && !contents.isEmpty()) {
                for (YhContent content : contents) {
                    // Needs an exact millisecond match, so a booking on the same channel that
                    // starts even one millisecond later is not returned.
                    if (content.getStartTime() == millis) {
                        return content;
                    }
                }
            }
        }
        return null;
    }

    public boolean isAppoint(MChannel channel) {
        if (channel == null || appointments == null || appointments.isEmpty() || TextUtils.isEmpty(channel.getId())) {
            return false;
        }
        Set<String> set = appointments.keySet();
        // Any key counts as booked; remove drops a key whose list becomes empty.
        return set.contains(channel.getId());
    }

    public void loadAppointPrograms() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same monitor as the synchronized add and remove, so they wait until the reload
                // and the flagging finish.
                synchronized (AppointManager.this) {
                    //移除过期的预约节目
                    ProgramDatabase.getInstance(appContext).deleteOverTimeAppointProgram();
                    // Replaces the whole map, so bookings added in memory before this point give
                    // way to what the database holds.
                    appointments = ProgramDatabase.getInstance(appContext).getAllAppointedProgramContent();
                    checkAndUpdateProgramAppointStatus();
                }
            }
        }).start();
    }

    public synchronized void removeAppointProgramContent(YhContent content) {
        if (content == null || appointments == null) {
            return;
        }
        List<YhContent> contents = appointments.get(content.getChannelId());
        if (contents == null) {
            return;
        }
        //复制原列表后再移除
        List<YhContent> newContents = new ArrayList<>();
        newContents.addAll(contents);

        Iterator<YhContent> iterator = newContents.iterator();
        while (iterator.hasNext()) {
            YhContent yhContent = iterator.next();
            // Removes every entry with the same hash code, not just the first.
            if (yhContent != null && yhContent.hashCode() == content.hashCode()) {
                iterator.remove();
            }
        }
        if (newContents.isEmpty()) {
            appointments.remove(content.getChannelId());
        } else {
            appointments.put(content.getChannelId(), newContents);
        }
    }

}
