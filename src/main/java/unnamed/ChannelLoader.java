/*
 * Loads the channel guide at startup and picks the first channel to play, reporting results to a
 * LoaderCallback. checkData starts a worker thread that begins play-source engine setup, fetches
 * an encrypted descriptor pointing to a gzip channel file (or falls back to a backup list), builds
 * categories with favourites and a local-channel entry, then resolves the start channel and its
 * first stream. The channels field carries the merged list between these steps, and spiderReady,
 * set by an asynchronous callback, decides whether a play source is parsed. A main-looper Handler
 * shows errors or ends the splash.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.CollectBeanData;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.d.SelfBeanData;
import com.qy.kktv.home.settings.PlaySettings;
import com.qy.kktv.home.utils.HotTypeCache;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.NetworkUtils;
import com.qy.kktv.state.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class ChannelLoader {
    private Activity activity;
    /**
     * Static, so one configuration is shared by all loaders: readChannel_FromZip takes the
     * decryption key from it and readChannelCdn_Old the backup address.
     */
    private static com.qy.kktv.home.utils.ApiConfig keyConfig = new com.qy.kktv.home.utils.ApiConfig();

    // 创建等待资源准备的latch
    private final CountDownLatch readyLatch = new CountDownLatch(4);
    /**
     * Receives every result: checkChannelData and loadLastChannel call it from the worker thread,
     * the handler from the main thread.
     */
    public LoaderCallback listener;
    /**
     * Flattened channels of all categories, filled by checkChannelData and read by loadLastChannel
     * on the same worker thread; it stays null if no list could be loaded.
     */
    private List<DataChannel> channels;
    /**
     * Set by showTimer and cleared by closeTimer together with timerTask, so at most one timer is
     * live at a time.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private ProgressCallback loadingCall = null;
    /**
     * Set when checkData starts and used to keep the splash up for at least two seconds.
     */
    private long startTime;

    /**
     * Volatile because the engine's init callback writes it on another thread and loadLastChannel
     * reads it on the loader thread; it stays false until onInitSDk fires.
     */
    private volatile boolean spiderReady;

    /**
     * Receives text progress messages; checkData sends one only if a callback was set through
     * setLoadingCall before it runs.
     */
    public interface ProgressCallback {
        void loadProgress(String msg);
    }


    /**
     * The activity is taken from the listener once here, so getActivity must return a live
     * activity at construction.
     */
    public ChannelLoader(LoaderCallback listener) {
        this.listener = listener;
        this.activity = listener.getActivity();
        this.spiderReady = false;
    }

    /**
     * Area data is loaded and refreshed before the network check, so that runs even offline; with
     * no connection the error is shown on the calling thread and no worker starts.
     */
    public void checkData(){
        startTime = System.currentTimeMillis();
        //加载地区数据
        AreaManager.getInstance().loadAreaData();
        AreaManager.getInstance().updateAreaData();

        if (loadingCall != null) {
            loadingCall.loadProgress("开始加载...");
        }

        if (!NetworkUtils.hasConnect(activity)) {
            listener.showException(activity.getString(R.string.network_error_tip));
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // Only starts engine setup; its callback may fire later, so spiderReady can still
                // be false when loadLastChannel reads it.
                spiderUpdate();

                // Runs synchronously on this thread and fills channels before loadLastChannel
                // reads it.
                readChannel_FromZip();

                loadLastChannel(channels);

                long currentTime = System.currentTimeMillis();
                long count = currentTime - startTime;
                // The delay is 2000 ms minus the elapsed time, floored at zero: 500 ms elapsed
                // gives a 1500 ms delay and 2600 ms gives 0, so the splash lasts at least two
                // seconds.
                handler.sendEmptyMessageDelayed(1, count > 2000 ? 0 : 2000 - count);
            }
        }.start();
    }

    public void setLoadingCall(ProgressCallback loadingCall) {
        this.loadingCall = loadingCall;
    }

    public ProgressCallback getLoadingCall() {
        return loadingCall;
    }

    /**
     * onEpgDataLoaded and onLastChannelLoaded run on the loader thread; finishSplash and
     * showException come through the main-thread handler, except the offline error in checkData.
     */
    public interface LoaderCallback {
        Activity getActivity();

        void SplashGone();

        void finishSplash();

        void onEpgDataLoaded(List<DataType> dataTypeList, List<DataChannel> dataChannelList);

        void onLastChannelLoaded(DataType playDataType, DataChannel playDataChannel, KPlaySource playSource);

        void showException(String message);
    }


    /**
     * Cancels and drops both the task and the timer, so the next showTimer always builds fresh
     * objects.
     */
    private void closeTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
    }


    /**
     * Replaces any running timer with a one-shot task that counts readyLatch down once after one
     * second.
     */
    private void showTimer() {
        closeTimer();
        if (timer == null) {
            timer = new Timer();
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        readyLatch.countDown();
                    }
                };
            }
            timer.schedule(timerTask, 1 * 1000);
        }
    }


    /**
     * Bound to the main looper so worker messages reach the listener on the UI thread: what 0
     * means no channel list was found, and what 1 ends the splash.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    listener.showException(activity.getString(R.string.network_error_tip));
                    break;
                case 1:
                    listener.finishSplash();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 检查epg数据
     */
    private void checkChannelData(String url, boolean isSaveLocal, String localFilePath) {
        List<DataType> channelList = null;
        // Custom channels from the local file are re-read and refreshed first, whatever the remote
        // result.
        ArrayList<DataChannel> localChannelList = com.qy.kktv.home.utils.ChannelFileUtils.readTxtChannels(com.qy.kktv.home.utils.ChannelFileUtils.getLocalCustomChannelFile(activity));
        com.qy.kktv.home.utils.ChannelFileUtils.refreshCustomChannels(activity, localChannelList);
        if (isSaveLocal) {
            DataLoader dataLoader = new DataLoader(activity, url);
            channelList = dataLoader.loadFromCache();
            // The cache is used unless the loader reports an update for this URL or no cache
            // exists; in that case the gzip file is downloaded to localFilePath and parsed from
            // there.
            if (dataLoader.isUpdate(url) || channelList == null) {
                com.qy.kktv.home.utils.FileDownloader task = new com.qy.kktv.home.utils.FileDownloader(activity, url, new File(localFilePath));
                task.buildGzip(true).start();
                channelList = dataLoader.getZipData(localFilePath);
            }
            // If the download or parse yields nothing, the cache is read again as a last resort.
            if (channelList == null) {
                channelList = dataLoader.loadFromCache();
            }
        } else {
            ChannelListLoader loader = new ChannelListLoader(activity, url);
            channelList = loader.loadFromCache();
            if (loader.isUpdate(url) || channelList == null) {
                channelList = loader.start();
            }
            if (channelList == null) {
                channelList = loader.loadFromCache();
            }
        }

        // If neither the network nor the cache gives a list, the handler shows the network error
        // and the listener gets no data.
        if (channelList == null) {
            handler.sendEmptyMessage(0);
            return;
        }

        List<DataType> dataTypeList = new ArrayList<>();
        this.channels = new ArrayList<>();

        List<DataType> dataTypes = new ArrayList<>();//热门分类：中央、卫视、轮播
        boolean isContainLocalType = false;
        // Null or empty categories are dropped. Region categories also become the local type, and
        // names containing 中央, 卫视 or 轮播 go to the hot-type cache.
        for (DataType dataType : channelList) {
            if (dataType == null || dataType.getChannels() == null || dataType.getChannels().isEmpty()) {
                continue;
            }
            if (com.qy.kktv.home.utils.CategoryHelper.isRegion(dataType)) {
                com.qy.kktv.home.utils.ChannelManager.getInstance().setLocalType(dataType);// 本地频道分类
                isContainLocalType = true;
            }
            if (dataType.getCateName().contains("中央") || dataType.getCateName().contains("卫视") || dataType.getCateName().contains("轮播")) {
                dataTypes.add(dataType);
            }

            dataTypeList.add(dataType);
        }
        HotTypeCache.getInstance().setHotTypes(dataTypes);
        // 界面展示本地频道的分类
        DataType localType = new DataType();
        localType.setCateName("本地频道");
        localType.setId(12220);
        localType.setCateId("12220");
        localType.setCateCode("12220");
        // This is inserted before the favourites entry and needs at least two kept categories.
        // With [A, B, C] it gives [A, B, 本地频道, C], and after the favourites insert [我的收藏, A, B,
        // 本地频道, C].
        if (isContainLocalType) {
            dataTypeList.add(2, localType);//第三位置本地频道
        }
        DataType collectType = new DataType();
        collectType.setCateName("我的收藏");
        collectType.setId(88888);
        collectType.setCateId("88888");
        collectType.setCateCode("88888");
        collectType.setType("fav");
        dataTypeList.add(0, collectType);//界面上展示收藏列表分类
        ChannelPrefs.getInstance().getCollect();//收藏
        // Each self-built favourite joins the self list, and those marked fav also join the
        // temporary favourites that loadLastChannel falls back to.
        SelfBeanData selfBuildCollect = ChannelPrefs.getInstance().getSelfBuildCollect();
        if (selfBuildCollect != null) {
            for (DataChannel dataChannel : selfBuildCollect.getData()) {
                ChannelPrefs.getInstance().addSelfCollect(dataChannel);//自拟收藏列表
                if (dataChannel.isFav()) {
                    ChannelPrefs.getInstance().addTempCollect(dataChannel);//默认的收藏列表
                }
            }
        }
        CollectBeanData beanCollect = ChannelPrefs.getInstance().getCollect();
        List<CollectBeanData.BeanCollect> collectIds = beanCollect.getData();
        if (!dataTypeList.isEmpty()) {
            this.channels = new ArrayList<>();
            for (DataType item : dataTypeList) {
                if (item.getChannels() == null) {
                    continue;
                }
                // Channels are copied per category with the stored favourite ids attached, then
                // joined in category order.
                List<DataChannel> dataChannelList = DataType.copyChannels(item, collectIds);//关联收藏列表
                this.channels.addAll(dataChannelList);
            }
            com.qy.kktv.home.utils.ChannelManager.getInstance().setData(dataTypeList, channels);
            this.listener.onEpgDataLoaded(dataTypeList, channels);
            // Counts readyLatch down only when a list was delivered.
            readyLatch.countDown();
            if (isContainLocalType) {
                com.qy.kktv.home.utils.ChannelManager.getInstance().updateNativeData();
            }
        } else {
            LogUtil.v("频道解析失败!");
        }
    }

    /**
     * 读取缓存或者加载播放源频道
     */
    private void loadLastChannel(List<DataChannel> channels) {
        try {
            PlaySettings.getInstance().init(activity);
            StreamCache.getInstance().init(activity);

            DataChannel playChannel = null;
            // Start-channel priority: a voice request's channel if it resolves, otherwise the
            // launcher id unless it is empty or "no", otherwise the last played id.
            String channelEpgId = ChannelPrefs.getInstance().getLastPlayChannelId();
            String launcherChannelId = new com.qy.kktv.home.utils.LauncherPrefs(activity).getCid(com.qy.kktv.home.utils.LauncherPrefs.launcherCidKey);
            //语音传参优先
            if (AppState.getInstance().isFromVoiceApi()) {
                String voiceChannelId = com.qy.kktv.home.utils.ChannelManager.getInstance().getCidFromVoice(AppState.getInstance().getVoiceType(), AppState.getInstance().getVoiceParams());
                if (!TextUtils.isEmpty(voiceChannelId)) {
                    channelEpgId = voiceChannelId;
                }
            }
            //判断传递的appkey有无对应适配频道
            else if (!TextUtils.isEmpty(launcherChannelId) && !"no".equalsIgnoreCase(launcherChannelId)) {
                channelEpgId = launcherChannelId;
            }
            //判断开启是否是上次收藏
            int startMode = ChannelPrefs.getInstance().getInt("CHANNEL_START_SETTINGS", 0);
            // Mode 1 starts on favourites: the favourite matching the chosen id, or else the first
            // temporary favourite.
            if (startMode == 1) {
                DataChannel channelCollect = ChannelPrefs.getInstance().isContainChannelCollect(channelEpgId);//当前传名包含在收藏中
                if (channelCollect != null) {
                    playChannel = channelCollect;
                } else {
                    if (ChannelPrefs.getInstance().getTempCollect() != null && !ChannelPrefs.getInstance().getTempCollect().isEmpty()) {
                        playChannel = ChannelPrefs.getInstance().getTempCollect().get(0);
                    }
                }
            }
            if (playChannel == null) {
                // Channels are matched by epg id, and the first channel is used when there is no
                // match or no id. An empty or null list throws here; the outer catch logs it and
                // the listener is not called.
                if (!TextUtils.isEmpty(channelEpgId)) {
                    //判断频道表是否存在
                    boolean isFindChannel = false;
                    for (DataChannel channel : channels) {
                        if (channelEpgId.equals(channel.getEpgId())) {
                            isFindChannel = true;
                            playChannel = channel;
                            break;
                        }
                    }
                    //找不到则默认第一个频道
                    if (!isFindChannel && channels != null) {
                        playChannel = channels.get(0);
                    }
                } else {
                    playChannel = channels.get(0);
                }
            }
            if (playChannel == null) {
                return;
            }
            StreamListLoader jsonLoader = new StreamListLoader(activity);
            List<KkVideoStream> data = jsonLoader.start(playChannel.getId(), playChannel.getChannelName());
            KPlaySource kPlaySource = null;
            // The first stream is parsed only after engine setup has finished. Otherwise, or if
            // parsing fails, onLastChannelLoaded gets a null source.
            if (spiderReady) {
                if (data != null && data.size() > 0) {
                    try {
                        kPlaySource = PlaySourceManager.getInstance().parse(data.get(0).getUrl());
                    } catch (Exception e) {
                        LogUtil.printstackEx(e);
                    }
                }
            }
            // startMode is passed along to the category lookup for the chosen channel.
            DataType dataType = com.qy.kktv.home.utils.ChannelManager.getInstance().getDataTypeByDataChannel(playChannel, startMode);
            listener.onLastChannelLoaded(dataType, playChannel, kPlaySource);//加载播放源
        } catch (Exception e) {
            LogUtil.printstackEx(e);
        }
    }

    private void spiderUpdate() {
        // Engine headers and setup start only after the update check answers, whatever its boolean
        // result.
        MiuiUpdater.getInstance().checkMiuiUpdate(new UpdateCheckCallback() {
            @Override
            public void checkCall(boolean b) {
                PlaySourceManager.getInstance().setHeaders(HttpHeaderUtil.getHttpHeaders(activity));
                PlaySourceManager.getInstance().readyPrepare(activity, new InitCallback() {
                    @Override
                    public void onInitSDk(int i) {
                        // Marks the engine usable and counts readyLatch down.
                        spiderReady = true;
                        readyLatch.countDown();
                    }
                });
            }
        });
    }

    /**
     * 解析zip频道源
     */
    public void readChannel_FromZip() {
        // Expects an envelope whose data field decrypts with the shared key into JSON holding
        // fileUrl. A null envelope, an empty fileUrl or any Throwable, including a missing data
        // field, falls back to the backup list.
        try {
            ApiRepository ar = ApiRepository.getInstance();
            String url = ar.getZIPChannelUrl();
            String json = HttpRequest.get(url).body();
            MiuiUpdateData envelope = new Gson().fromJson(json, MiuiUpdateData.class);
            if (envelope == null) {
                readChannelCdn_Old();
                return;
            }
            String encrypted = envelope.getData();
            // 解析获取到的加密数据
            String key_enter = keyConfig.getKey_enter();
            byte[] decrypted = com.qy.kktv.home.utils.CryptoUtil.decrypt(encrypted.getBytes(), key_enter.getBytes());
            String fileInfoJson = new String(decrypted);
            fileInfoJson = fileInfoJson.trim();
            JSONObject fileInfo = new JSONObject(fileInfoJson);
            // 解析频道文件地址
            String fileUrl = fileInfo.optString("fileUrl");
            //设置本地读取，本地文件
            File zipDir = new File(activity.getFilesDir().getAbsolutePath(), "channelzip");
            // The channelzip folder under app files holds jsonzip.json, the cached gzip list
            // passed to checkChannelData.
            if (!zipDir.exists()) {
                //缓存文件夹不存在则创建
                zipDir.mkdirs();
            }
            File cacheZip = new File(zipDir, "jsonzip.json");
            if (!TextUtils.isEmpty(fileUrl)) {
                checkChannelData(fileUrl, true, cacheZip.getAbsolutePath());
            } else {
                readChannelCdn_Old();
            }
        } catch (Throwable ignored) {
            readChannelCdn_Old();
        }
    }

    /**
     * The old channel list: the backup address through ChannelListLoader (request, its disk
     * cache, then the backup endpoint); with no list the load error shows.
     */
    public void readChannelCdn_Old() {
        // Passes no local path, so checkChannelData takes the ChannelListLoader branch.
        checkChannelData(keyConfig.getbakChannel(), false, null);
    }
}
