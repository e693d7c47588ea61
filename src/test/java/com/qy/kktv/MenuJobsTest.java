/*
 * Drives the player's channel menu, favourites, programme guide, replay and time-shift with remote
 * keys on Device. Every test starts from a fresh player on CCTV-1. The helpers put the app in a
 * known state, tell whether a fragment with a given tag is really on screen, and read the active
 * IjkMediaPlayer by reflection. Assertions check the visible texts, the URL Device reports as
 * playing and which fragments are shown, so key counts in the press strings depend on the list
 * order the server sends.
 */
package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.utils.DateUtils;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** J10-J14: channel menu, favourites, guide, replay and time-shift, each from the player's start. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    @BeforeClass public static void server() throws Exception { StandIn.server(); }

    /** Opens the player on CCTV-1, the update offer already seen today. */
    private static Device player() throws Exception {
        // The prefs singleton is initialised before it is written to. Setting today's date key to
        // true marks the update offer as already seen, so its dialog cannot cover the player.
        ChannelPrefs.getInstance().init(RuntimeEnvironment.getApplication());
        ChannelPrefs.getInstance().putValue(DateUtils.getTodayDateStr(), true);
        Device tv = Device.open("player");
        tv.settle(3000);                       // the start-up banner passes
        // Fixing the starting channel lets every test count its key presses from CCTV-1.
        assertTrue(Device.playing().endsWith("/media/cctv1-hd.ts"));
        return tv;
    }

    /** The player with the channel menu opened by OK. */
    private static Device menu() throws Exception {
        Device tv = player();
        tv.press("OK");
        return tv;
    }

    private static IjkMediaPlayer nowPlayer() throws Exception {
        // The static field nowPlaying is read with get(null), which works only because the field
        // is static. It gives the player now in use, so a test can ask it directly whether it is
        // paused.
        java.lang.reflect.Field f = IjkMediaPlayer.class.getDeclaredField("nowPlaying");
        f.setAccessible(true);
        return (IjkMediaPlayer) f.get(null);
    }

    private static boolean shown(Device tv, String tag) {
        Fragment f = ((FragmentActivity) tv.activity()).getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that still exists but is detached or hidden counts as not shown, which
        // separates a dismissed menu from an open one.
        return f != null && f.isAdded() && f.isVisible();
    }

    @Test public void menuShowsCategoriesChannelsAndPlaysThePickedOneThenHidesItself() throws Exception {
        Device tv = menu();
        assertTrue(shown(tv, "mMenuDialog"));
        assertTrue(tv.texts().containsAll(java.util.Arrays.asList("中央频道", "山东频道", "CCTV-1 综合")));
        // DOWN moves from CCTV-1 to the next channel and OK plays it, which also closes the menu.
        tv.press("DOWN OK");
        assertTrue(Device.playing().endsWith("/media/cctv2-hd.ts"));
        assertFalse(shown(tv, "mMenuDialog"));
        tv.press("OK");
        assertTrue(shown(tv, "mMenuDialog"));
        // With no key for 21 s on the simulated clock, the menu must close on its own.
        tv.settle(21000);
        assertFalse(shown(tv, "mMenuDialog"));
        // "山东频道" is the local category of the IP location (山东); "地方频道" browses by region.
        tv.press("OK LEFT DOWN DOWN");
        assertTrue(tv.texts().containsAll(java.util.Arrays.asList("山东卫视", "济南新闻综合")));
        tv.press("DOWN");
        assertTrue(tv.texts().containsAll(java.util.Arrays.asList("北京", "北京新闻")));
        assertFalse(tv.texts().contains("山东卫视"));
        // Two RIGHTs reach the channel column and OK plays the region's only channel.
        tv.press("RIGHT RIGHT OK");
        assertTrue(Device.playing().endsWith("/media/beijing-hd.ts"));
        tv.press("CH_UP"); // the region's one channel is its list: up goes on to the next category
        assertTrue(tv.texts().contains("经典电影轮播"));
    }

    @Test public void longPressAddsAndRemovesAFavourite() throws Exception {
        Device tv = menu();
        // LONG_OK marks the focused CCTV-1 as a favourite. LEFT then UP goes from the current
        // category to the favourites one, which should list only that channel.
        tv.press("LONG_OK LEFT UP");
        assertTrue(tv.texts().contains("CCTV-1 综合"));
        assertFalse(tv.texts().contains("CCTV-2 财经"));
        // A second LONG_OK on the same channel removes it. DOWN then UP leaves and re-enters
        // favourites so the list is rebuilt, now showing the empty-list text.
        tv.press("RIGHT LONG_OK LEFT DOWN UP");
        assertFalse(tv.texts().contains("CCTV-1 综合"));
        assertTrue(tv.texts().contains("暂无频道"));
        tv.press("BACK");
    }

    @Test public void guideShowsTodayAndTheOtherDates() throws Exception {
        Device tv = menu();
        tv.press("RIGHT"); // today, on the dates
        assertTrue(tv.texts().containsAll(java.util.Arrays.asList(
                DateUtils.getDayOfWeek(System.currentTimeMillis()), "预约")));
        // A day in the past can only be replayed, so no booking label may appear.
        tv.press("UP"); // yesterday: all past
        assertTrue(tv.texts().contains("回看"));
        assertFalse(tv.texts().contains("预约"));
        tv.press("DOWN DOWN"); // tomorrow: all ahead
        assertTrue(tv.texts().contains("预约"));
        assertFalse(tv.texts().contains("回看"));
        tv.press("BACK");
    }

    @Test public void pastProgrammePlaysFromItsStartAndBackReturnsToLive() throws Exception {
        Device tv = menu();
        String live = Device.playing();
        // RIGHT enters the guide's dates, UP picks yesterday, RIGHT enters its programmes and OK
        // plays the first one.
        tv.press("RIGHT UP RIGHT OK"); // yesterday's first programme
        assertNotEquals(live, Device.playing());
        assertTrue(Device.playing().contains("playback=1&seekTo="));
        assertFalse(shown(tv, "mMenuDialog"));
        // BACK from replay must restore exactly the live URL captured before.
        tv.press("BACK");
        assertEquals(live, Device.playing());
    }

    @Test public void leftOpensTimeShiftOkPausesBackReturnsToLive() throws Exception {
        Device tv = player();
        String live = Device.playing();
        // From the bare player, LEFT opens the time-shift dialog instead of the channel menu.
        tv.press("LEFT");
        assertTrue(shown(tv, "TimeStDag"));
        tv.press("LEFT OK");
        assertTrue(Device.playing().contains("playback=1&seekTo="));
        // DOWN reaches the seek bar, where OK toggles pause. The player's own isPlaying is checked
        // rather than anything on screen.
        tv.press("DOWN OK");
        assertFalse(nowPlayer().isPlaying());
        tv.press("OK");
        assertTrue(nowPlayer().isPlaying());
        tv.press("BACK BACK");
        assertEquals(live, Device.playing());
    }

    @Test public void aDateWithoutGuideInTimeShiftKeepsTheProgrammesShown() throws Exception {
        Device tv = player();
        tv.press("LEFT");
        // While this property is set, guide requests are meant to fail, so changing the date
        // brings no guide.
        System.setProperty("standin.down", "/epg/epginfo");
        try {
            tv.press("UP LEFT LEFT"); // to the dates, then back two days: no guide comes
        } finally {
            System.clearProperty("standin.down");
        }
        android.app.Dialog d = ((androidx.fragment.app.DialogFragment) ((FragmentActivity) tv.activity())
                .getSupportFragmentManager().findFragmentByTag("TimeStDag")).getDialog();
        // The grid must stay visible with the programmes already shown, not be emptied when the
        // guide request fails.
        assertEquals(View.VISIBLE, d.findViewById(R.id.program_grid_view).getVisibility());
    }

    @Test public void pickingAProgrammeWhilePausedClearsThePauseMark() throws Exception {
        Device tv = player();
        tv.press("LEFT LEFT OK DOWN OK"); // a programme of the time-shift, paused on the seek bar
        View mark = ((FragmentActivity) tv.activity()).getSupportFragmentManager()
                .findFragmentByTag("TimeStDag").getView().findViewById(R.id.iv_hk_paused);
        assertEquals(View.VISIBLE, mark.getVisibility());
        tv.press("UP RIGHT OK"); // the next programme plays
        // Using assertNotEquals with VISIBLE accepts both GONE and INVISIBLE for the cleared mark.
        assertNotEquals(View.VISIBLE, mark.getVisibility());
    }
}
