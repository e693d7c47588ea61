/*
 * Keeps one live Device at a time: open() ends the previous one, and start() turns the entry
 * string into an activity start, a broadcast or a service start. settle() is the pump every step
 * ends with. It moves the main looper's clock, gives background threads real time, fires due
 * alarms, starts queued services and activities, and hands SurfaceViews their surface. step()
 * wraps each action in a SecurityManager that turns System.exit into a recorded status. screen()
 * and texts() read the view trees, dialogs, popups and toasts; screen() also records which toast
 * and outside intents it has already reported.
 */
package com.qy.kktv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app on its host here (Robolectric), driven as a TV is: it opens an entry behind the start-up
 * checks, presses keys through the top window, lets the app's threads and main looper run between
 * steps, and tells what the screen shows. Used by the device runner and the job tests; the stand-in
 * server must be up first (StandIn.server()).
 *
 * entry: player (PlayerMainActivity), launcher (LoginActivity), voice:ID (PlayerMainActivity started
 * by voice with channel_id; or voice:channel_name=X&channel_num=N with the extras named), service:ACTION (VoiceChannelService with that action), boot
 * (BOOT_COMPLETED to BootReceiver). steps: UP DOWN LEFT RIGHT OK LONG_OK MENU BACK CH_UP CH_DOWN
 * 0-9, WAIT:ms, PNG:file, OPEN:entry (the next start of the app in the same process and data: the
 * earlier activity is ended, then the entry starts), SERVICE:ACTION (VoiceChannelService started while the app runs). A service
 * entry or step may name one String extra: service:ACTION:channel_id=cctv5. A System.exit of the app
 * ends the step where it is called, as the process would end, and the screen says "exited".
 */
public class Device {


    /**
     * Replaced whenever an activity of another class starts, so key presses and screen() follow
     * the newest one.
     */
    private Activity activity;
    private ActivityController<? extends Activity> controller;
    /**
     * The text of the last toast screen() reported, so each toast is shown once.
     */
    private String lastToast;
    /**
     * Set by the exit hook in step(); once set, it stays set for this Device.
     */
    private Integer exitStatus;
    /**
     * The most recent Device, so the next open() can end its activity first.
     */
    private static Device last;

    /** Opens an entry and lets the app start (3 s). */
    public static Device open(String entry) throws Exception {
        return open(entry, 3000);
    }

    /** Opens an entry and lets the app run for ms of its time. */
    public static Device open(String entry, long ms) throws Exception {
        // A TV is driven by keys, never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        if (last != null) last.close();
        Device device = last = new Device();
        device.start(entry);
        device.settle(ms);
        return device;
    }

    public Activity activity() {
        return activity;
    }

    /** Intents the app sent to other apps (installer, settings...), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Index into outside of the first intent that screen() has not printed yet.
     */
    private int outsideShown;
    /** The device's wall clock: the real time at the start, moved on as the main looper's clock moves. */
    private final long wallStart = System.currentTimeMillis(), uptimeStart = SystemClock.uptimeMillis();

