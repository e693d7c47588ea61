/*
 * Robolectric tests that turn the ad preference on before each test. One test checks that SDK
 * start-up installs the SDK's crash reporter and that playback still begins. The other drives a
 * full-screen ad container through each way an ad can end. run() hands a hand-made AdModel
 * straight to FetchCallback, waits for the presenter's view, sends BACK through the manager if
 * asked, then lets 2.5 s pass. It reports the listener calls and whether the view was visible
 * before and after that wait.
 */
package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.qy.kktv.home.utils.LauncherPrefs;
import com.vallemex.advertsdk.KkAdManager;
import com.vallemex.advertsdk.core.AdModel;
import com.vallemex.advertsdk.core.BaseAdContainer;
import com.vallemex.advertsdk.core.CrashReporter;
import com.vallemex.advertsdk.core.FetchCallback;
import com.vallemex.advertsdk.core.ListenerRegistry;
import com.vallemex.advertsdk.core.ResourceItem;
import com.vallemex.advertsdk.core.external.listener.OnAdStatusListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import unnamed.SdkInitializer;

/**
 * J26, the bundled ad SDK with KEY_OPEN_init_AD set. Its addresses, header names and ad code key
 * are hidden strings, so no ad arrives from a server: the fetch answer is handed to FetchCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    @BeforeClass public static void server() throws Exception { StandIn.server(); }

    @Before public void adOn() {
        new LauncherPrefs(RuntimeEnvironment.getApplication()).saveBoolean(LauncherPrefs.openInitAdKey, true);
    }

    @Test public void withThePrefSetSdkInitInstallsItsCrashReporterAndPlaybackFollows() throws Exception {
        // The default handler is saved and then restored, so the SDK's crash reporter does not
        // stay installed for later tests; the check is made between the two.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        new SdkInitializer().initSdk(RuntimeEnvironment.getApplication());
        boolean started = Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter;
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(started);
        Device.open("player");
        assertTrue(Device.playing(), Device.playing().contains("/media/cctv"));
    }

    /** Shows a full-screen ad of a stand-in picture as the fetch answer names it (end VIDEO: as a video ad); tells what was shown and reported. */
    private static String run(Device tv, String picture, String end) throws Exception {
        List<String> said = new ArrayList<>();
        BaseAdContainer ad = (BaseAdContainer) KkAdManager.getInstance().createFullScreenAdContainer(tv.activity());
        ad.setAdStatusListener(new OnAdStatusListener() {
            public void onDisplaying() { said.add("displaying"); }
            public void onFetch() { }
            public void onFailed(Throwable e) { said.add("failed"); }
            public void onFinished() { said.add("finished"); }
            public void onClosed() { said.add("closed"); }
            public void onTerminated() { said.add("terminated"); }
            public void onSkipped() { said.add("skipped"); }
        });
        if (picture == null) {
            ad.show();
            tv.settle(500);
            return said.toString();
        }
        // When a model is supplied, show() is never called, so the status reset and the key
        // listener registration are done by hand.
        ad.adStatus.initializeStatus();
        ListenerRegistry.getInstance().keyListeners.add(ad.keyListener);
        AdModel model = new AdModel();
        model.res = new ResourceItem();
        // The VIDEO case sends a PNG as type 2, so the player is handed a picture as a video and
        // fails.
        model.res.type = end.equals("VIDEO") ? 2 : 1;
        model.res.content = StandIn.server() + "/files/pic/" + picture;
        // The short total duration lets the plain picture case reach finished within the 2.5 s
        // settle below.
        model.totalDuration = 2;
        new FetchCallback(ad.loader).onSuccess(model);
        // Polls up to 50 times at 100 ms each (5 s of looper time) until the presenter holds a
        // view, and stops early if the holder is gone, as after a failed load.
        for (int i = 0; i < 50 && ad.currentHolder != null && ad.currentHolder.presenter.viewRef == null; i++) {
            tv.settle(100);
        }
        View view = ad.currentHolder == null || ad.currentHolder.presenter.viewRef == null ? null
                : (View) ad.currentHolder.presenter.viewRef.get();
        // Visibility is checked here, before BACK, and again after the settle, so the result shows
        // both that the ad appeared and that it left.
        boolean shown = view != null && view.isShown();
        if (end.equals("BACK")) {
            long t = SystemClock.uptimeMillis();
            KkAdManager.getInstance().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        }
        tv.settle(2500);
        // Example: a picture that loads and runs out gives "shown [displaying, finished]"; an ad
        // still visible after 2.5 s would add " still shown" and fail the assertEquals.
        return (shown ? "shown " : "") + said + (view != null && view.isShown() ? " still shown" : "");
    }

    @Test public void everyEndOfTheAdIsReportedAndTheAdLeavesTheScreen() throws Exception {
        Device tv = Device.open("player");
        assertEquals("shown [displaying, finished]", run(tv, "splash.png", ""));
        assertEquals("shown [displaying, skipped]", run(tv, "splash.png", "BACK"));
        // A missing file never yields a view, so the result has no "shown" and only failed is
        // reported.
        assertEquals("[failed]", run(tv, "no-such.png", ""));
        // a picture handed as a video; the player refuses calls out of order as a device's does
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        assertEquals("[failed]", run(tv, "splash.png", "VIDEO"));
        // With no model, show() has to fetch an ad itself, and since no ad arrives from a server,
        // that ends in failed.
        assertEquals("[failed]", run(tv, null, ""));
    }
}
