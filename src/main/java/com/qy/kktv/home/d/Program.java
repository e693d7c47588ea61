/*
 * Holds one day's guide for a channel and answers questions about it against the wall clock: what
 * is on air, what follows, what has not ended, and which instance matches a hash code. Every query
 * accepts a null content list and skips null items, and each result depends on the clock at call
 * time.
 */
package com.qy.kktv.home.d;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel's guide for one day: {"id": ..., "content": [programme, ...]} in time order.
 */
public class Program {
    private List<YhContent> content;

    public List<YhContent> getContent() {
        return content;
    }

    /**
     * The programme on air now, or null.
     */
    public YhContent getPlayingProgramContent() {
        if (content == null) {
            return null;
        }
        for (YhContent c : content) {
            if (c != null && c.isPlaying()) {
                return c;
            }
        }
        return null;
    }

    /**
     * The programme on air now and the one after it (one element when it is the last); null when
     * nothing is on air.
     */
    public YhContent[] getRecentProgramContent() {
        if (content == null) {
            return null;
        }
        for (int i = 0; i < content.size(); i++) {
            YhContent c = content.get(i);
            if (c != null && c.isPlaying()) {
                // The next programme is added only when it exists and is not null, so a null
                // neighbour gives a one-element array, never a null slot.
                if (i + 1 < content.size() && content.get(i + 1) != null) {
                    return new YhContent[]{c, content.get(i + 1)};
                }
                return new YhContent[]{c};
            }
        }
        return null;
    }

    /**
     * The programmes that have not ended yet: the one on air and those after it.
     */
    public List<YhContent> getWillPlayContents() {
        List<YhContent> list = new ArrayList<>();
        if (content == null) {
            return list;
        }
        long now = System.currentTimeMillis();
        for (YhContent c : content) {
            // Keeps every programme whose end is still ahead, so the on-air one stays and ended
            // ones drop out. The list keeps guide order.
            if (c != null && c.getEndTime() > now) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * This guide's own instance of a programme, found by YhContent.hashCode; null if absent.
     */
    public YhContent getProgramContentByHashCode(int hashCode) {
        if (content == null) {
            return null;
        }
        for (YhContent c : content) {
            // Matching by hashCode lets a parcelled copy find this guide's live instance, because
            // hashCode uses only channel id, title, start and end.
            if (c != null && c.hashCode() == hashCode) {
                return c;
            }
        }
        return null;
    }
}
