/*
 * Background service that books, cancels, replaces and fires programme reminders, chosen by the
 * action of each start intent. A booking lives in three places that updateAppointmentStatus keeps
 * in step: the in-memory AppointManager index, the programme database and the booked flag on the
 * matching EPG item. Booking sets an AlarmManager alarm for the programme start, and its
 * PendingIntent restarts this service with the show-tips action. That path clears the booking and
 * broadcasts a request to show the reminder. Each operation runs in a SafeAsyncTask and reports
 * its result by broadcast.
 */
package com.qy.kktv.home.yh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.update.SafeAsyncTask;
import com.qy.kktv.home.utils.ParcelUtils;
import com.qy.kktv.home.utils.ChannelManager;

import unnamed.EpgManager2;
import unnamed.ProgramDatabase;
import unnamed.LivePresenter;

public class YhService extends BaseService {
    /**
     * Does nothing for null content; the alarm cancel and all bookkeeping happen in
     * CancelAppointTask.
     */
    private void cancelAppointment(YhContent content) {
        if (content != null) {
            CancelAppointTask task = new CancelAppointTask();
            task.execute(content);
        }
    }

    /**
     * The request code is built from the channel id and start time, since PendingIntent matching
     * ignores extras: each booking keeps its own alarm, and cancel finds the one set for the same
     * programme. Returns null if the channel is unknown.
     */
    private PendingIntent getAppointmentIntent(YhContent content) {
        if (content == null) {
            return null;
        }
        DataChannel dataChannel = ChannelManager.getInstance().getDataChannelById(content.getChannelId());
        if (dataChannel == null) {
            return null;
        } else {
            Intent intent = new Intent(getApplicationContext(), YhService.class);
            intent.setAction("action_show_appointment_tips");
            intent.putExtra("param_program", ParcelUtils.toByteArray(content));
            intent.putExtra("param_channel_name", dataChannel.getChannelName());
            return PendingIntent.getService(getApplicationContext(),
                    (content.getChannelId() + "@" + content.getStartTime()).hashCode(),
                    intent, PendingIntent.FLAG_ONE_SHOT);
        }
    }

    private void replaceAppointment(YhContent newProgram, YhContent oldProgram) {
        if (newProgram == null || oldProgram == null) {
            return;
        }
        // The task removes the old booking before adding the new one, and only moves the alarm if
        // both steps succeed.
        ReplaceAppointTask task = new ReplaceAppointTask();
        task.execute(newProgram, oldProgram);
    }

    private void showAttention(String channelName, YhContent content) {
        //获取当前播放的频道对象
        DataChannel playingChannel = LivePresenter.getCurrentPlayChannel();
        if (content == null) return;
        // Compared by channel name; with an empty name or nothing playing, the reminder is always
        // broadcast.
        if (!TextUtils.isEmpty(channelName) && playingChannel != null) {
            if (channelName.equals(playingChannel.getChannelName())) {
                return;
            }
        }
        Intent intent = new Intent("com.belvodex.base.action.show_yh");
        intent.putExtra("channelName", channelName);
        // The content travels as bytes, the same form the alarm intent uses.
        intent.putExtra("param_program", ParcelUtils.toByteArray(content));
        sendBroadcast(intent);
    }

    private void startAppointment(YhContent content) {
        if (content != null) {
            StartAppointTask task = new StartAppointTask();
            task.execute(content);
        }
    }

