/*
 * Feeds DataLoader a gzip file holding a JSON envelope whose data field is the channel list
 * encrypted with ApiConfig's key, then checks the parsed categories and channels, the remembered
 * file key and the favourite-marked copies. Each test points the server property at a port just
 * closed, so every network request fails quickly, and restores the previous value afterwards. The
 * last test runs ChannelLoader.checkData against that dead server and expects only finishSplash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qy.kktv.home.d.CollectBeanData;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.utils.ApiConfig;
import com.qy.kktv.home.utils.CryptoUtil;
import com.qy.kktv.home.utils.ServerAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** The channel list as ChannelLoader and DataLoader read it: envelope, decrypt, gzip, Gson. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListLoadTest {
    /**
     * Two categories, the first with two channels and the second with one; each flag is true on
     * one channel so each getter is checked against a true value.
     */
    private static final String LIST = "[{\"id\":1,\"cateId\":\"1\",\"cateCode\":\"cctv\",\"cateName\":\"中央频道\",\"type\":\"normal\","
            + "\"channels\":[{\"id\":\"1001\",\"epgId\":\"cctv1\",\"channelName\":\"CCTV-1\",\"channelNum\":1,\"supportBack\":true},"
            + "{\"id\":\"1002\",\"epgId\":\"cctv2\",\"channelName\":\"CCTV-2\",\"channelNum\":2,\"vip\":true}]},"
            + "{\"id\":6,\"cateId\":\"6\",\"cateName\":\"会员\",\"type\":\"normal\","
            + "\"channels\":[{\"id\":\"6001\",\"epgId\":\"m1\",\"channelName\":\"登录影院\",\"channelNum\":61,\"needLogin\":true}]}]";

    private String savedServer;

    @Before
    public void pointServerAtClosedPort() throws Exception {
        savedServer = System.getProperty(ServerAddress.PROPERTY);
        int port;
        // Port 0 lets the system pick a free port; closing the socket leaves nothing listening
        // there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:" + port);
    }

    @After
    public void restoreServer() {
        if (savedServer == null) System.clearProperty(ServerAddress.PROPERTY);
        else System.setProperty(ServerAddress.PROPERTY, savedServer);
    }

    private static String file(String data) throws Exception {
        File f = File.createTempFile("channels", ".gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(f))) {
            out.write(("{\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return f.getAbsolutePath();
    }

    @Test
    public void encryptedGzipListParsesIntoCategoriesAndChannels() throws Exception {
        byte[] key = new ApiConfig().getKey_enter().getBytes();
        // The encrypted bytes are turned into text, the form the envelope's data field carries.
        String data = new String(CryptoUtil.encrypt(LIST.getBytes(StandardCharsets.UTF_8), key), StandardCharsets.UTF_8);
        DataLoader loader = new DataLoader(RuntimeEnvironment.getApplication(), "zip-1");
        List<DataType> types = loader.getZipData(file(data));

        assertEquals(2, types.size());
        DataType cctv = types.get(0);
        assertEquals("中央频道", cctv.getCateName());
        DataChannel one = cctv.getChannels().get(0);
        assertEquals("CCTV-1", one.getChannelName());
        assertEquals("cctv1", one.getEpgId());
        assertEquals(1, one.getChannelNum());
        assertTrue(one.isSupportBack());
        assertTrue(cctv.getChannels().get(1).isVip());
        assertTrue(types.get(1).getChannels().get(0).isNeedLogin());
        // The file's key is remembered: the same key is no update, another is.
        assertFalse(loader.isUpdate("zip-1"));
        assertTrue(loader.isUpdate("zip-2"));

        // Copies (as ChannelLoader flattens them) carry their category and the stored favourite.
        List<DataChannel> copies = DataType.copyChannels(cctv,
                Collections.singletonList(new CollectBeanData.BeanCollect("cctv2", "1", "2", "CCTV-2")));
        assertEquals("1", copies.get(0).getCateIdParent());
        assertFalse(copies.get(0).isFav());
        assertTrue(copies.get(1).isFav());
        // Finding the original at index 1 shows copies compare equal to the channels they came
        // from.
        assertEquals(1, copies.indexOf(cctv.getChannels().get(1)));
    }

    @Test
    public void badEnvelopeWithServerDownGivesNoList() throws Exception {
        DataLoader loader = new DataLoader(RuntimeEnvironment.getApplication(), "zip-bad");
        // A data value that does not decrypt to a list, with no server to fall back on, gives null
        // rather than an empty list.
        assertNull(loader.getZipData(file("bm90IERFUw==")));
    }

    @Test
    public void serverDownEndsTheSplashWithoutAList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Flags for finishSplash, onEpgDataLoaded and onLastChannelLoaded, in that order.
        final boolean[] calls = new boolean[3];
        ChannelLoader loader = new ChannelLoader(new ChannelLoader.LoaderCallback() {
            public Activity getActivity() { return activity; }
            public void SplashGone() { }
            public void finishSplash() { calls[0] = true; }
            public void onEpgDataLoaded(List<DataType> types, List<DataChannel> channels) { calls[1] = true; }
            public void onLastChannelLoaded(DataType t, DataChannel c, KPlaySource s) { calls[2] = true; }
            public void showException(String message) { }
        });
        loader.checkData();
        // Polls up to 100 rounds of a 100 ms sleep plus main looper idling, stopping once
        // finishSplash is seen.
        for (int i = 0; i < 100 && !calls[0]; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(calls[0]);
        // Neither data callback may run when no list could be loaded.
        assertFalse(calls[1]);
        assertFalse(calls[2]);
    }
}
