/*
 * Tests programme reminders, the radio view, the off-air notice and QR login, each starting from
 * PlayJobsTest.open. Tests run in name order, and before each one the QR helper held by the
 * LoginManager singleton is cleared so it is built for the current app. Channels are switched with
 * the same broadcast that voice control sends. Server behaviour such as ticket life is set through
 * system properties, cleared in finally blocks so later tests see the defaults.
 */
package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.AppConstants;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.fuabc.LoginManager;
import com.qy.kktv.home.utils.ParcelUtils;
import com.qy.kktv.home.utils.UserInfoStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

/**
 * J15 reminders, J16 radio, J17 offline notice, J18 QR login, each from the app's start. Run by name:
 * the app's presenter outlives a test, and J15's menu opens on the channel an earlier test left playing.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemindersRadioOfflineLoginTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** A process holds one app: the QR helper an earlier test's app built would store into that app's files. */
    @Before
    public void freshQrHelper() throws Exception {
        Field helper = LoginManager.class.getDeclaredField("wxHelper");
        helper.setAccessible(true);
        // The field is private, so reflection is needed, and null drops the helper left by an
        // earlier test.
        helper.set(LoginManager.getInstance(), null);
    }

    /** Tunes as voice control does (the app's channel-by-id broadcast). */
    private static void tune(Device tv, String epgId) throws Exception {
        // The channel is named by its guide id. One second of settling lets the switch finish
        // before the caller checks anything.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppConstants.ACTION_CHANNEL_BY_ID)
                .putExtra("channel_id", epgId));
        tv.settle(1000);
    }

    @Test
    public void j15_bookedProgrammeRemindsAndItsWatchButtonPlaysTheChannel() throws Exception {
        Device tv = PlayJobsTest.open("player");
        tv.settle(3000); // the start-up update check closes menus once it answers
        // On CCTV-1: open the channel menu, pick the next channel, its guide's dates, tomorrow, its first programme.
        tv.press("OK DOWN RIGHT DOWN RIGHT OK");
        // The booked label shows the programme was booked.
        assertTrue(tv.screen(), tv.texts().toString().contains("已预约"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // The reminder is the next alarm scheduled with AlarmManager, and its PendingIntent
        // carries the programme, parcelled to bytes, under param_program.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no alarm set", alarm);
        // Unparcelling that extra gives the booked programme, whose channel id is checked at the
        // end.
        YhContent booked = ParcelUtils.toParcelable(shadowOf(alarm.operation).getSavedIntent()
                .getByteArrayExtra("param_program"), YhContent.CREATOR);
        // Closing the guide and the menu first means the reminder appears over the bare player.
        tv.press("BACK BACK");
        // Sending the PendingIntent fires the reminder at once instead of waiting for the
        // programme's time.
        alarm.operation.send();
        tv.settle(1000);
        assertTrue(tv.texts().toString(), tv.texts().contains("立即观看"));
        tv.press("OK");
        // The booked channel id must sit between a slash and a dash in the URL, as in
        // /cctv1-hd.ts.
        assertTrue(Device.playing(), Device.playing().contains("/" + booked.getChannelId() + "-"));
    }

    @Test
    public void j16_radioChannelShowsRadioViewAndLeavingHidesIt() throws Exception {
        // The album turns and the notes move without end: frames come at the display's pace.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            // A voice: entry opens the player on the given channel id.
            Device tv = PlayJobsTest.open("voice:radiocnr1");
            View radio = tv.activity().findViewById(R.id.radio_container);
            tv.settle(2000); // the splash's fade, now frame by frame
            assertEquals(View.VISIBLE, radio.getVisibility());
            assertTrue(tv.texts().toString(), tv.texts().toString().contains("中国之声"));
            // A running animation on the album picture shows the radio view is live, not just
            // visible.
            assertNotNull(tv.activity().findViewById(R.id.iv_album).getAnimation());
            // Switching to a video channel must hide the radio view.
            tune(tv, "lunbo1");
            assertEquals(View.GONE, radio.getVisibility());
        } finally {
            // Unpausing in finally gives later tests in the same process their frames back.
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void j17_channelLeftBeforeItGoesOffAirLeavesTheNextPlaying() throws Exception {
        // The stand-in puts 2002 off air from 10 hours ahead.
        Device tv = PlayJobsTest.open("voice:zhejiang");
        tune(tv, "hunan");
        // 601 minutes on the simulated clock goes just past the 10 hours. The channel left behind
        // goes off air then, but the notice must not appear on the one now playing.
        tv.settle(601 * 60000L);
        assertEquals(View.GONE, tv.activity().findViewById(R.id.offline_container).getVisibility());
        assertTrue(String.valueOf(Device.playing()), String.valueOf(Device.playing()).contains("hunan"));
    }

    @Test
    public void j17_offAirChannelShowsTheNoticeAndOthersPlay() throws Exception {
        // The stand-in puts 2003 off air from 30 minutes ago to 90 minutes ahead.
        Device tv = PlayJobsTest.open("voice:dongfang");
        View offline = tv.activity().findViewById(R.id.offline_container);
        // Opening on a channel that is off air shows the notice at once, and its stream is not
        // played.
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertFalse(String.valueOf(Device.playing()), String.valueOf(Device.playing()).contains("dongfang"));
        tune(tv, "hunan");
        // Tuning away hides the notice, and the other channel plays.
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(String.valueOf(Device.playing()), String.valueOf(Device.playing()).contains("hunan"));
    }

    /** Waits for the QR panel to store a ticket other than {@code old}. */
    private static String ticket(Device tv, String old) throws Exception {
        String ticket = old;
        // It waits up to 20 steps of 500 ms, 10 s simulated, until the ticket in kk_login_user
        // differs from old. An old of null accepts any ticket.
        for (int i = 0; i < 20 && (ticket == null || ticket.equals(old)); i++) {
            tv.settle(500);
            ticket = RuntimeEnvironment.getApplication().getSharedPreferences("kk_login_user", 0)
                    .getString("ticket_login", null);
        }
        assertNotEquals("no new ticket fetched", old, ticket);
        return ticket;
    }

    @Test
    public void j18_expiredTicketShowsTheFailedStateAndTuningBackFetchesANewOne() throws Exception {
        // A one-second ticket life makes the first ticket expire while the panel is still polling.
        System.setProperty("standin.qrSeconds", "1");
        try {
            Device tv = PlayJobsTest.open("voice:loginmovie");
            String first = ticket(tv, null);
            View qr = tv.activity().findViewById(R.id.imageWxQr);
            // It allows up to 30 s for the QR image to disappear once the expired answer comes
            // back.
            for (int i = 0; i < 30 && qr.getVisibility() == View.VISIBLE; i++) {
                tv.settle(1000); // the panel polls every 3 s
            }
            assertEquals(View.GONE, qr.getVisibility());
            assertTrue(tv.texts().toString(), tv.texts().contains("4005: ticket expired"));
            // The property is cleared before tuning back, so the next ticket gets the normal life.
            System.clearProperty("standin.qrSeconds");
            // Leaving the login channel and returning starts a new fetch, whose ticket must differ
            // from the first one.
            tune(tv, "lunbo1");
            tune(tv, "loginmovie");
            ticket(tv, first);
            assertEquals(View.VISIBLE, tv.activity().findViewById(R.id.imageWxQr).getVisibility());
        } finally {
            System.clearProperty("standin.qrSeconds");
        }
    }

    @Test
    public void j18_scannedTicketLogsInClosesTheQrPanelAndPlays() throws Exception {
        Device tv = PlayJobsTest.open("voice:loginmovie");
        View login = tv.activity().findViewById(R.id.login_container);
        assertEquals(View.VISIBLE, login.getVisibility());
        String ticket = ticket(tv, null);
        // The phone side: opening the QR's address confirms the ticket.
        HttpRequest.get(StandIn.server() + "/api/qrScan?ticket=" + ticket).body();
        // 16 s of simulated time covers several rounds of the panel's polling.
        tv.settle(16000);
        assertNotEquals(View.VISIBLE, login.getVisibility());
        // A stored user id shows the login took place.
        assertFalse(new UserInfoStore(RuntimeEnvironment.getApplication()).getUserId().isEmpty());
        assertTrue(String.valueOf(Device.playing()), String.valueOf(Device.playing()).contains("loginmovie"));
    }
}
