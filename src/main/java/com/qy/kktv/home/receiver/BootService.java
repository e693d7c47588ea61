/*
 * Launches the app once the network is confirmed usable after boot. Each start command checks
 * connectivity, then runs a TCP probe against testHosts, and a successful probe calls
 * BootReceiver.launchActivity. A failed probe retries after three seconds. Once retryCount passes
 * 10 or uptime passes 100 seconds, it launches without probing. The static flags are shared by all
 * instances: bootLaunched marks the first successful launch, and checking allows only one probe at
 * a time.
 */
package com.qy.kktv.home.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.efs.sdk.base.core.util.NetworkUtil;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.utils.NetworkUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BootService extends Service {
        /**
         * Host:port strings passed to NetworkUtils.testTCPDelay.
         */
        private static final String[] testHosts = {
                "8.8.8.8:53",
        };
        private static AtomicBoolean bootLaunched = new AtomicBoolean(false);
        private static AtomicBoolean checking = new AtomicBoolean(false);
        /**
         * Per-instance count; both probe callbacks increment it.
         */
        private int retryCount = 0;
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
                boolean connected = NetworkUtil.isConnected(getApplicationContext());
                boolean launched = bootLaunched.get();
                boolean isInForeground = ChannelPrefs.getIsInForeground();
                // It probes only when connected and either no launch has happened yet or the app
                // is not in the foreground.
                if (connected &&  (!launched || !isInForeground)) {
                        checkNetworkToBoot();
                }
                return Service.START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
                return null;
        }

        private void checkNetworkToBoot() {
                // Uptime counts from boot, so a start more than 100000 ms after boot launches at
                // once without probing; otherwise the 12th attempt, with retryCount at 11, does.
                if (retryCount > 10 || SystemClock.uptimeMillis() > 100 * 1000) {
                        BootReceiver.launchActivity(getApplicationContext(), "time out");
                } else {
                        // A call made while a probe is in flight does nothing.
                        if (checking.compareAndSet(false, true)) {
                                NetworkUtils.testTCPDelay(testHosts, new NetworkUtils.NetworkTestListener() {
                                    @Override
                                    public void onNetworkSuccess() {
                                            checking.set(false);
                                            retryCount++;
                                            // The first success always launches by flipping
                                            // bootLaunched; later successes launch only if the app
                                            // is not in the foreground.
                                            if (bootLaunched.compareAndSet(false, true) ||
                                                    !ChannelPrefs.getIsInForeground()) {
                                                    BootReceiver.launchActivity(getApplicationContext(), "net ok");
                                            }
                                    }

                                    @Override
                                    public void onNetworkError() {
                                            // checking is cleared before the retry so that the
                                            // recursive call can claim it again; sleep blocks the
                                            // callback's thread for three seconds.
                                            checking.set(false);
                                            retryCount++;
                                            SystemClock.sleep(3000);
                                            checkNetworkToBoot();
                                    }
                                });
                        }

                }
        }
}
