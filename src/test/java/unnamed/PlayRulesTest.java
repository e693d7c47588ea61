/*
 * Robolectric tests of the channel-switching rules, driven through the Device harness. open starts
 * the app from a named entry, press sends keys, tune types digits, and plays checks what the
 * player is playing now. Device.playing() serves as the failure message, so a failing check shows
 * what played instead. StandIn.server() runs once before all tests.
 */
package unnamed;

import static com.qy.kktv.PlayJobsTest.open;
import static com.qy.kktv.PlayJobsTest.plays;
import static com.qy.kktv.PlayJobsTest.tune;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;

import com.belvodex.player.KktvPlayerView;
import com.qy.kktv.Device;
import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.StandIn;
import com.qy.kktv.home.AppConstants;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.ShowExit;
import com.qy.kktv.home.utils.LauncherPrefs;
import com.qy.kktv.home.utils.RxBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The rules J3-J9 rest on: direction, category ends, VIP, numbers, failover, voice, boot, exit. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    @BeforeClass public static void server() throws Exception { StandIn.server(); }

    @Test public void reverseKeysFlipTheDirection() throws Exception {
        Device tv = open("player");
        // reverse is on by default: DOWN goes back, from the first channel to the last category's end
        tv.press("DOWN");
        assertTrue(Device.playing(), plays("share-a.ts"));
        // With reverse off, DOWN goes forward and wraps from the last channel, share-a, back to
        // the first.
        ChannelPrefs.getInstance().saveReverse(false);
        tv.press("DOWN");
        assertTrue(Device.playing(), plays("cctv1-hd.ts"));
    }

    @Test public void crossingACategoryEndGoesOnInTheNextAndVipIsSkipped() throws Exception {
        Device tv = open("player");
        tune(tv, "1 3");
        // Channel 13 ends its category, so UP carries on to the first channel of the next
        // category, hunan-hd.
        tv.press("UP");
        assertTrue(Device.playing(), plays("hunan-hd.ts"));
        tune(tv, "6 1");
        // UP from 61 passes over the VIP channel after it and lands on share-a.
        tv.press("UP");
        assertTrue(Device.playing(), plays("share-a.ts"));
    }

    @Test public void aNumberWithNoChannelOrAVipOneLeavesTheCurrentAndAFifthDigitStartsAgain() throws Exception {
        Device tv = open("player");
        // No channel has number 99, so cctv1 keeps playing.
        tune(tv, "9 9");
        assertTrue(plays("cctv1-hd.ts"));
        // 62 is a VIP channel, so again nothing changes.
        tune(tv, "6 2");
        assertTrue(plays("cctv1-hd.ts"));
        // The fifth digit starts a new number: 1111 is dropped, and 2 tunes cctv2.
        tune(tv, "1 1 1 1 2");
        assertTrue(Device.playing(), plays("cctv2-hd.ts"));
    }

    @Test public void failoverTriesEachStreamThenChangesDecoderThenShowsTheTip() throws Exception {
        Device tv = open("player");
        LiveMainActivity activity = (LiveMainActivity) tv.activity();
        LivePresenter presenter = activity.getLivePresenter();
        KktvPlayerView view = (KktvPlayerView) activity.getLiveView().getPlayerView().getChildAt(0);
        // n is the number of streams of the current channel; each -10000 error moves playback on
        // to the next one.
        int n = presenter.getStreams().size();
        for (int i = 1; i <= 2 * n; i++) {
            presenter.onError(-10000, 0, null);
            // With n = 3 the positions go 1, 2, 0, 1, 2, 0, which is two full passes over the
            // streams.
            assertEquals(i % n, presenter.getCurStreamPosition());
        }
        tv.settle(1500);
        assertEquals(2, view.getCurrentPlayer()); // the second pass plays with software decoding
        assertTrue(plays("cctv1-hd.ts"));
        // These 3n - 1 more errors, 5n - 1 in all, still leave the tip hidden.
        for (int i = 1; i < 3 * n; i++) presenter.onError(-10000, 0, null);
        View tip = activity.findViewById(com.qy.kktv.R.id.tips_textview);
        assertEquals(View.GONE, tip.getVisibility());
        presenter.onError(-10000, 0, null); // the third pass ends: the countdown tip shows
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The last error was the 5n-th. The position stays at n - 1, the last stream, instead of
        // wrapping to 0 as 5n % n would.
        assertEquals(n - 1, presenter.getCurStreamPosition());
    }

    @Test public void voiceExtrasPreferIdThenNameThenNumber() throws Exception {
        // The id, cctv13, wins over the name and the number given with it.
        open("voice:channel_id=cctv13&channel_name=湖南卫视&channel_num=2");
        assertTrue(Device.playing(), plays("cctv13-hd.ts"));
        // Without an id the name wins, so hunan-hd plays rather than channel 2.
        open("voice:channel_name=湖南卫视&channel_num=2");
        assertTrue(Device.playing(), plays("hunan-hd.ts"));
        open("voice:channel_num=2");
        assertTrue(Device.playing(), plays("cctv2-hd.ts"));
    }

    @Test public void aVoiceStepSwitchesOnceAfterTheAppReturnsFromTheBackground() throws Exception {
        Device tv = open("player");
        // Takes the activity into the background and back again before the voice step arrives.
        tv.controller().pause().stop().restart().start().resume();
        tv.settle(1500);
        // The next-channel action goes to the service, and one step from cctv1 must land on cctv2
        // and go no further.
        tv.press("SERVICE:" + AppConstants.ACTION_CHANNEL_NEXT);
        assertTrue(Device.playing(), plays("cctv2-hd.ts"));
    }

    @Test public void bootWithAutoStartOffDoesNothing() throws Exception {
        ChannelPrefs.getInstance().setAutoStart(false);
        Device tv = Device.open("boot");
        tv.settle(3000);
        // Three seconds after boot, no activity has been started.
        assertNull(tv.activity());
    }

    @Test public void exitDialogIsHotChannelsUnlessAnExitPictureIsSetAndAPickedChannelPlays() throws Exception {
        Device tv = open("player");
        java.util.Collections.reverse(com.qy.kktv.home.utils.HotTypeCache.getInstance().getHotTypes()); // grids sort by name
        // Posting ShowExit on the bus is what asks for the exit dialog.
        RxBus.getDefault().post(new ShowExit());
        tv.settle(1500);
        String screen = tv.screen();
        assertTrue(screen, screen.contains("HotChannelDialog") && tv.texts().contains("CCTV-5 体育")
                && tv.texts().contains("湖南卫视") && tv.texts().contains("经典电影轮播"));
        // These keys pick the cctv5 entry in the hot-channel grids, and WAIT:1500 gives it time to
        // start playing.
        tv.press("RIGHT DOWN DOWN OK WAIT:1500");
        assertTrue(Device.playing(), plays("cctv5-hd.ts"));
        assertEquals("中央频道", LivePresenter.getmCurrentCategory().getCateName()); // the picked grid's category

        // An exit picture address saved under exitPicKey makes the plain ExitDialog show instead
        // of the hot channels.
        new LauncherPrefs(tv.activity()).saveCid(LauncherPrefs.exitPicKey, StandIn.server() + "/files/pic/exit.png");
        // The app is opened again before asking, so the saved setting is in place.
        tv = open("player");
        RxBus.getDefault().post(new ShowExit());
        tv.settle(1500);
        screen = tv.screen();
        assertTrue(screen, screen.contains("ExitDialog") && !screen.contains("HotChannelDialog"));
    }

    @Test public void withoutNetworkTheWifiPopupShowsAndItsButtonsDoWhatTheySay() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network, so the app starts offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Device tv = open("player");
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof WifiExitPopup && popup.isShowing());
        // RIGHT OK presses the second button. Its recorded outside intent is the Wi-Fi settings
        // action, and the app's exit status is 0.
        tv.press("RIGHT OK");
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, tv.outside.get(0).getAction());
        assertEquals(Integer.valueOf(0), tv.exitStatus());
    }
}
