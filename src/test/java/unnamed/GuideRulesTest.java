/*
 * Robolectric tests of the programme-guide disk cache, the playing-programme rule, favourites and
 * the time-shift seek bar. StandIn.server() runs once before the class, so guide requests have a
 * server to answer. The guide test points the ServerAddress.PROPERTY system property at an address
 * with no server, then restores it in a finally so later tests still reach the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import com.qy.kktv.StandIn;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.utils.JsonParser;
import com.qy.kktv.home.utils.ServerAddress;
import com.qy.kktv.home.view.SeekBarView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules under the guide, favourites and the time-shift seek bar. */
@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest {
    @BeforeClass public static void server() throws Exception { StandIn.server(); }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test public void guideIsCachedOnDiskPerCodeAndDateAndServedFromThereAfter() {
        // The guide is keyed by channel code and this date string, and the same string names the
        // cache file checked below.
        String day = EpgManager2.formatProgramDate(System.currentTimeMillis());
        String first = EpgManager.getEpg(context, "cctv13", day);
        assertTrue(first.contains("\"startTime\""));
        assertTrue(new File(context.getCacheDir(), "epg/yh-cctv13-" + day + ".json").isFile());
        String server = System.getProperty(ServerAddress.PROPERTY);
        // No server answers at this address, so any answer below must come from the disk cache
        // written by the first read.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        try {
            assertEquals(first, EpgManager.getEpg(context, "cctv13", day));
            // A date that was never fetched has neither a cache file nor a server, and gives an
            // empty string rather than an error.
            assertEquals("", EpgManager.getEpg(context, "cctv13", "20000101"));
        } finally {
            System.setProperty(ServerAddress.PROPERTY, server);
        }
    }

    @Test public void playingProgrammeStartsAtItsStartAndEndsBeforeItsEnd() {
        long now = System.currentTimeMillis();
        // Programme a runs from one minute ago until now, and b from now for one minute, so the
        // two meet at the instant now.
        Program p = JsonParser.getInstance().parse("{\"content\":["
                + "{\"title\":\"a\",\"startTime\":" + (now - 60000) + ",\"endTime\":" + now + "},"
                + "{\"title\":\"b\",\"startTime\":" + now + ",\"endTime\":" + (now + 60000) + "}]}", Program.class);
        // Asked a moment later, b, which started at now, is the playing one, while a, which ended
        // at now, is not.
        assertEquals("b", p.getPlayingProgramContent().getTitle());
        assertFalse(p.getContent().get(0).isPlaying());
        // With only a programme that starts in a minute, nothing is playing and the result is
        // null.
        Program none = JsonParser.getInstance().parse("{\"content\":["
                + "{\"title\":\"c\",\"startTime\":" + (now + 60000) + ",\"endTime\":" + (now + 120000) + "}]}", Program.class);
        assertEquals(null, none.getPlayingProgramContent());
    }

    @Test public void favouriteAddAndRemoveRoundTrip() {
        ChannelPrefs prefs = ChannelPrefs.getInstance();
        prefs.init(context);
        DataChannel ch = JsonParser.getInstance().parse(
                "{\"id\":\"9001\",\"epgId\":\"fav1\",\"channelName\":\"F\",\"channelNum\":901,\"mediaType\":1}", DataChannel.class);
        prefs.addFav(ch);
        assertTrue(prefs.isContainChannelCollect(ch));
        assertTrue(prefs.getCollect().getData().size() > 0);
        prefs.delFav(ch);
        assertFalse(prefs.isContainChannelCollect(ch));
        // The stored entry's channelId is the channel's epgId, fav1, not its id 9001, so this
        // checks that no entry for the channel is left.
        for (com.qy.kktv.home.d.CollectBeanData.BeanCollect b : prefs.getCollect().getData()) {
            assertFalse("fav1".equals(b.channelId));
        }
    }

    @Test public void seekBarKeepsBetweenItsStartAndLimitAndTheLimitMeansLive() {
        List<long[]> seeks = new ArrayList<>();
        // A one-element array, so the anonymous listener can count into it.
        int[] exceeded = {0};
        SeekBarView bar = new SeekBarView(context);
        bar.setOnSeekListener(new SeekBarView.SeekListener() {
            @Override public void onSeekChanged(long position, long end) { seeks.add(new long[]{position, end}); }
            @Override public void onSeekChanging() { }
            @Override public void onSeekExceed() { exceeded[0]++; }
            @Override public void onNoMoveTap() { }
        });
        // An hour of programme starting at b, with live half an hour in.
        long b = 1_700_000_000_000L, end = b + 3_600_000L, live = b + 1_800_000L;
        bar.show(b, end, live, b + 5_000L);
        // LEFT from five seconds after the start would go past it, so the reported position is
        // held at b.
        key(bar, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(b, seeks.get(0)[0]);                    // clamped at the start
        assertEquals(end, seeks.get(0)[1]);
        bar.show(b, end, live, live - 5_000L);
        // RIGHT from five seconds before live reaches the limit, which is reported as position 0,
        // meaning live.
        key(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0L, seeks.get(1)[0]);                   // the limit is live
        key(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, seeks.size());                       // no seek past it
        assertEquals(1, exceeded[0]);
        bar.show(b, end, end + 60_000L, end - 5_000L);       // a limit past the end stops at the end
        key(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(end, seeks.get(2)[0]);
        // Pressing on at the end gives no exceed call: only the live limit counts, and here the
        // end comes before it.
        key(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, exceeded[0]);
    }

    /**
     * Sends both a down and an up event, so the bar sees a whole key press whichever of the two it
     * acts on.
     */
    private static void key(SeekBarView bar, int code) {
        bar.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        bar.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