    /**
     * Returns false and changes nothing when the content is null or its channel is unknown;
     * otherwise it updates the memory index, the database and the EPG flag, then returns true.
     */
    private boolean updateAppointmentStatus(YhContent content, boolean isAppointment) {
        if (content == null) {
            return false;
        }

        // The channel lookup supplies the EPG id; the EPG program for that id and the start time's
        // date holds the cached item whose flag is set below.
        DataChannel dataChannel = ChannelManager.getInstance().getDataChannelById(content.getChannelId());
        if (dataChannel == null) {
            return false;
        }
        //更新预约状态
        Program targetProgram = EpgManager2.getInstance().getProgram(dataChannel.getEpgId(),
                EpgManager2.formatProgramDate(content.getStartTime()));
        //存在则更新状态
        YhContent cachedContent = null;
        if (null != targetProgram) {
            cachedContent = targetProgram.getProgramContentByHashCode(content.hashCode());
        }
        if (isAppointment) {
            AppointManager.getInstance(getBaseContext()).addAppointProgramContent(content);
            ProgramDatabase.getInstance(getApplicationContext()).saveAppointProgram(content,
                    dataChannel.getChannelName());
        } else {
            AppointManager.getInstance(getBaseContext()).removeAppointProgramContent(content);
            ProgramDatabase.getInstance(getApplicationContext()).deleteAppointProgram(content);
        }
        // The cached flag is set last, after the memory index and the database are updated.
        if (null != cachedContent) {
            cachedContent.setAppointment(isAppointment);
        }
        return true;
    }


    /**
     * Looks the booking up in the database by start time, then returns the EPG cache's item with
     * the same hash code if one exists. Otherwise it returns the database copy, and it returns
     * null when the database has no booking at that time.
     */
    public YhContent getAppointProgramByTime(long millis) {
        YhContent content = ProgramDatabase.getInstance(getApplicationContext())
                .getAppointedProgramContent(millis);
        if (null == content) return null;

        Program program = EpgManager2.getInstance().getProgram(content.getChannelId());
        if (null == program) return content;

        YhContent yhContent = program.getProgramContentByHashCode(content.hashCode());
        return yhContent != null ? yhContent : content;
    }

    public IBinder onBind(Intent intent) {
        // Start-only service; any attempt to bind throws.
        throw new UnsupportedOperationException();
    }

