package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.server.StandInServer;

/** J1 (start from the launcher) and J2 (watch a live channel), run from their start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static String server;

    @BeforeClass
    public static void server() throws Exception {
        server = StandIn.server();
    }

    private static boolean activationAsked() {
        // Scans the whole log, including earlier tests' requests, so a true result alone does not
        // prove this test sent one.
        for (String r : StandInServer.current().requests()) {
            if (r.contains("/user/activateUser")) return true;
        }
        return false;
    }

    @Test
    public void launcherShowsKeypadAndLicenceRefusesCode() throws Exception {
        Device tv = Device.open("launcher");
        assertTrue(tv.texts().containsAll(java.util.Arrays.asList("0", "9", "清空", "删除", "激活")));
        // Too short: not sent, the keypad asks for 8 digits.
        boolean askedBefore = activationAsked();
        tv.press("1 2 3 DOWN DOWN DOWN DOWN OK");
        assertEquals("请输入8位验证码", ShadowToast.getTextOfLatestToast());
        // Comparing with the earlier value rather than with false keeps this check valid when
        // another test already sent an activation.
        assertEquals(askedBefore, activationAsked());
        // 8 digits: sent and refused by the licence stand-in.
        tv.press("4 5 6 7 8 OK");
        assertTrue(activationAsked());
        assertEquals("激活码错误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerPlaysTheStartChannelFromStreamsV3() throws Exception {
        Device tv = Device.open("player", 0);
        boolean named = false, clock = false;
        // Polls up to 40 times at 200 ms, about 8 s, stopping early once both the channel name and
        // an HH:MM clock have appeared.
        for (int i = 0; i < 40 && !(named && clock); i++) {
            tv.settle(200);
            List<String> texts = tv.texts();
            named |= texts.contains("CCTV-1 综合");
            for (String t : texts) clock |= t.matches("\\d\\d:\\d\\d");
        }
        String first;
        try (InputStream in = new URL(server + "/api/streams_v3?channelId=1001").openStream()) {
            first = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("data").get(0).getAsJsonObject().get("url").getAsString();
        }
        assertEquals(first, Device.playing());
        assertTrue(named);
        assertTrue(clock);
    }

    @Test
    public void channelListFallsBackToTheBackupListAndWithoutItShowsTheLoadError() throws Exception {
        try {
            // Both lists down and nothing cached: the load error (the network popup), nothing plays.
            System.setProperty("standin.down", "/api/getChannelZipUrl,/api/bakChannel");
            Device tv = Device.open("player", 4000);
            assertTrue(tv.screen(), tv.texts().contains("网络连接失败，请检查网络设置后重试"));
            assertEquals(null, Device.playing());
            // Only the address call down: the backup list is read and its first channel plays.
            System.setProperty("standin.down", "/api/getChannelZipUrl");
            tv = PlayJobsTest.open("player"); // today's ads already seen
            tv.settle(1000);
            assertTrue(tv.screen(), Device.playing().endsWith("/media/cctv1-hd.ts"));
            assertTrue(StandInServer.current().requests().stream().anyMatch(r -> r.contains("/api/bakChannel")));
        } finally {
            // Cleared even when an assertion fails, so later tests in the same JVM see every path
            // up.
            System.clearProperty("standin.down");
        }
    }

    @Test
    public void slowStreamShowsLoadingWithChannelNameThenSpeed() throws Exception {
        // The stand-in answers lunbo1-hd.ts (first stream of 4001, epgId lunbo1) only after 3 s.
        Device tv = Device.open("voice:lunbo1", 0);
        android.view.View loading = tv.activity().findViewById(R.id.loading_view);
        android.widget.TextView title = tv.activity().findViewById(R.id.loading_text);
        android.widget.TextView speed = tv.activity().findViewById(R.id.loading_speed);
        boolean seen = false;
        for (int i = 0; i < 40 && !seen; i++) {
            tv.settle(200);
            // All three must hold in the same pass: loading view shown, its title set to the
            // channel name, and the speed line visible.
            seen = loading.isShown() && "经典电影轮播".equals(title.getText().toString()) && speed.isShown();
        }
        assertTrue(seen);
        // The load times out (3 s) and the next stream plays; the speed monitor has ticked by then.
        tv.settle(2000);
        assertTrue(Device.playing().endsWith("/media/lunbo1-sd.ts"));
        // A number followed by KB/s or MB/s, such as 12.5KB/s, shows the monitor printed a
        // measured rate.
        assertTrue(speed.getText().toString().matches("[0-9.]+[KM]B/s"));
    }
}
