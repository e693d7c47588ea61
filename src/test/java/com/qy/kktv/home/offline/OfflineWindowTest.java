/*
 * Builds off-air notices through Gson with begin and end times relative to now and checks
 * OfflineManager's decision on each side of the window.
 */
package com.qy.kktv.home.offline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.qy.kktv.home.d.Offline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The off-air window: shown only strictly between its begin and end. */
@RunWith(RobolectricTestRunner.class)
public class OfflineWindowTest {

    private static boolean offAir(long beginFromNow, long endFromNow) {
        long now = System.currentTimeMillis();
        // Times are epoch milliseconds; margins of at least 5 s keep each case clear of the clock
        // moving between this line and the check.
        Offline.DataBean bean = new Gson().fromJson("{\"channelId\":\"2003\",\"beginTime\":" + (now + beginFromNow)
                + ",\"endTime\":" + (now + endFromNow) + "}", Offline.DataBean.class);
        return OfflineManager.getInstance().needShowOffline(bean);
    }

    @Test
    public void windowEdges() {
        assertTrue("inside", offAir(-60000, 60000));
        assertFalse("not begun yet", offAir(5000, 60000));
        assertFalse("already over", offAir(-60000, -5000));
        // A null notice must be handled and answered with false.
        assertFalse("no notice", OfflineManager.getInstance().needShowOffline(null));
    }
}
