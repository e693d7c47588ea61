package com.qy.kktv.home.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qy.kktv.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/** The update download (DownloadManager, DownloadTask2, DownloadTask): resume and MD5 check. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private static final File APK = new File("stubs/server/data/update/app-update.apk");
    private static String url;

    @BeforeClass
    public static void server() throws Exception {
        url = StandIn.server() + "/files/update/app-update.apk";
    }

    /** Runs a download to its end; returns {first progress, result file or error}. */
    private static Object[] download(String md5, File save) throws Exception {
        // Slot 0 keeps only the first progress value, slot 1 the result; a null error is replaced
        // so the loop still sees an end.
        final Object[] out = new Object[2];
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).startDownload(url, save.getName(), md5,
                APK.length(), save.getAbsolutePath(), true, new DownloadCallback() {
                    public void onStarted() { }
                    public void onLoading(long current, long total) { if (out[0] == null) out[0] = current; }
                    public void onSuccess(File file) { out[1] = file; }
                    public void onError(Throwable e) { out[1] = e == null ? new Exception() : e; }
                    public void onCancelled() { }
                });
        // Waits at most 100 × 50 ms, 5 s; on timeout slot 1 stays null and the caller's assertions
        // fail.
        for (int i = 0; i < 100 && out[1] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out;
    }

    @Test
    public void aDownloadResumesFromItsPartFile() throws Exception {
        byte[] whole = Files.readAllBytes(APK.toPath());
        // %032x pads the 128-bit digest to 32 hex digits, so a hash with leading zero bytes still
        // gives the full string.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(whole)));
        File save = new File(RuntimeEnvironment.getApplication().getCacheDir(), "resume.apk");
        // The first 1500 bytes are written as the part file, so the download must continue from
        // byte 1500.
        Files.write(new File(save.getPath() + ".tmp").toPath(), Arrays.copyOf(whole, 1500));
        Object[] out = download(md5, save);
        assertEquals(save, out[1]);
        assertEquals(1500L, out[0]); // progress starts at the part already there
        assertArrayEquals(whole, Files.readAllBytes(save.toPath()));
    }

    @Test
    public void aFileWithTheWrongMd5IsRefused() throws Exception {
        File save = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.apk");
        Object[] out = download("00000000000000000000000000000000", save);
        assertNotNull(out[1]);
        assertFalse(out[1] instanceof File);
        // Neither the target nor its part file may remain after the check refuses the file.
        assertFalse(save.exists() || new File(save.getPath() + ".tmp").exists());
    }

    @Test
    public void aStopAfterTheDownloadEndedCancelsNothing() throws Exception {
        File save = new File(RuntimeEnvironment.getApplication().getCacheDir(), "late.apk");
        StringBuilder seen = new StringBuilder();
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).startDownload(url, "late", null,
                APK.length(), save.getAbsolutePath(), false, new DownloadCallback() {
                    public void onStarted() { }
                    public void onLoading(long current, long total) { }
                    public void onSuccess(File file) { seen.append("done "); }
                    public void onError(Throwable e) { seen.append("error "); }
                    public void onCancelled() { seen.append("cancelled "); }
                });
        // Waits up to 5 s for the file without idling the looper, so the success callback stays
        // queued.
        for (int i = 0; i < 100 && !save.exists(); i++) Thread.sleep(50);
        Thread.sleep(300); // the result is posted, not yet handled
        // The stop comes after completion but before the posted success is handled; only success
        // may be reported.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).stopDownload("late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done ", seen.toString());
    }
}