    private void start(String entry) throws Exception {
        Intent intent = new Intent();
        if (entry.equals("launcher")) {
            intent.setClassName(RuntimeEnvironment.getApplication(), "com.qy.kktv.LoginActivity");
            startActivity(intent);
        } else if (entry.startsWith("voice:")) {
            intent.setClassName(RuntimeEnvironment.getApplication(), "com.qy.kktv.PlayerMainActivity");
            intent.putExtra("from_voice", true);
            // Example: "voice:channel_name=X&channel_num=5" adds the String X and the int 5, while
            // "voice:ABC" has no '=' and becomes channel_id ABC.
            for (String extra : entry.substring(6).split("&")) {
                String[] kv = extra.split("=", 2);
                if (kv.length == 1) intent.putExtra("channel_id", kv[0]);
                else if (kv[0].equals("channel_num")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                else intent.putExtra(kv[0], kv[1]);
            }
            startActivity(intent);
        } else if (entry.startsWith("service:")) {
            startService(entry.substring(8));
        } else if (entry.equals("boot")) {
            intent.setAction(Intent.ACTION_BOOT_COMPLETED);
            intent.setClassName(RuntimeEnvironment.getApplication(), "com.qy.kktv.home.receiver.BootReceiver");
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        } else {
            intent.setClassName(RuntimeEnvironment.getApplication(), "com.qy.kktv.PlayerMainActivity");
            startActivity(intent);
        }
    }

    /** Starts VoiceChannelService with ACTION[:key=value] as the voice assistant does. */
    private void startService(String command) throws Exception {
        // Splits at the first colon only, so the extra's value may itself contain colons.
        String[] parts = command.split(":", 2);
        Intent intent = new Intent(parts[0]);
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.qy.kktv.home.VoiceChannelService");
        if (parts.length > 1) {
            String[] extra = parts[1].split("=", 2);
            intent.putExtra(extra[0], extra[1]);
        }
        RuntimeEnvironment.getApplication().startService(intent);
        // Robolectric only records startService, so runServices creates and starts the service
        // here.
        runServices();
    }

    /** Ends the activity of an earlier device, as a new start of the TV finds the app not running. */
    private void close() {
        try {
            // Runs the rest of the lifecycle, and leaves an activity that is already destroyed
            // alone.
            if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        } catch (Throwable ignored) {
            // the earlier test's application is gone; its activity has nothing left to end
        }
    }

    /** The activity's controller, to take the app to the background and back as HOME would. */
    public ActivityController<? extends Activity> controller() {
        return controller;
    }

    /** The status the app passed to System.exit, or null while it runs. */
    public Integer exitStatus() {
        return exitStatus;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and makes the activity visible, so it is on screen
        // when this returns.
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
    }

    /** Starts the services and activities the app asked for since the last step. */
    private void runServices() throws Exception {
        Intent next;
        // Each recorded service gets a new instance and one onStartCommand with startId 1; all
        // services are started before any queued activity.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName c = next.getComponent();
            Class<?> type = Class.forName(c.getClassName());
            android.app.Service service = (android.app.Service) Robolectric.buildService(
                    (Class<? extends android.app.Service>) type, next).create().get();
            service.onStartCommand(next, 0, 1);
        }
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent has no component until it is resolved.
            if (next.getComponent() == null) {
                // Resolved as Android does, through the manifests; another app's is kept, not started here.
                android.content.pm.ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(next, 0);
                if (taker == null || !taker.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    outside.add(next);
                    continue;
                }
                next.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
            }
            // An intent for the same class as the current activity goes to onNewIntent instead of
            // creating a second instance; any other class replaces both activity and controller.
            if (activity != null && activity.getClass().getName().equals(next.getComponent().getClassName())) {
                controller.newIntent(next);
            } else {
                startActivity(next);
            }
        }
    }

    /** Runs the steps, each followed by 2 s of the app's time. */
    public Device press(String steps) throws Exception {
        // Steps are split on whitespace or commas, e.g. "DOWN, OK WAIT:500" gives DOWN, OK,
        // WAIT:500; an empty input gives one empty piece, which is skipped.
        for (String step : steps.trim().split("[\\s,]+")) {
            if (!step.isEmpty()) step(step);
        }
        return this;
    }

    public void step(String step) throws Exception {
        // The installed SecurityManager allows every permission, so only System.exit is stopped:
        // its status is recorded and a SecurityException unwinds the app's stack back to here.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            doStep(step);
        } catch (SecurityException e) {
            // SecurityExceptions the app throws on its own are rethrown, but once exitStatus is
            // set, any later one is swallowed as well.
            if (exitStatus == null) throw e;
        } finally {
            // Restored in finally, so the exit hook never outlives the step.
            System.setSecurityManager(before);
        }
        if (exitStatus != null) runServices(); // what the app started before it ended still goes out
    }

    private void doStep(String step) throws Exception {
        if (step.startsWith("SERVICE:")) {
            startService(step.substring(8));
            settle(2000);
            return;
        }
        if (step.startsWith("WAIT:")) {
            settle(Long.parseLong(step.substring(5)));
            return;
        }
        if (step.startsWith("OPEN:")) {
            close(); // the next start of the app finds the earlier one ended
            // Clearing activity keeps runServices from treating the new start as onNewIntent for
            // the ended activity.
            activity = null;
            start(step.substring(5));
            settle(3000);
            return;
        }
        if (step.startsWith("PNG:")) {
            png(step.substring(4));
            return;
        }
        int code = keyCode(step);
        long t = SystemClock.uptimeMillis();
        // The down and up events share downTime t, and the up event is stamped 700 ms later.
        press(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        if (step.equals("LONG_OK")) {
            // The key is held past the long-press timeout, so the focused view's long click runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Repeat count 1 with FLAG_LONG_PRESS is what KeyEvent.isLongPress checks, and that is
            // what triggers the long click.
            press(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, code, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        press(new KeyEvent(t, t + 700, KeyEvent.ACTION_UP, code, 0));
        settle(2000);
    }

    /**
     * Hands a key to the top window (a focusable popup, else a dialog, else the activity) as the device's
     * input pipeline does: the window first gives its first focusable view the focus, and a
     * direction key that no view takes moves the focus.
     */
    private void press(KeyEvent event) {
        // Precedence is a shown focusable popup, then the latest dialog if it is still showing,
        // then the activity; a non-focusable popup receives no keys.
        PopupWindow popup = shownPopup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root;
        boolean handled;
        if (popup != null && popup.isFocusable()) {
            root = popup.getContentView().getRootView();
            focusFirst(root);
            handled = root.dispatchKeyEvent(event);
        } else if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            focusFirst(root);
            handled = dialog.dispatchKeyEvent(event);
        } else {
            root = activity.getWindow().getDecorView();
            focusFirst(root);
            handled = activity.dispatchKeyEvent(event);
        }
        // Only an unhandled DOWN event of a direction key moves focus. Example: an unhandled
        // DPAD_DOWN gives focusSearch(FOCUS_DOWN) from the focused view, and focus moves to the
        // view found.
        int direction = direction(event.getKeyCode());
        if (!handled && direction != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            View focused = root.findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
    }

    private static void focusFirst(View root) {
        // Gives focus to the window's default-focus view, as a window that gains focus does, but
        // only when nothing holds focus yet.
        if (root.findFocus() == null) root.restoreDefaultFocus();
    }

    private static int direction(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            default: return 0;
        }
    }

    private static int keyCode(String key) {
        switch (key) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": case "LONG_OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "CH_UP": return KeyEvent.KEYCODE_CHANNEL_UP;
            case "CH_DOWN": return KeyEvent.KEYCODE_CHANNEL_DOWN;
            default:
                if (key.length() == 1 && Character.isDigit(key.charAt(0))) {
                    // KEYCODE_0 to KEYCODE_9 are consecutive, so "7" gives KEYCODE_0 + 7.
                    return KeyEvent.KEYCODE_0 + (key.charAt(0) - '0');
                }
                throw new IllegalArgumentException("unknown key " + key);
        }
    }

    /**
     * Lets the main looper's clock run for ms while the app's own threads work in real time; a long
     * wait (past 10 s) moves in a hundred steps.
     */
    public void settle(long ms) throws Exception {
        // Example: 500 ms gives 5 steps of 100 ms and 30000 ms gives 100 steps of 300 ms; a step
        // is never under 100 ms, so a 50 ms wait still runs one 100 ms step.
        long step = Math.max(100, ms / 100);
        for (long done = 0; done < ms; done += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            // The 50 ms of real sleep per step lets the app's background threads post their
            // results before the looper runs again.
            Thread.sleep(50);
            fireAlarms();
            runServices();
            if (activity != null) createSurfaces(activity.getWindow().getDecorView());
        }
        // A final idle runs whatever the last step posted for the current time, without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's part of alarms: each fires once its time comes on the device's clocks. */
    private void fireAlarms() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
        // Wall time moves exactly as far as the looper clock has since this Device was made, so
        // time spent in real sleeps is not counted.
        long wall = wallStart + SystemClock.uptimeMillis() - uptimeStart;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            boolean rtc = a.type == android.app.AlarmManager.RTC || a.type == android.app.AlarmManager.RTC_WAKEUP;
            // RTC alarms are compared with that wall time and all other alarm types with
            // elapsedRealtime.
            if (a.triggerAtTime <= (rtc ? wall : SystemClock.elapsedRealtime())) alarms.fireAlarm(a);
        }
    }

    /**
     * Weak keys let SurfaceViews of ended activities be collected; each value remembers which
     * callbacks have already had surfaceCreated.
     */
    private final java.util.Map<android.view.SurfaceView, java.util.Set<android.view.SurfaceHolder.Callback>> surfaces =
            new java.util.WeakHashMap<>();

    /** As the device's window system does: a SurfaceView shown in a window gets its surface (surfaceCreated once). */
    private void createSurfaces(View v) {
        // Hidden subtrees are skipped, so a SurfaceView gets its surface only once it and all its
        // parents are visible.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.view.SurfaceView && v.isAttachedToWindow()) {
            android.view.SurfaceView sv = (android.view.SurfaceView) v;
            java.util.Set<android.view.SurfaceHolder.Callback> told = surfaces.computeIfAbsent(sv, k -> new java.util.HashSet<>());
            // The callbacks are copied before the loop because a callback may add or remove
            // callbacks when it is told.
            for (android.view.SurfaceHolder.Callback c : new ArrayList<>(shadowOf(sv).getFakeSurfaceHolder().getCallbacks())) {
                if (told.add(c)) c.surfaceCreated(sv.getHolder());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) createSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /** What the screen shows: activity, visible texts, focus, fragments, dialogs, new toast, playing. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (activity != null) {
            out.append("activity: ").append(activity.getClass().getSimpleName())
                    .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            out.append("texts: ").append(texts).append('\n');
            List<String> moving = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), moving, Device::scrolling);
            if (!moving.isEmpty()) out.append("scrolling: ").append(moving).append('\n');
            View focus = activity.getWindow().getDecorView().findFocus();
            out.append("focus: ").append(describe(focus)).append('\n');
            if (activity instanceof FragmentActivity) {
                List<String> names = new ArrayList<>();
                for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    // Only added fragments are listed, and a hidden one is marked as such.
                    if (f.isAdded()) names.add(f.getClass().getSimpleName() + (f.isVisible() ? "" : " (hidden)"));
                }
                out.append("fragments: ").append(names).append('\n');
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            List<String> texts = new ArrayList<>();
            collectTexts(d.getWindow().getDecorView(), texts);
            out.append("dialog: ").append(d.getClass().getSimpleName()).append(' ').append(texts).append('\n');
        }
        PopupWindow popup = shownPopup();
        if (popup != null) {
            List<String> texts = new ArrayList<>();
            collectTexts(popup.getContentView(), texts);
            out.append("popup: ").append(texts).append('\n');
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // The same text twice in a row is reported once, even when the second is a new toast with
        // equal text.
        if (toast != null && !toast.equals(lastToast)) {
            out.append("toast: ").append(toast).append('\n');
            lastToast = toast;
        }
        // Advances outsideShown, so each outside intent appears in only one screen() result.
        for (; outsideShown < outside.size(); outsideShown++) {
            Intent i = outside.get(outsideShown);
            out.append("outside: ").append(i.getAction()).append(' ').append(i.getData()).append(' ').append(i.getType()).append('\n');
        }
        out.append("playing: ").append(playing()).append('\n');
        if (exitStatus != null) out.append("exited: ").append(exitStatus).append('\n');
        return out.toString();
    }

    /** The visible texts of the activity, its shown dialogs and its shown popup. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) collectTexts(d.getWindow().getDecorView(), texts);
        }
        PopupWindow popup = shownPopup();
        if (popup != null) collectTexts(popup.getContentView(), texts);
        return texts;
    }

    /** The app's latest popup while it shows, else null. */
    private static PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The data source the player stand-in is playing, or null. */
    public static String playing() {
        try {
            // Read by reflection from the player class's static getNowPlaying; a missing class or
            // method becomes an IllegalStateException.
            Object source = Class.forName("tv.danmaku.ijk.media.player.IjkMediaPlayer")
                    .getMethod("getNowPlaying").invoke(null);
            return (String) source;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectTexts(View v, List<String> texts) {
        collectTexts(v, texts, t -> true);
    }

    /** The non-empty texts of the visible text views that {@code which} takes. */
    private static void collectTexts(View v, List<String> texts, java.util.function.Predicate<TextView> which) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && which.test((TextView) v)) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) texts.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), texts, which);
        }
    }

    /** The text view's marquee is on: ellipsize MARQUEE and selected or focused, as TextView runs it. */
    public static boolean scrolling(TextView v) {
        return v.getEllipsize() == android.text.TextUtils.TruncateAt.MARQUEE && (v.isSelected() || v.isFocused());
    }

    private static String describe(View v) {
        if (v == null) return "none";
        // Shows the resource entry name, e.g. "#send_code_button"; a view with no id shows only
        // its class and text.
        String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        return v.getClass().getSimpleName() + id + text;
    }

    private void png(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 1280x720 when the decor view has not been laid out yet.
        int w = root.getWidth() > 0 ? root.getWidth() : 1280;
        int h = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + file);
    }
}
