/*
 * Tests channel switching, tuning by number, failover to a working source, voice commands, the
 * catalogue handed to the voice service, start at boot, and exit by BACK, all against the StandIn
 * server. The public helpers open, plays and tune are also used by RemindersRadioOfflineLoginTest.
 * For that reason open must keep leaving the app with no update dialog, in-play ad or splash video
 * in the way.
 */
package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.xiri.AppService;
import com.iflytek.xiri.video.channel.ChannelItem;
import com.qy.kktv.home.AppConstants;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.utils.DateUtils;
import com.tvbus.engine.TvBusEngine;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdManager;

/** J3-J9: switching, tuning by number, failover, voice, the Xiri catalogue, boot and exit. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    @BeforeClass public static void server() throws Exception { StandIn.server(); }

    /** A viewer who has already answered today's update offer and seen today's ads. */
    public static Device open(String entry) throws Exception {
        // These steps mark today's update offer as answered and the in-play ad as shown now, then
        // clear ad history and empty the saved splash video. The channel is then the first thing
        // played.
        ChannelPrefs.getInstance().putValue(DateUtils.getTodayDateStr(), true);
        AdManager.getInstance().savePlayShowTime();
        AdManager.getInstance().clearHistory();
        ChannelPrefs.getInstance().putValue(AdManager.getInstance().splashVideoKey, "");
        return Device.open(entry);
    }

    public static boolean plays(String media) {
        String now = Device.playing();
        // Matching only the end of the URL ignores the server's host and port. It gives false when
        // nothing plays.
        return now != null && now.endsWith("/media/" + media);
    }

    /** Presses the digits and lets the number pause (2.5 s of real time) pass. */
    public static void tune(Device tv, String digits) throws Exception {
        tv.press(digits);
        // The number pause runs in real time, so a real sleep comes first. Then settle advances
        // the device so the switch takes place.
        Thread.sleep(2600);
        tv.settle(1500);
    }

    @Test public void j3UpAndChannelDownSwitch() throws Exception {
        Device tv = open("player");
        assertTrue(plays("cctv1-hd.ts"));
        tv.press("UP");
        assertTrue(plays("cctv2-hd.ts"));
        tv.press("CH_DOWN");
        assertTrue(plays("cctv1-hd.ts"));
    }

    @Test public void j4DigitsGatherThenTune() throws Exception {
        Device tv = open("player");
        tv.press("1 3");
        // The typed digits are shown while the old channel keeps playing until the pause ends.
        assertTrue(tv.texts().contains("13"));
        assertTrue(plays("cctv1-hd.ts"));
        // An empty digit string only waits out the pause.
        tune(tv, "");
        assertTrue(plays("cctv13-hd.ts"));
    }

    @Test public void j5BrokenFirstStreamFailsOverToTheNext() throws Exception {
        Device tv = open("player");
        // The assertion message carries the URL actually playing if the player stays on the broken
        // source.
        tune(tv, "5");
        assertTrue(Device.playing(), plays("cctv5-hd.ts"));
    }

    @Test public void j6VoiceOpensThePlayerThenSwitchesWhilePlaying() throws Exception {
        // A service: entry starts the app from the voice action and its extras, and the player
        // must open directly on that channel.
        Device tv = open("service:" + AppConstants.ACTION_CHANNEL_BY_ID + ":channel_id=cctv13");
        assertTrue(tv.screen(), tv.activity() instanceof PlayerMainActivity);
        assertTrue(tv.screen(), plays("cctv13-hd.ts"));
        tv.press("SERVICE:" + AppConstants.ACTION_CHANNEL_BY_NAME + ":channel_name=湖南卫视");
        assertTrue(plays("hunan-hd.ts"));
        tv.press("SERVICE:" + AppConstants.ACTION_CHANNEL_NEXT); // goes on in the category voice chose
        assertTrue(tv.screen(), plays("zhejiang-hd.ts"));
    }

    @Test public void j7CatalogueAndLiveStateReachXiri() throws Exception {
        Device tv = open("player");
        StringBuilder names = new StringBuilder();
        // Each item prints as its number and name. The list must start with channels 1 and 2 and
        // contain number 71.
        for (ChannelItem item : AppService.getLastChannels()) names.append(item).append(',');
        assertTrue(names.toString(), names.toString().startsWith("1 CCTV-1 综合,2 CCTV-2 财经,"));
        assertTrue(names.toString(), names.toString().contains(",71 共享演示,"));
        assertEquals("CCTV-1 综合", AppService.getLastLiveChannel());
        tv.press("UP");
        assertEquals("CCTV-2 财经", AppService.getLastLiveChannel());
        assertTrue(AppService.isLastLivePlaying());
    }

    @Test public void j8BootOpensTheLauncherAfterFiveSeconds() throws Exception {
        // Auto-start must be on for the boot entry to open anything.
        ChannelPrefs.getInstance().setAutoStart(true);
        Device tv = Device.open("boot");
        // Right after boot no activity is open yet; one appears only after the simulated delay.
        assertNull(tv.activity());
        tv.settle(2500);
        assertTrue(String.valueOf(tv.activity()), tv.activity() instanceof LoginActivity);
    }

    @Test public void j9BackTwiceExits() throws Exception {
        Device tv = open("player");
        tv.press("BACK");
        // The first BACK only warns with a toast, and the channel keeps playing.
        assertTrue(tv.screen().contains("toast: 再按一次退出程序"));
        assertTrue(plays("cctv1-hd.ts"));
        tv.press("BACK");
        // The second BACK ends with status 0, stops playback, shuts down TvBusEngine and tells the
        // voice service nothing is live.
        assertEquals(Integer.valueOf(0), tv.exitStatus());
        assertTrue(tv.activity().isFinishing());
        assertNull(Device.playing());
        assertFalse(TvBusEngine.getInstance().isInitialised());
        assertFalse(AppService.isLastLivePlaying());
    }
}
