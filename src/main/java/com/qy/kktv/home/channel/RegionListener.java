package com.qy.kktv.home.channel;

/**
 * What the region list asks of the channel menu: whether the channel list shows, the right-hand
 * tip, moving past the list's edge (border 0 left, 1 top, 2 right, 3 bottom; true when handled)
 * and a region picked (entity, position, pane).
 */
public interface RegionListener {
    boolean isChannelVisible();

    void showRightTip();

    void hideRightTip();

    boolean overstepBorder(int border, int top);

    void selectedItem(Object entity, int top, int child);

    boolean isInit();

    void setIsInit(boolean init);
}
