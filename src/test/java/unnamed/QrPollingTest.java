/*
 * Robolectric tests of QR-code login polling against the test server. Every callback writes its
 * outcome into heard, and await() waits until heard is non-empty. While waiting it sleeps and runs
 * the main looper, so results posted from loader threads get delivered; this is why each step
 * clears heard first. The first test gets a ticket through QrLoginHelper, plays the phone by
 * requesting the QR content address, then polls until the user is logged in. The second test
 * drives QrCodeLoader directly with an unscanned ticket and an unknown one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.StandIn;
import com.qy.kktv.home.fuabc.LoginCallback;
import com.qy.kktv.home.fuabc.QrFetchCallback;
import com.qy.kktv.home.fuabc.QrLoginHelper;
import com.qy.kktv.home.utils.LoginResult;
import com.qy.kktv.home.utils.UserInfoStore;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Polling a QR ticket: success stores the user, a waiting ticket times out, an unknown one fails. */
@RunWith(RobolectricTestRunner.class)
public class QrPollingTest {
    private final StringBuilder heard = new StringBuilder();

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Shared by both polls of the second test; each outcome is one short string, such as fail
     * 4004.
     */
    private final PollingListener listener = new PollingListener() {
        @Override public void onSuccess(Object result) { heard.append("success"); }
        @Override public void onFail(int errorCode, String msg) { heard.append("fail ").append(errorCode); }
        @Override public void onTimeout() { heard.append("timeout"); }
    };

    /** Lets the loaders' threads work and their results reach the main thread. */
    private void await() throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s, returning as soon as any callback has written
        // something.
        for (int i = 0; i < 100 && heard.length() == 0; i++) {
            Thread.sleep(50);
            // Runs what the loader threads posted to the main thread, which is where the callbacks
            // are called.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String newTicket() throws Exception {
        // Asks the server for a fresh ticket directly, outside the loader, and reads it from
        // data.ticket in the JSON answer.
        String body = HttpRequest.get(ApiRepository.getInstance().getWXQrURL("poll-test")).body();
        return new JSONObject(body).getJSONObject("data").getString("ticket");
    }

    @Test
    public void scannedTicketLogsTheUserIn() throws Exception {
        UserInfoStore store = new UserInfoStore(RuntimeEnvironment.getApplication());
        QrLoginHelper helper = new QrLoginHelper();
        helper.init(RuntimeEnvironment.getApplication(), store);
        helper.getQRUrl(ApiRepository.getInstance().getWXQrURL("poll-test"), "k", new QrFetchCallback() {
            @Override public void onSuccess(String uid, String content, long timeout) {
                heard.append(HttpRequest.get(content).body()); // the phone opens the QR address
            }
            @Override public void onFail() { heard.append("no ticket"); }
        }, new HashMap<>());
        await();
        // The QR step also wrote to heard, so it must be emptied or the next await would return at
        // once.
        heard.setLength(0);
        helper.startPolling(ApiRepository.getInstance().getWXLoginURL(), new LoginCallback() {
            @Override public void onSuccess(LoginResult result) { heard.append("success ").append(result.getUserId()); }
            @Override public void onLoginTimeOut() { heard.append("timeout"); }
            @Override public void onQrInvalid(int errorCode, String msg) { heard.append("fail ").append(errorCode); }
        }, 1, new HashMap<>());
        await();
        // The user id in the callback must be the one the helper wrote into the store.
        assertEquals("success " + store.getUserId(), heard.toString());
        assertFalse(store.getAuthorization().isEmpty());
    }

    @Test
    public void waitingTicketTimesOutAndUnknownTicketFails() throws Exception {
        QrCodeLoader<Object> loader = new QrCodeLoader<>(RuntimeEnvironment.getApplication(), null);
        // Polling interval 0: one poll, then the limit is reached.
        loader.startPolling(ApiRepository.getInstance().getWXLoginURL() + "ticket=" + newTicket(), null, 1, 0, listener);
        await();
        assertEquals("timeout", heard.toString());

        heard.setLength(0);
        // The server answers an unknown ticket with error 4004, which is passed on through onFail.
        loader.startPolling(ApiRepository.getInstance().getWXLoginURL() + "ticket=nope", null, 1, 0, listener);
        await();
        assertEquals("fail 4004", heard.toString());
    }
}
