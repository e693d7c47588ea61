// Stand-in for the Xiri (iFlytek) voice SDK's com.iflytek.xiri.video.channel.ChannelItem (not served here):
// one channel of the catalogue the app hands to the voice assistant.
package com.iflytek.xiri.video.channel;

public class ChannelItem {
    private final String name;
    private final String number;

    public ChannelItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return number + " " + name;
    }
}
