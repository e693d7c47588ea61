/*
 * Tests the settings menu, own channels added by LAN upload or share code, clearing and reset,
 * updates, and the notice and exit dialog, all through key paths from the player. Many key paths
 * count settings rows, so adding, removing or reordering a row means recounting the DOWNs in these
 * strings; their trailing comments name the row each path ends on. The server address kept from
 * the class setup is used to build the media URLs inside uploaded lists.
 */
package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.utils.AppContext;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.utils.DateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** J19 to J24: settings, own channels (upload, share code, clear), reset, update, config. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * The server address, used both to write uploaded channel URLs and to compare the playing URL
     * against.
     */
    private static String server;

    @BeforeClass
    public static void server() throws Exception {
        server = StandIn.server();
    }

    /** The player; the start-up update dialog is kept off by marking it shown today. */
    private static Device player() throws Exception {
        Device tv = start(true);
        tv.settle(2000); // the start-up update check (which closes open menus) is over
        return tv;
    }

    private static Device start(boolean updateShownToday) throws Exception {
        // Passing true keeps the start-up update dialog away. Passing false lets it open as on the
        // first start of the day.
        ChannelPrefs.getInstance().putValue(DateUtils.getTodayDateStr(), updateShownToday);
        return Device.open("player");
    }

    private static LiveMainActivity live(Device tv) {
        return (LiveMainActivity) tv.activity();
    }

    private static DataChannel own(String name) {
        List<DataChannel> list = ChannelManager.getInstance().getmUserChannelList();
        // It returns the first own channel with that name, or null, so a skipped line can be
        // checked by name.
        for (DataChannel c : list) if (name.equals(c.getChannelName())) return c;
        return null;
    }

    private static boolean shown(Device tv, String tag) {
        Fragment f = live(tv).getSupportFragmentManager().findFragmentByTag(tag);
        // Only a DialogFragment whose dialog exists and is showing counts. The instanceof check
        // makes any other fragment under the tag false.
        return f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing();
    }

    @Test
    public void j19_longOkAndMenuOpenSettingsWhoseRowsAct() throws Exception {
        Device tv = player();
        // A long OK must open settings and not the channel menu.
        tv.press("LONG_OK");
        assertTrue(tv.screen(), live(tv).isShowSettingMenu());
        assertFalse(live(tv).isShowingChannelMenu());
        // BACK closes settings and MENU opens them again.
        tv.press("BACK MENU");
        assertTrue(tv.screen(), live(tv).isShowSettingMenu());
        // Reading the value first lets the test flip it whichever way it starts.
        boolean reverse = ChannelPrefs.getInstance().getSwitchReverse();
        // From true, DOWN OK picks the second choice; from false, OK picks the first. Either way
        // the stored value must change.
        tv.press("DOWN DOWN DOWN DOWN RIGHT " + (reverse ? "DOWN OK" : "OK")); // 反转上下键: 是 / 否
        assertNotEquals(tv.screen(), reverse, ChannelPrefs.getInstance().getSwitchReverse());
    }

    @Test
    public void j20_listUploadedOverTheLanBecomesOwnChannelsThatPlay() throws Exception {
        Device tv = player();
        tv.press("MENU DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN OK"); // WIFI传源
        // The upload panel shows an http address, and its port is taken from the visible texts.
        Matcher port = Pattern.compile("http://[\\d.]+:(\\d+)").matcher(String.join(" ", tv.texts()));
        assertTrue(tv.screen(), port.find());
        // The list has three lines: two name,URL channels and one line with no comma that must be
        // skipped.
        String list = "上传一," + server + "/media/cctv2-sd.ts\n不是频道的一行\n上传二," + server + "/media/cctv5-sd.ts\n";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "list.txt", RequestBody.create(MediaType.parse("text/plain"), list.getBytes("UTF-8")))
                .build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + port.group(1) + "/").post(body).build()).execute()) {
            // The reply must match exactly, including its trailing CRLF.
            assertEquals("自建成功!\r\n", r.body().string());
        }
        tv.settle(500);
        assertEquals("成功添加自建频道", ShadowToast.getTextOfLatestToast());
        assertNotNull(own("上传一"));
        assertEquals(null, own("不是频道的一行")); // the bad line is skipped, the rest is kept
        // The second uploaded channel is played through the presenter, and its exact URL is
        // expected.
        live(tv).getLivePresenter().playChannel(own("上传二"));
        tv.settle(1000);
        assertEquals(server + "/media/cctv5-sd.ts", Device.playing());
    }

    @Test
    public void j21_shareCodeOnTheKeypadAddsItsChannelsAndAWrongCodeSaysSo() throws Exception {
        Device tv = player();
        String keypad = "OK LEFT DOWN DOWN DOWN DOWN DOWN DOWN DOWN RIGHT"; // 共享频道, focus on 1
        // Seven presses on the 1 key give the unknown code 1111111, answered by the not-found
        // toast.
        tv.press(keypad + " OK OK OK OK OK OK OK"); // 1111111
        assertEquals("查询不到该自建码", ShadowToast.getTextOfLatestToast());
        tv.press("BACK BACK " + keypad); // the pad is empty again on coming back
        tv.press("2 0 2 4 6"); // the remote's digits, then 1 and 8 on the pad: [1 2 3 4] [5 6 7 8] [9 0 del 确定]
        // The five digits must appear in order among the texts.
        assertTrue(tv.screen(), java.util.Collections.indexOfSubList(tv.texts(), java.util.Arrays.asList("2", "0", "2", "4", "6")) >= 0);
        // OK adds 1, then DOWN and three RIGHTs move from 1 to 8 and OK adds it, giving 2024618.
        tv.press("OK DOWN RIGHT RIGHT RIGHT OK");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        tv.press("OK LEFT DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN"); // 自建频道
        assertTrue(tv.screen(), tv.texts().containsAll(java.util.Arrays.asList("分享频道A", "分享频道B")));
    }

    @Test
    public void j22_clearOwnChannelsThenResetApp() throws Exception {
        Device tv = player();
        // Adding the shared code's channels directly leaves something for the clear row to remove.
        AppContext.getInstance().getShare("2024618");
        tv.settle(500);
        tv.press("MENU DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN OK RIGHT OK"); // 清空自建
        assertTrue(tv.screen(), ChannelManager.getInstance().getmUserChannelList().isEmpty());
        assertTrue(ChannelPrefs.getInstance().getSelfBuildCollect().getData().isEmpty());
        // This sets a non-default start setting that the reset must return to 0.
        ChannelPrefs.getInstance().putInt("CHANNEL_START_SETTINGS", 1);
        tv.press("MENU DOWN OK RIGHT OK"); // 重置应用, the row after 清空自建
        assertEquals(tv.screen(), 0, ChannelPrefs.getInstance().getInt("CHANNEL_START_SETTINGS", 0));
    }

    @Test
    public void j23_updateFoundAtStartIsDownloadedAndInstalled() throws Exception {
        Device tv = start(false);
        // It waits up to 20 steps of 500 ms for the update dialog, which is tagged xxx.
        for (int i = 0; i < 20 && !shown(tv, "xxx"); i++) tv.settle(500);
        assertTrue(tv.screen(), shown(tv, "xxx"));
        tv.press("LEFT RIGHT OK"); // 立即更新
        for (int i = 0; i < 20 && tv.outside.isEmpty(); i++) tv.settle(500); // the download
        // Exactly one intent must leave the app: a view of the downloaded package for the
        // installer.
        assertEquals(tv.screen(), 1, tv.outside.size());
        Intent install = tv.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void j23_updateShownOnceADayButAlwaysFromTheRowAndForcedUpdateDialog() throws Exception {
        Device tv = player();
        live(tv).checkUpdate(); // a second check today
        tv.settle(1000);
        // A second check on the same day shows nothing.
        assertFalse(shown(tv, "xxx"));
        tv.press("MENU DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN OK"); // 检查更新
        assertTrue(tv.screen(), shown(tv, "xxx"));
        tv.press("BACK");
        // The forced-update dialog appears even though today's offer was already shown.
        live(tv).showForceUpdate("9.0.0", "");
        tv.settle(500);
        assertTrue(tv.screen(), shown(tv, "ForceUptDag"));
    }

    @Test
    public void j24_noticeScrollsForItsTimeAndExitShowsPicturesAndContact() throws Exception {
        Device tv = player();
        TextView notice = tv.activity().findViewById(R.id.notice_marquee_view);
        // The main looper is idled 4 s directly, so the notice's text arrives and starts
        // scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(notice.getText().toString().startsWith("欢迎使用本应用"));
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(Device.scrolling(notice));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // nt_show_time
        // After its show time the notice is hidden and has stopped scrolling.
        assertEquals(View.GONE, notice.getVisibility());
        assertFalse(Device.scrolling(notice));
        tv.press("MENU DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN OK"); // 退出程序
        // The contact line is searched for in the texts and in the full screen dump.
        assertTrue(tv.screen(), String.join(" ", tv.texts()).contains("客服QQ群：10086001")
                || tv.screen().contains("客服QQ群：10086001"));
        DialogFragment exit = (DialogFragment) live(tv).getSupportFragmentManager().findFragmentByTag("ExitDialog");
        View root = exit.getDialog().getWindow().getDecorView();
        // Both exit pictures, the QR code and the ad, must have loaded.
        assertNotNull(((ImageView) root.findViewById(R.id.qrcode_image)).getDrawable());
        assertNotNull(((ImageView) root.findViewById(R.id.ad_img)).getDrawable());
    }
}
