/*
 * Tests the app's own ads from the server's ad config. The splash is downloaded on one start and
 * played on the next, the exit dialog and the in-play picture show their pictures, and with the ad
 * preference unset the ad SDK stays off. The cached helper polls AdManager until both splash files
 * are on disk. Because of that, a test can open the player twice in one process and see the second
 * start use the stored video.
 */
package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.ShowExit;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.FileUtil;
import com.qy.kktv.home.utils.ImageCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.AdManager;
import unnamed.SdkInitializer;

/** J25, the app's own ads (stand-in ads.json): splash cached at one start and shown at the next, exit and in-play pictures. */
@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {
    @BeforeClass public static void server() throws Exception { StandIn.server(); }

    /** Waits for requestAd's downloads (splash picture and video) started by a start of the player. */
    private static File cached(Application app) throws Exception {
        AdManager ads = AdManager.getInstance();
        File video = null;
        // It polls up to 100 times at 100 ms, about 10 s of real time, because the downloads are
        // awaited with Thread.sleep rather than with settle.
        for (int i = 0; i < 100; i++) {
            // Both the splash flag and a non-empty video URL are needed before a file path can be
            // built from that URL.
            if (ads.hasKaiPing() && !ads.getSplashVideoUrl().isEmpty()) {
                video = new File(FileUtil.getDownloadMp4Path(app, ads.getSplashVideoUrl()));
                // It returns only when the video file exists and the picture is in the image
                // cache.
                if (video.exists() && ImageCache.getCacheBitmap(ads.getSplashUrl()) != null) return video;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("splash not cached: " + ads.getSplashUrl() + " " + video);
    }

    @Test public void theSplashCachedAtOneStartPlaysAtTheNextThenTheChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.open("player");
        File video = cached(app);
        // A splash time of 5 read back shows the config was parsed.
        assertEquals(5, AdManager.getInstance().getSplashTime());
        Device tv = Device.open("player");
        // On the second start the player is handed the local file path, not a network URL.
        assertEquals(video.getAbsolutePath(), Device.playing());
        tv.press("OK");
        assertTrue(Device.playing(), Device.playing().contains("/media/cctv"));
        // Posting ShowExit on the bus opens the exit dialog the way the app does.
        RxBus.getDefault().post(new ShowExit());
        tv.settle(500);
        Fragment exit = ((FragmentActivity) tv.activity()).getSupportFragmentManager().findFragmentByTag("ExitDialog");
        ImageView picture = exit.getView().findViewById(R.id.ad_img);
        // The picture loads asynchronously, so it gets up to 30 steps of 100 ms.
        for (int i = 0; i < 30 && picture.getDrawable() == null; i++) tv.settle(100);
        assertNotNull(picture.getDrawable());
    }

    @Test public void theAdConfigIsKeptAndAnUnchangedPictureNotFetchedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.open("player");
        cached(app);
        String url = AdManager.getInstance().getSplashUrl();
        assertEquals(url, ChannelPrefs.getInstance().getString(AdManager.getInstance().splashUrlKey, ""));
        File picture = new File(ImageCache.getCacheDir(app), com.qy.kktv.home.utils.FileHashUtils.getMD5String(url));
        // The cached picture is backdated so that a fresh download would change its modification
        // time.
        assertTrue(picture.setLastModified(1000L));
        AdManager.getInstance().requestAd(app);
        // requestAd works in the background, so this waits in real time.
        Thread.sleep(1500);
        assertEquals(url, AdManager.getInstance().getSplashUrl());
        // An unchanged modification time shows the picture was not fetched again for the same URL.
        assertEquals(1000L, picture.lastModified());
    }

    @Test public void theInPlayPictureShowsOnceADay() throws Exception {
        Device tv = Device.open("player");
        cached(RuntimeEnvironment.getApplication());
        // Resetting the last-shown time to 0 makes the in-play picture due again.
        ChannelPrefs.getInstance().putValue(AdManager.getInstance().playShowTimeKey, 0L);
        tv.settle(10500);
        FragmentActivity a = (FragmentActivity) tv.activity();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("PlayAdDialog"));
        tv.press("BACK");
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PlayAdDialog"));
        ((LiveMainActivity) a).showPlayAdDialog();
        tv.settle(200);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PlayAdDialog"));
    }

    @Test public void withTheAdPrefUnsetTheSdkStaysOffAndPlaybackStarts() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        new SdkInitializer().initSdk(RuntimeEnvironment.getApplication());
        // The default uncaught-exception handler is unchanged after initSdk, which shows the SDK
        // installed nothing while the ad preference is unset.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        Device.open("player");
        assertTrue(Device.playing().contains("/media/cctv"));
    }
}
