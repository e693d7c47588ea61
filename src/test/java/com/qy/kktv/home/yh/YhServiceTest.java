/*
 * Drives YhService with start intents carrying booking actions and reads its answers as broadcast
 * intents, while the shadow AlarmManager shows the alarms it holds and ProgramDatabase the stored
 * rows. A player device is opened before each test, and the broadcast log is cleared before every
 * send, so each answer list holds only that action's replies. Tests cancel or delete the future
 * bookings they create before finishing.
 */
package com.qy.kktv.home.yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.qy.kktv.Device;
import com.qy.kktv.StandIn;
import com.qy.kktv.home.d.YhContent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProgramDatabase;

/** The booking rules of YhService: the past refused, cancel, one alarm per booking, start-up clean-up. */
@RunWith(RobolectricTestRunner.class)
public class YhServiceTest {
    private Device tv;
    private Application app;
    /**
     * Shadow of the app's AlarmManager, listing the alarms still scheduled.
     */
    private ShadowAlarmManager alarms;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void open() throws Exception {
        tv = Device.open("player");
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf(app).clearBroadcastIntents();
    }

    /** A programme of a channel (epgId) starting at start, an hour long. */
    private static YhContent programme(String channel, long start) {
        // Builds the content through its CREATOR, writing fields in the order it reads them:
        // channel, title, play time, start, end, then a zero byte.
        Parcel p = Parcel.obtain();
        p.writeString(channel);
        p.writeString("节目" + start);
        p.writeString("20:00");
        p.writeLong(start);
        p.writeLong(start + 3600000L);
        p.writeByte((byte) 0);
        // Rewinds to the start, otherwise the CREATOR would read past the written data.
        p.setDataPosition(0);
        YhContent c = YhContent.CREATOR.createFromParcel(p);
        p.recycle();
        return c;
    }

    /** Sends the action to YhService and returns the broadcast actions it answered with. */
    private List<String> send(String action, YhContent c) throws Exception {
        shadowOf(app).clearBroadcastIntents();
        app.startService(new Intent(app, YhService.class).setAction(action).putExtra("param_program", c));
        // One second lets the service handle the intent and send its broadcasts before they are
        // collected.
        tv.settle(1000);
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    @Test
    public void bookingInThePastIsRefusedAndPassedBookingsAreDroppedAtStart() throws Exception {
        long past = System.currentTimeMillis() - 60000L;
        List<String> answers = send("action_start_appoint", programme("cctv2", past));
        assertTrue(answers.toString(), answers.contains("broadcast_timeout_appoint_failed"));
        // A refused booking schedules no alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ProgramDatabase db = ProgramDatabase.getInstance(app);
        long future = System.currentTimeMillis() + 7200000L;
        db.saveAppointProgram(programme("cctv2", past), "CCTV-2");
        db.saveAppointProgram(programme("cctv2", future), "CCTV-2");
        // Only the past row goes; the future one stays, as the two lookups by start time confirm.
        db.deleteOverTimeAppointProgram();
        assertNull(db.getAppointedProgramContent(past));
        assertNotNull(db.getAppointedProgramContent(future));
        // Removes the future row so it does not linger into later tests.
        db.deleteAppointProgram(programme("cctv2", future));
    }

    @Test
    public void cancelledBookingLosesItsAlarmAndRow() throws Exception {
        long start = System.currentTimeMillis() + 3600000L;
        YhContent c = programme("cctv5", start);
        assertTrue(send("action_start_appoint", c).contains("broadcast_appoint_success"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(ProgramDatabase.getInstance(app).getAppointedProgramContent(start));

        assertTrue(send("action_cancel_appoint", c).contains("broadcast_cancel_success"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(ProgramDatabase.getInstance(app).getAppointedProgramContent(start));
    }

    @Test
    public void twoBookingsKeepTheirOwnAlarms() throws Exception {
        long start = System.currentTimeMillis() + 3600000L;
        YhContent first = programme("cctv13", start);
        // Same channel, half an hour later: the bookings differ only in start time and must still
        // get separate alarms.
        YhContent second = programme("cctv13", start + 1800000L);
        send("action_start_appoint", first);
        send("action_start_appoint", second);
        assertEquals(2, alarms.getScheduledAlarms().size());

        send("action_cancel_appoint", first);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm fires at the second booking's start, so the cancel removed the first
        // alarm and not the other.
        assertEquals(start + 1800000L, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        send("action_cancel_appoint", second);
    }
}
