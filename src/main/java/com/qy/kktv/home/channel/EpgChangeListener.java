package com.qy.kktv.home.channel;

import com.qy.kktv.home.d.DataChannel;

/**
 * What the channel menu asks of its host: play a channel live or time-shifted, open the mode
 * chooser or the search, or close the menu.
 */
public interface EpgChangeListener {
    void onChangeChannel(DataChannel channel);

    void playShiftChannel(DataChannel channel, long startTime, long endTime);

    void showChooseMode();

    void showSearch();

    void hideSelf();
}
