/*
 * Wraps a VideoPlayer with shared playback controls and system volume and screen brightness
 * adjustment, leaving only setDataSource to subclasses. The constructor reads decode and scale
 * preferences and builds the player once. Most playback calls forward to it and return 0, null or
 * false when it is null. The paused flag is set by pause and cleared by start and stopPlayback,
 * while resume reloads liveUrl through setDataSource instead of restarting the existing stream.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvodex.player.VideoPlayer;
import com.qy.kktv.home.ChannelPrefs;

abstract class BasePlayer {
    protected Context context;

    private AudioManager audioManager;
    /**
     * Stays 0 until adjustBrightNess stores a value, so getBrightnessPercent reports 0 before any
     * adjustment.
     */
    private int brightnessLevel = 0;

    protected VideoPlayer player;

    public BasePlayer(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int decodeType = ChannelPrefs.getInstance().getInt("USER_DECODE_mk", 1);
        int scaleType = ChannelPrefs.getInstance().getInt("USER_SCALE_mk", 0);
        // The preference defaults are 1 for decode and 0 for scale when nothing has been saved.
        player = new VideoPlayer(context, decodeType, scaleType, false);
    }

    protected String liveUrl;
    public String getLiveUrl(){
        return liveUrl;
    }

    private void adjustBrightNess(Activity activity, int brightNess) {
        // From API 23 on, writing system settings needs a user grant; without it the call only
        // opens the grant screen and returns, leaving brightness unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity.getApplicationContext())){
            try{
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }catch (Exception e){
                // A failure to open the settings screen is logged and the method still returns
                // without adjusting.
                Log.w("kbc", "", e);
            }
            return;
        }
        int oldBrightNess = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
        // The argument is a delta added to the current system brightness and clamped to 0..255,
        // e.g. 200 + 80 = 280 becomes 255, and 10 - 30 = -20 becomes 0.
        brightNess = oldBrightNess + brightNess;
        if (brightNess <= 0) brightNess = 0;
        else if (brightNess >= 255) brightNess = 255;

        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightNess);

        // Re-reads the setting so the cached level matches what the system stored.
        brightnessLevel = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The range check skips the window update when the read falls back to -1.
        if (brightnessLevel >= 0 && brightnessLevel <= 255) {
            // Window brightness is a fraction of 0..1, e.g. a level of 128 gives 128 / 255 ≈
            // 0.502.
            params.screenBrightness = Float.valueOf(brightnessLevel / 255f);
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Only the volume up and down key codes change anything; FLAG_SHOW_UI shows the system volume
     * panel.
     */
    private void adjustVolume(int keyCode){
        try{
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        }catch (Exception e){
            // fall back to injecting the key event through a local adb connection
            new AdbKeyEventTask().execute(keyCode);
        }
    }

    public void brightness(Activity activity, int val) {
        adjustBrightNess(activity, val);
    }

    public int getBrightnessPercent() {
        // Integer division truncates, e.g. 128 * 100 / 255 = 50.
        return brightnessLevel * 100 / 255;
    }

    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public View getView() {
       if (player != null){
           return player.getView();
       }else {
           return null;
       }
    }

    public int getVolumePercent() {
        // Integer percentage of the music stream, e.g. 7 of 15 gives 700 / 15 = 46.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private boolean paused = false;

    public boolean isPaused(){
        return paused;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void pause() {
        if (player != null) {
            player.pause();
            paused = true;
        }
    }

    /**
     * Does not itself clear the paused flag; only start or stopPlayback does.
     */
    public void resume(){
        setDataSource(liveUrl);
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public abstract void setDataSource(String url);

    public void start() {
        if (player != null) {
            player.start();
            paused = false;
        }
    }

    public void stopPlayback() {
        // The flag is cleared first so it resets even if stopping the player throws; any Throwable
        // from the stop is swallowed.
        paused = false;
        if (player != null) {
            try {
                player.stopPlayback();
            } catch (Throwable e) {
            }
        }
    }

    public void volumeDown() {
        adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    public void volumeUp() {
        adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
    }

    /**
     * Runs the shell commands on a background thread rather than the main thread.
     */
    private class AdbKeyEventTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... args) {
            int keyCode = args[0];
            String connect = "adb connect 127.0.0.1";
            String command = "adb -s 127.0.0.1:5555 shell input keyevent " + keyCode;
            return TextUtils.isEmpty(ShellUtils.execCommand(new String[] {connect, command}, false).output);
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }
    }
}