    public void onCreate() {
        super.onCreate();
        new Handler();
    }

    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null) {
            if ("action_start_appoint".equals(intent.getAction())) {
                //开始预约
                startAppointment((YhContent) intent.getParcelableExtra("param_program"));
            } else if ("action_cancel_appoint".equals(intent.getAction())) {
                //取消预约
                cancelAppointment((YhContent) intent.getParcelableExtra("param_program"));
            } else if ("action_show_appointment_tips".equals(intent.getAction())) {
                //显示预约提示框
                YhContent content = null;
                // Alarm extras carry bytes rather than a Parcelable, so they are decoded with the
                // YhContent creator; content stays null when the extra is missing.
                byte[] programBytes = intent.getByteArrayExtra("param_program");
                if (programBytes != null) {
                    content = ParcelUtils.toParcelable(programBytes, YhContent.CREATOR);
                }
                String channelName = intent.getStringExtra("param_channel_name");
                // Without a channel name nothing happens, and the booking stays recorded.
                if (!TextUtils.isEmpty(channelName)) {
                    ShowAttentionTask task = new ShowAttentionTask(channelName, content);
                    task.execute();
                }
            } else if ("action_replace_appoint".equals(intent.getAction())) {
                //替换预约
                replaceAppointment((YhContent) intent.getParcelableExtra("param_program"),
                        (YhContent) intent.getParcelableExtra("param_replaced_program"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class FinishAppointTask extends SafeAsyncTask<YhContent, Void, Void> {
        @Override
        protected Void runInBackground(YhContent... params) {
            // Runs when a reminder fires: it removes the booking from all three stores, then
            // broadcasts the finish action with the content.
            updateAppointmentStatus(params[0], false);
            Intent finishIntent = new Intent();
            finishIntent.setAction("broadcast_finish_appoint");
            finishIntent.putExtra("param_program", params[0]);
            sendBroadcast(finishIntent);
            return null;
        }
    }


    private class CancelAppointTask extends SafeAsyncTask<YhContent, Void, Void> {

        @Override
        protected Void runInBackground(YhContent... params) {
            // The alarm is cancelled before the status update; cancel matches the alarm by the
            // request code built from channel id and start time.
            PendingIntent appointIntent = getAppointmentIntent(params[0]);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(appointIntent);
            boolean isSuccess = updateAppointmentStatus(params[0], false);
            // An unknown channel yields a failure broadcast that carries no content.
            if (!isSuccess) {
                Intent intent = new Intent();
                intent.setAction("broadcast_cancel_appoint_failed");
                sendBroadcast(intent);
                return null;
            }
            Intent intent = new Intent();
            intent.setAction("broadcast_cancel_success");
            intent.putExtra("param_program", params[0]);
            sendBroadcast(intent);
            return null;
        }
    }


    public class ReplaceAppointTask extends SafeAsyncTask<YhContent, Void, Void> {

        @Override
        protected Void runInBackground(YhContent... params) throws Exception {
            YhContent newProgram = params[0];
            YhContent oldProgram = params[1];
            // && short-circuits: if the old booking cannot be removed, the new one is never added.
            if (updateAppointmentStatus(oldProgram, false) && updateAppointmentStatus(newProgram, true)) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                PendingIntent oldIntent = getAppointmentIntent(oldProgram);
                alarmManager.cancel(oldIntent);
                PendingIntent newIntent = getAppointmentIntent(newProgram);
                // The new alarm's request code comes from the new programme's channel id and start
                // time, so it does not collide with the cancelled one.
                alarmManager.set(AlarmManager.RTC, newProgram.getStartTime(), newIntent);
                Intent intent = new Intent();
                intent.setAction("broadcast_replace_success");
                intent.putExtra("param_program", newProgram);
                intent.putExtra("param_replaced_program", oldProgram);
                sendBroadcast(intent);
            } else {
                Intent replaceFailedIntent = new Intent();
                replaceFailedIntent.setAction("broadcast_replace_appoint_failed");
                sendBroadcast(replaceFailedIntent);
            }
            return null;
        }
    }

    public class ShowAttentionTask extends SafeAsyncTask<Void, Void, Void> {
        private String channelName;
        private YhContent content;

        public ShowAttentionTask(String channelName, YhContent content) {
            this.channelName = channelName;
            this.content = content;
        }

        @Override
        protected Void runInBackground(Void... params) {
            // FinishAppointTask clears the booking, then the reminder broadcast goes out.
            FinishAppointTask finishTask = new FinishAppointTask();
            finishTask.execute(content);
            showAttention(channelName, content);
            return null;
        }
    }

    public class StartAppointTask extends SafeAsyncTask<YhContent, Void, Void> {

        @Override
        protected Void runInBackground(YhContent... params) {
            // A null booking still gets the timeout failure broadcast, with a null extra.
            if (params[0] == null) {
                Intent appointFailedIntent = new Intent();
                appointFailedIntent.setAction("broadcast_timeout_appoint_failed");
                appointFailedIntent.putExtra("param_program", params[0]);
                sendBroadcast(appointFailedIntent);
                return null;
            }
            long startPlayTime = params[0].getStartTime();
            // Start times already in the past are rejected; a programme that began a minute ago,
            // for example, is reported as a timeout.
            if (startPlayTime < System.currentTimeMillis()) {
                Intent appointFailedIntent = new Intent();
                appointFailedIntent.setAction("broadcast_timeout_appoint_failed");
                appointFailedIntent.putExtra("param_program", params[0]);
                sendBroadcast(appointFailedIntent);
                return null;
            }

            boolean isSuccess = updateAppointmentStatus(params[0], true);

            if (!isSuccess) {
                Intent appointFailedIntent = new Intent();
                appointFailedIntent.setAction("broadcast_appoint_failed");
                sendBroadcast(appointFailedIntent);
                return null;
            }

            PendingIntent appointIntent = getAppointmentIntent(params[0]);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The alarm fires at the programme's wall-clock start time and delivers the show-tips
            // intent built by getAppointmentIntent to onStartCommand.
            alarmManager.set(AlarmManager.RTC, startPlayTime, appointIntent);
            Intent appointSuccessIntent = new Intent();
            appointSuccessIntent.setAction("broadcast_appoint_success");
            appointSuccessIntent.putExtra("param_program", params[0]);
            sendBroadcast(appointSuccessIntent);
            return null;
        }
    }
}
