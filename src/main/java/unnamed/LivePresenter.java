/*
 * Drives live and time-shifted TV playback by choosing a channel, resolving its stream list in the
 * background and feeding URLs to a ChannelPlayer. The current channel, category, channel list,
 * programme and shift times are static, so every instance and the static getters share them.
 * playLiveChannel and playShiftTimeChannel both go through playChannel, which calls
 * onChangeChannel to reset retry state, cancel running tasks and stop the player. After the login
 * and offline checks, playChannel schedules a StreamParserTask, which picks a stream and calls
 * setDataSource. Player callbacks then drive retries: errors step through streams and decoders.
 * initEpgData must run before any play call, and initPlayer must run before the player can report
 * back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.iflytek.xiri.AppService;
import com.iflytek.xiri.video.channel.ChannelItem;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkDecoderType;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.offline.OfflineManager;
import com.qy.kktv.home.utils.CategoryHelper;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.StatsReporter;
import com.qy.kktv.home.utils.StringUtils;
import com.qy.kktv.home.view.KkLiveView;
import com.tvbus.engine.TvBusEngine;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives ChannelPlayer state callbacks so that buffering, prepare and error events feed the
 * stream-retry logic in nextSteam.
 */
public class LivePresenter implements ChannelPlayer.PlayStateListener {

	/**
	 * Callbacks the presenter uses to update the screen; getContext is read only in the
	 * constructor.
	 */
	public interface PlayView {

		void onChangChannel(DataChannel channel);

		void onPlay();

		void noPreChannel();

		void noNextChannel();

		KkLiveView getLiveView();

		void showTipCanNotPlay();

		void showShopBanner(DataChannel channel);

		void showPlayBill(DataChannel channel);

		void showLogin(DataChannel channel);

		void hideLogin();

		void showOffline(Offline.DataBean channel);

		void hideOffline();

		void showLoading();

		void hideLoading();

		Context getContext();
	}

	// 当前直播频道
	private static DataChannel currentChannel;
	/**
	 * Preference key holding the category index that findValidateChannel settled on;
	 * getNormalPreviousChannel treats a stored 0 as "use the temporary collect list".
	 */
	public static String playCateKey = "PLAY_CATE";
	// 当前直播分类信息
	private static DataType currentCategory;
	// 当前直播频道列表
	private static List<DataChannel> currentChannelList;
	// 当前节目信息
	private static YhContent programContent;
	// 节目单下看时间
	private static long shiftPlayTime = 0;
	// 节目单下看结束时间
	private static long endPlayTime = 0;
	private Context context;
	// 上次播放的频道
	private DataChannel lastPlayedChannel;
	// 直播源数据(多个)
	private List<KkVideoStream> streams;

	private List<DataType> categories;
	private List<DataChannel> channelList;
	// 直播源数据(多个)
	private List<KkVideoStream> channelStreams;

	/**
	 * Single-URL task started by executorStream; clearParserUrl cancels it and clears it, and
	 * changeStream calls clearParserUrl first.
	 */
	private StreamParserTask parserTask = null;
	private PlayView view;
	/**
	 * Counts full passes over the stream list in nextSteam; reset to 0 on channel change, on
	 * buffering end and on prepare, so a stream that once played gets fresh rounds.
	 */
	private AtomicInteger retryRound = new AtomicInteger(0);
	/**
	 * First category tried by findValidateChannel; it advances on each failure and the search
	 * stops once it passes 6.
	 */
	private int categoryIndex = 1;
	private ChannelPlayer player;
	// 错误次数
	private int errorCount = 1;
	/**
	 * Every StreamParserTask runs on this two-thread pool through executeOnExecutor rather than on
	 * AsyncTask's default executor.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	private AudioManager audioManager;

	// 直播播放信息
	private KPlaySource playSource;
	/**
	 * Position of the current channel in whichever list was last searched; getChannelByNum,
	 * getPrenormalChannel, getSlefBuildPreviousChannel and resetChannelStatus all overwrite it, so
	 * its meaning depends on the last caller.
	 */
	private int channelIndex = -1;
	// 当前频道播放源
	private int streamPosition = 0;

	/**
	 * Volatile because onPrepared writes it from the player's callback thread.
	 */
	private volatile String lastChannelName = "";
	/**
	 * Replaced by a new list on every initChannel; onError only logs a failure event when the
	 * player's current URL is not in it.
	 */
	private List<String> failedUrls = new ArrayList<>();
	private Disposable playDisposable;
	private String lastEpgId = "";
	private long bufferStartTime = 0;
	private long bufferEndTime = 0;

	/**
	 * The player is only created here; it has no view or listener until initPlayer runs.
	 */
	public LivePresenter(PlayView view) {
		this.view = view;
		this.context = view.getContext();
		audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
		player = new ChannelPlayer(this.view.getContext());

	}

	public void togglePlayStatus() {
	}

	/*
	 * 调整音量
	 */
	private void adjustVolume(int keyCode) {
		// Only the two volume key codes act; any other code, and any exception from the audio
		// service, leaves the volume unchanged. FLAG_SHOW_UI shows the system volume panel.
		try {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// 增音
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// 减音
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			}
		} catch (Exception e) {
		}
	}

	/** 清除播放Url */
	private void clearParserUrl() {
		// cancel(true) may interrupt the worker thread; doInBackground also checks isCancelled
		// before it touches the player, so a task cancelled in time never sets a data source.
		if (parserTask != null) {
			LogUtil.v("LivePter:_xct:", "clearParserUrl====");
			parserTask.cancel(true);
			parserTask = null;
		}
	}

	/**
	 * Both tasks are cleared so that the subscriber in playChannel, which creates a task only when
	 * urlParserTask is null, always starts a new one for the new channel.
	 */
	private void clearReadChannelSourcce() {
		clearParserUrl();
		if (urlParserTask != null) {
			LogUtil.v("LivePter:_xct:", "clearReadChannelSourcce====");
			urlParserTask.cancel(true);
			urlParserTask = null;
		}
	}

	/**
	 * Plays the remembered stream of the current channel. When KEY_JIYI_LAST is on, the saved
	 * index is used if it fits the list; for example, a saved index 3 with 2 streams falls back to
	 * 0. With no list loaded nothing is started.
	 */
	private void executorStream() {
		if (!onChangeChannel(currentChannel)) {
			return;
		}
		// 获取记忆播放源信息
		int value = 0;
		ChannelPrefs instance = ChannelPrefs.getInstance();

		boolean rememberStream = instance.getBoolean("KEY_JIYI_LAST", false);
		if (rememberStream) {
			value = ChannelPrefs.getInstance().getSuccessPlayIndex(currentChannel.getChannelName());
		}
		if (streams == null || value < streams.size()) {
			streamPosition = value;
		} else {
			streamPosition = 0;
		}

		if (streams != null && streams.size() > streamPosition) {
			parserTask = new StreamParserTask(streams.get(streamPosition).getUrl(), streams.get(streamPosition).getId());
			parserTask.beginParser();
		}
	}

	/**
	 * Recursive search for a playable start channel: any exception, such as an empty category
	 * making get(0) throw, moves on to the next index. Past index 6 it returns and leaves
	 * currentChannel as it was.
	 */
	private void findValidateChannel() {
		try {
			if (categoryIndex > 6) {
				return;
			}
			DataType dataType = categories.get(categoryIndex);
			List<DataChannel> dataTypeList = ChannelManager.getInstance().getDataTypeList(dataType);
			currentChannel = dataTypeList.get(0);
			ChannelPrefs.getInstance().putInt(playCateKey, categoryIndex);

		} catch (Exception e) {
			LogUtil.printstackEx(e);
			categoryIndex++;
			findValidateChannel();
		}
	}

	public static DataChannel getCurrentPlayChannel() {
		return currentChannel;
	}

	/**
	 * Passing -1 as the alternative index makes the full overload look the index up through
	 * ChannelManager.
	 */
	private DataChannel getNextChannel(DataChannel from, DataType fromCategory, List<DataChannel> channels,
			int position,
			boolean addRelevant) {
		return getNextChannel(from, fromCategory, channels, position, addRelevant, -1);
	}

	/**
	 * A stored category index of 0 selects the temporary collect list and returns null if that
	 * list is empty; any other index searches channelList.
	 */
	private DataChannel getNormalPreviousChannel() {
		int index = ChannelPrefs.getInstance().getInt(LivePresenter.playCateKey, 0);
		DataChannel channel = null;
		if (index != 0) {
			channel = getPrenormalChannel(this.channelList);
		} else {
			List<DataChannel> tempCollect = ChannelPrefs.getInstance().getTempCollect();
			if (tempCollect == null || tempCollect.size() == 0) {
				return null;
			}
			channel = getPrenormalChannel(tempCollect);
		}
		return channel;
	}

	/**
	 * 通过频道列表寻找上一个频道
	 */
	private DataChannel getPrenormalChannel(List<DataChannel> channels) {
		// Walks the list from its end. Once the current channel is found (same epg id and number),
		// each remaining iteration steps channelIndex one place back, wrapping from 0 to the last
		// index, and null or media-type-2 entries are skipped. Example: 5 channels with the
		// current one at 3; list[2] is tried, then list[1] and so on. If the loop runs out, the
		// last candidate is returned, and it may be null.
		DataChannel channel = null;
		int currentIndex = -1;
		for (int i = channels.size() - 1; i >= 0; i--) {
			DataChannel dataChannel = channels.get(i);
			if (currentChannel != null && dataChannel != null && dataChannel.getEpgId() != null
					&& currentChannel.getEpgId() != null
					&& dataChannel.getEpgId().equals(currentChannel.getEpgId())
					&& dataChannel.getChannelNum() == currentChannel.getChannelNum()) {
				channelIndex = i;
				currentIndex = i;
			}
			if (currentIndex != -1) {
				if (channelIndex == 0) {
					channelIndex = channels.size() - 1;
				} else {
					channelIndex = channelIndex - 1;
				}
				if (channels.size() > channelIndex) {
					channel = channels.get(channelIndex);
				}
				if (channel != null) {
				} else {
					continue;
				}
				if (channel.getMediaType() == 2) {
					continue;
				} else {
					return channel;
				}
			}
		}
		return channel;

	}

	public static YhContent getProgramContent() {
		return programContent;
	}

	/**
	 * Matches on both channel name and number; returns -1 for a null channel, an empty self-built
	 * list, or no match.
	 */
	private int getSelfBuildChannelIndex(DataChannel data) {
		if (data == null) {
			return -1;
		}
		List<DataChannel> selfBuildChannels = ChannelPrefs.getInstance().getSelfBuildChannels();
		if (selfBuildChannels == null || selfBuildChannels.size() == 0) {
			return -1;
		}
		for (int i = 0; i < selfBuildChannels.size(); i++) {
			DataChannel dataChannel = selfBuildChannels.get(i);
			if (dataChannel != null && dataChannel.getChannelName().equals(data.getChannelName())
					&& dataChannel.getChannelNum() == data.getChannelNum()) {
				return i;
			}
		}
		return -1;
	}

	public static long getShiftInterval() {
		// Milliseconds elapsed since the shift start while time-shifting; otherwise it returns
		// shiftPlayTime unchanged (0 after live play).
		return shiftPlayTime > 0 ? System.currentTimeMillis() - shiftPlayTime : shiftPlayTime;
	}

	/**
	 * 在自建频道中寻找上一个频道
	 */
	private DataChannel getSlefBuildPreviousChannel() {
		channelIndex = getSelfBuildChannelIndex(currentChannel);
		if (ChannelPrefs.getInstance().getSelfBuildChannels() != null
				&& ChannelPrefs.getInstance().getSelfBuildChannels().size() != 0) {
			if (channelIndex == 0) {
				channelIndex = ChannelPrefs.getInstance().getSelfBuildChannels().size() - 1;
			} else {
				channelIndex = channelIndex - 1;
			}
		} else if (channelList != null) {
			return channelList.get(0);
		}
		return ChannelPrefs.getInstance().getSelfBuildChannels().get(channelIndex);
	}

	public static DataType getmCurrentCategory() {
		return currentCategory;
	}

	public static boolean isRadioChannel(DataChannel mCurrentChannel) {
		// A channel counts as radio when its epg id starts with "radio"; a null channel is not
		// radio.
		return mCurrentChannel != null && mCurrentChannel.getEpgId().startsWith("radio");
	}

	/**
	 * Preloads the programme guide for the given channel, for its successor in the current list
	 * (addRelevant false, so the category is left alone) and for the previous channel in
	 * channelList. getPrenormalChannel also moves channelIndex as a side effect.
	 */
	private void loadProgram(DataChannel currentChannel) {
		if (currentChannel == null) {
			return;
		}
		EpgManager2.getInstance().loadProgramByChannelId(context, currentChannel.getEpgId(), null);

		DataChannel dataChannel = getNextChannel(currentChannel, currentCategory, currentChannelList, 1,
				false);
		if (dataChannel != null) {
			EpgManager2.getInstance().loadProgramByChannelId(context, dataChannel.getEpgId(), null);
		}

		dataChannel = getPrenormalChannel(channelList);
		if (dataChannel != null) {
			EpgManager2.getInstance().loadProgramByChannelId(context, dataChannel.getEpgId(), null);
		}

	}

	/**
	 * Used by getNextChannel to skip a candidate that is the starting channel or the static
	 * current channel.
	 */
	private boolean nextEquals(DataChannel target, DataChannel source) {
		if (target != null) {
			if (target.equals(source)) {
				return true;
			}
			if (target.equals(currentChannel)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 当播放地址错误时尝试播放下一个地址
	 */
	private void nextSteam() {
		errorCount = 1;
		// Stops the TvBus engine before another stream is tried.
		TvBusEngine.getInstance().func_stopGo();
		if (streams == null) {
			LogUtil.i("LivePter:_xct:", "nextSteam is null 换台 ");
			switchChannel(1);
			return;
		}
		streamPosition = streamPosition + 1;
		if (streamPosition >= streams.size()) {
			if (retryRound.get() >= 2) {
				stop();
				view.showTipCanNotPlay();
				clearReadChannelSourcce();
				streamPosition = streams.size() - 1;
				LogUtil.v("LivePter:_xct:", "显示换源图片！" + "==current_circle" + retryRound.get()
						+ " mCurStreamPosition=" + streamPosition + " size:" + streams.size());
			} else {
				LogUtil.v("LivePter:_xct:", "next--->>>>>=====" + "记录当前重试轮次: current_circle="
						+ retryRound.get() + " mCurStreamPosition=" + streamPosition);
				if (retryRound.get() == 1) {
					player.setDeocoder(KkDecoderType.SOFTWARE);
				} else if (retryRound.get() >= 2 && Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT) {
					player.setDeocoder(KkDecoderType.SYS_DECODER);
				} else {
					player.setDeocoder(KkDecoderType.HARDWARE);
				}
				streamPosition = 0;
				retryRound.getAndIncrement();
				changeStream(streamPosition);
			}
		} else {
			LogUtil.v("LivePter:_xct:", "普通循环Next live stream : " + streamPosition + " current_circle："
					+ retryRound.get());
			changeStream(streamPosition);
		}
	}

	/**
	 * Tells the voice assistant service which channel is entering or leaving play; every Throwable
	 * is swallowed, including one from a null current channel.
	 */
	private void notifyXiriStatus(boolean enterPlay) {
		try {
			AppService.notifyTVLiveStatus(KkApplication.get(), currentChannel.getChannelName(), enterPlay);
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns false only for a null channel. The order matters: retries are reset and running
	 * tasks cancelled before the static current channel changes, and the player is stopped last so
	 * that the next setDataSource starts clean.
	 */
	private boolean onChangeChannel(DataChannel currentPlayChannel) {
		if (currentPlayChannel == null) {
			return false;
		}
		view.onChangChannel(currentPlayChannel);
		resetCountRetry();
		loadProgram(currentPlayChannel);
		clearReadChannelSourcce();
		resetChannelStatus(currentPlayChannel);
		ChannelPrefs.getInstance().putLastPlayChannelId(currentPlayChannel.getEpgId());
		if (currentCategory != null) {
			ChannelPrefs.getInstance().putLastCateId(currentCategory.getCateName());
		}
		stop();
		return true;
	}

	/**
	 * The stream position is reset only when the channel name changes, so replaying the same
	 * channel (for example for time shift) keeps the chosen stream. channelList must be non-null
	 * here.
	 */
	private void resetChannelStatus(DataChannel currentPlayChannel) {

		if (null != currentChannel && null != currentPlayChannel && !currentChannel.getChannelName().equals(currentPlayChannel.getChannelName())) {
			this.streamPosition = 0;
		}
		currentChannel = currentPlayChannel;
		channelIndex = channelList.indexOf(currentPlayChannel);
	}

	private void resetCountRetry() {
		retryRound.set(0);
	}

	public static void setCurrentCategory(DataType currentCategory) {
		LivePresenter.currentCategory = currentCategory;
	}

	public static void setCurrentChannelList(List<DataChannel> currentChannelList) {
		LivePresenter.currentChannelList = currentChannelList;
	}

	public static void setCurrentProgramContent(YhContent theProgramContent) {
		LivePresenter.programContent = theProgramContent;
	}

	public static void setShiftPlayTime(long shiftTime) {
		shiftPlayTime = shiftTime;
	}

	/**
	 * Builds one cumulative ChannelItem list on the application executor and sends it after each
	 * category, so the last call carries every channel; failures are ignored.
	 */
	private void updateXiriChannel() {
		final Context context = KkApplication.get();
		KkApplication.get().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {
					ArrayList<ChannelItem> items = new ArrayList<>();
					for (DataType type : categories) {
						type.getType();
						List<DataChannel> dataChannels = type.getChannels();
						if (dataChannels == null || dataChannels.isEmpty()) {
							continue;
						}
						for (DataChannel c : dataChannels) {
							items.add(new ChannelItem(c.getChannelName(), String.valueOf((c.getChannelNum()))));
						}
						AppService.updateTVChannel(context, items);
					}
				} catch (Throwable ignoreEx) {
				}
			}
		});
	}

	/**
	 * Unknown or VIP numbers are ignored. The category and list are synced so that later
	 * switchChannel calls step within the new channel's category.
	 */
	public void changeChannelByNumber(int number) {
		DataChannel channel = getChannelByNum(number);
		ChannelPrefs.getInstance().getInt("KEY_USER");
		if (channel == null) {
			return;
		}
		if (channel.isVip()) {
			return;
		}
		final DataType category = ChannelManager.getInstance().getDataTypeByDataChannel(channel, 0);
		if (category != null) {
			setCurrentChannelList(ChannelManager.getInstance().getDataTypeList(category));
			setCurrentCategory(category);
		}
		playLiveChannel(channel);

	}

	/**
	 * Persists the decoder, applies it together with the saved scale (default 0) and switches the
	 * running player.
	 */
	public void changeDecoder(int decodetype) {
		ChannelPrefs.getInstance().putInt("USER_DECODE_mk", decodetype);
		int scale = ChannelPrefs.getInstance().getInt("USER_SCALE_mk", 0);
		player.setChannelSettings(decodetype, scale);
		player.toggleDecoderType(KkDecoderType.valueOf(decodetype));
		LogUtil.v("LivePter:_xct:", "changeDecoder : " + decodetype);
	}

	/**
	 * Stores the scale both for the current channel and as the global USER_SCALE_mk that
	 * onPrepared re-applies.
	 */
	public void changeScale(int scale) {
		Log.v("LivePter:_xct:", "changeScale : " + scale);
		if (currentChannel != null) {
			ChannelPrefs.getInstance().putChannleScale(currentChannel.getChannelName(), scale);
		}
		ChannelPrefs.getInstance().putInt("USER_SCALE_mk", scale);
		player.toggleAspectRatio(scale);
	}

	/**
	 * 根据线路的位置 更换线路
	 * 
	 * @param position
	 */
	public void changeStream(int position) {
		// Only the single-URL task is cancelled; positions at or beyond the list size and -1 are
		// ignored.
		clearParserUrl();
		LogUtil.v("LivePter:_xct:", "Change live stream : " + position);
		if (streams == null) {
			return;
		}
		if (position >= streams.size()) {
			return;
		}
		if (position == -1) {
			return;
		}
		streamPosition = position;
		String url = streams.get(position).getUrl();
		LogUtil.v("LivePter:_xct:", "Change urlNext : " + url);
		TvBusEngine.getInstance().func_stopGo();
		player.setStreamId(streams.get(streamPosition).getId());
		player.setDataSource(url);

	}

	public boolean containsVodCategory() {
		if (categories == null || categories.size() == 0) {
			return false;
		}
		for (int i = 0; i < categories.size(); i++) {
			// Looks for a category whose id is 676868; returns false when categories are null or
			// empty.
			if (categories.get(i).getId() == 676868) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 both when the first category matches and when nothing matches, so a caller cannot
	 * tell the two apart.
	 */
	public int getCategoryIndex(String cateName) {
		if (categories == null || categories.size() == 0) {
			return 0;
		}
		for (int i = 0; i < categories.size(); i++) {
			if (!TextUtils.isEmpty(categories.get(i).getType()) && !TextUtils.isEmpty(cateName)
					&& categories.get(i).getType().equals(cateName)) {
				return i;
			}
		}
		return 0;
	}

	public List<DataType> getCategorys() {
		return categories;
	}

	/**
	 * Returns the first channel with this number and records its position in channelIndex; null
	 * entries are skipped.
	 */
	public DataChannel getChannelByNum(int channelNum) {

		if (channelList == null || channelList.isEmpty()) {
			return null;
		}
		for (int i = 0; i < channelList.size(); i++) {
			DataChannel dataChannel = channelList.get(i);
			if (dataChannel == null) {
				continue;
			}
			if (dataChannel.getChannelNum() == channelNum) {
				channelIndex = i;
				return dataChannel;
			}
		}

		return null;
	}

	/** @return int 当前选择的线路 */
	public int getCurStreamPosition() {
		return streamPosition;
	}

	public DataChannel getCurrentChannel() {
		if (currentChannel != null) {
			return currentChannel;
		}
		return null;
	}

	public long getEndPlayTime() {
		return endPlayTime;
	}

	public long getShiftPlayTime() {
		return shiftPlayTime;
	}

	/**
	 * 获取回看时间
	 * 
	 * @return long
	 */
	public long getShiftTime() {
		return shiftPlayTime;
	}

	public List<KkVideoStream> getStreams() {
		return streams;
	}

	public List<DataChannel> getmChannelList() {
		return channelList;
	}

	/**
	 * lastEpgId is cleared only when a different channel object is passed (reference comparison).
	 */
	public void initChannel(DataType type, DataChannel dataChannel, KPlaySource source) {
		failedUrls = new ArrayList<>();
		if (currentChannel != dataChannel) {
			lastEpgId = "";
		}
		currentChannel = dataChannel;
		currentCategory = type;
		playSource = source;
		updateXiriChannel();
	}

	/**
	 * Must run before playback, because resetChannelStatus calls indexOf on channelList.
	 */
	public void initEpgData(List<DataType> categories, List<DataChannel> channelList) {
		this.categories = categories;
		this.channelList = channelList;
	}

	/**
	 * 初始化播放
	 * 如果没有上次观看的频道，则从分类中选择一个频道进行播放
	 */
	public void initPlayback() {
		// 播放调度
		if (currentChannel != null && playSource != null) {
			playLiveChannel(currentChannel);
		} else if (currentChannel != null) {
			playLiveChannel(currentChannel);
		} else {
			findValidateChannel();
			playLiveChannel(currentChannel);
		}
	}

	public void initPlayer() {
		player.attachView(view.getLiveView().getPlayerView());
		player.setPlayStateListener(this);
		// Defaults are decoder 1 and scale 0 when nothing is saved.
		int channelDecoder = ChannelPrefs.getInstance().getInt("USER_DECODE_mk", 1);
		int channelScale = ChannelPrefs.getInstance().getInt("USER_SCALE_mk", 0);
		// 设置解码和画面比例
		player.setChannelSettings(channelDecoder, channelScale);
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void onBufferingEnd() {
		view.hideLoading();
		bufferEndTime = System.currentTimeMillis();

		// A stream that has buffered successfully gets full retry rounds again if it fails later.
		resetCountRetry();
	}

	@Override
	public void onBufferingStart() {
		view.showLoading();
		bufferStartTime = System.currentTimeMillis();
	}

	@Override
	public void onCompete() {
	}

	@Override
	public void onError(int what, int extra, String msg) {
		LogUtil.v("LivePter:_xct:", "onError: what=" + what + "  extra=" + extra);
		// Error -20000 with extra 700 or 900 records the current epg id in lastEpgId.
		if (what == -20000 && (extra == 700 || extra == 900)) {
			if (currentChannel != null && !currentChannel.getEpgId().equals(lastEpgId)) {
				lastEpgId = currentChannel.getEpgId();
			}
		}

		errorCount++;
		// 记录播放失败
		if (currentChannel != null && !failedUrls.contains(player.getCurrentPlayUrl())) {
			LogUtil.d("play_event", "EVENT_FAIL_PLAY");
		}

		// During time shift an error returns to live play instead of trying other streams.
		if (shiftPlayTime > 0) {
			// 回看频道失败
			ToastUtil.show("回看播放失败返回直播");
			resetPlay();
			return;
		} else {
			nextSteam();
		}
	}

	@Override
	public void onPrepared(String url) {
		Log.d("LivePter:_xct:", "onPrepared");
		view.hideLoading();
		view.onPlay();
		resetCountRetry();
		if (currentChannel != null) {
			// -1 means no scale saved, which leaves the player's ratio as it is.
			int channelScale = ChannelPrefs.getInstance().getInt("USER_SCALE_mk", -1);
			if (channelScale != -1) {
				player.toggleAspectRatio(channelScale);
			}
		}
		if (getStreams() != null) {
			player.setStreamSize(getStreams().size());
		}
		// 记忆播放源回调
		if (streamPosition > -1) {
			if (TextUtils.isEmpty(lastChannelName)
					|| !TextUtils.equals(lastChannelName, currentChannel.getChannelName())) {
				lastChannelName = currentChannel.getChannelName();
			}
			// 记忆播放源；
			ChannelPrefs.getInstance().putSuccessPlayIndex(currentChannel.getChannelName(), streamPosition);
		}
	}

	@Override
	public void onRenderStart() {
	}

	@Override
	public void onURLParseEnd(KPlaySource ps) {
	}

	@Override
	public void onURLParseError(int code) {
		// A URL that fails to parse is treated like a playback error and the next stream is tried.
		nextSteam();
	}

	@Override
	public void onURLParseStart() {
		view.showLoading();
	}

	public void pause() {
		player.pause();
	}

	public void pausePlay() {
		player.pause();

	}

	public void play() {
		player.start();
	}

	/**
	 * Main play path: stats, a state reset, login and offline gates, banners, then a deferred
	 * StreamParserTask.
	 */
	public void playChannel(DataChannel channel) {
		errorCount = 1;
		if (channel != null) {
			new StatsReporter().sdFlow("K_PLAY", channel.getChannelName());
			String type = channel.getCategoryID() + "";
			new StatsReporter().sdFlow("K_CATE", type);
			TvBusEngine.getInstance().func_stopGo();
		}
		// Runs before the gates so that the old stream stops even when login or offline screens
		// block the new one.
		onChangeChannel(channel);
		if (channel != null && channel.isNeedLogin() && !com.qy.kktv.home.fuabc.LoginManager.getInstance().isLogin()) {
			view.showLogin(channel);
			return;
		}
		view.hideLogin();
		Offline.DataBean offline = OfflineManager.getInstance().getOffline(channel);
		if (OfflineManager.getInstance().needShowOffline(offline)) {
			view.showOffline(offline);
			return;
		}
		view.hideOffline();

		// Clears LOAD_LAST_CHANNEL once a channel passes the login and offline gates.
		ChannelPrefs.getInstance().putValue("LOAD_LAST_CHANNEL", false);
		if (channel == null) {
			switchChannel(1);
			return;
		}

		view.hideLogin();

		// Reference comparison: the programme bill is shown only when the channel object differs
		// from the last played one.
		if (lastPlayedChannel != channel) {
			view.showPlayBill(channel);
		}
		if (channel.isShop()) {
			view.showShopBanner(channel);
		} else {
			view.showShopBanner(null);
		}

		LogUtil.v("LivePter:_xct:", "isFromRemoter:" + fromRemote);

		lastPlayedChannel = channel;
		notifyXiriStatus(true);

		// Disposing the pending subscription means rapid channel changes run only the latest one's
		// task.
		if (playDisposable != null) {
			playDisposable.dispose();
		}
		// Waits 200 ms when fromRemote is set, otherwise none, then creates the channel task on
		// the computation scheduler.
		playDisposable = io.reactivex.rxjava3.core.Observable.just("")
				.delay(fromRemote ? 200 : 0, TimeUnit.MILLISECONDS, RxSchedulers.io())
				.subscribeOn(RxSchedulers.io())
				.observeOn(RxSchedulers.computation())
				.subscribe(new ThrowingConsumer<String>() {
					@Override
					public void accept(String ignored) throws Throwable {
						// 换台取消延时
						if (fromRemote) {
							fromRemote = false;
						}

						if (urlParserTask == null) {
							urlParserTask = new StreamParserTask(channel);
							urlParserTask.beginParser();
						}
					}
				});
	}

	/**
	 * 播放当前频道回看
	 */
	public void playCurChannelWithShift(long seekTo, long end) {
		playShiftTimeChannel(currentChannel, seekTo, end);
	}

	/**
	 * 播放直播频道
	 */
	public void playLiveChannel(DataChannel dataChannel) {
		// Clearing shift state first makes StreamParserTask pick the live URL instead of a
		// back-capable one.
		shiftPlayTime = 0;
		endPlayTime = 0;
		programContent = null;
		playChannel(dataChannel);

	}

	/**
	 * 播放回看
	 * 
	 * @param beginTime 回看开始时间
	 * @param endTime   回看结束时间
	 */
	public void playShiftTime(long beginTime, long endTime) {
		playShiftTimeChannel(currentChannel, beginTime, endTime);
	}

	/**
	 * @param currentChannel 回看频道对象
	 * @param seekTo         回看开始时间
	 * @param end            回看结束时间
	 */
	public void playShiftTimeChannel(DataChannel currentChannel, long seekTo, long end) {
		TvBusEngine.getInstance().func_stopGo();
		shiftPlayTime = seekTo;
		endPlayTime = end;

		playChannel(currentChannel);
	}

	public void reset() {
		clearReadChannelSourcce();
		stop();
	}

	public void resetPlay() {
		shiftPlayTime = 0;
		endPlayTime = 0;
		playLiveChannel(currentChannel);

	}

	public void resumePlay() {
		// Because getShiftInterval is now minus shiftPlayTime, the seek time works out to
		// shiftPlayTime to within the gap between the two clock reads; outside shift mode it is
		// the current time.
		playCurChannelWithShift(System.currentTimeMillis() - getShiftInterval(), endPlayTime);
	}

	public void setUserId(String userId) {
	}

	public void syncUser(int from) {
	}

	/**
	 * 停止播放
	 */
	public void shutDown() {
		
		// Tells the voice service that play has ended and shuts down PlaySourceManager; the player
		// itself is not stopped here.
		notifyXiriStatus(false);
		PlaySourceManager.getInstance().shutDown();
	}

	public void start() {
		player.start();
	}

	public void stop() {
		player.stopPlayback();
	}

	/**
	 * 切换频道，参数表示切换的偏移量
	 * 
	 * @param offset 偏移量，负数向前切换，正数向后切换
	 * @return 是否切换成功
	 */
	public boolean switchChannel(int offset) {

		DataType category = currentCategory;
		List<DataChannel> channels = currentChannelList;
		DataChannel from = currentChannel;
		if (from == null) {
			return false;
		}
		DataChannel to = getNextChannel(from, category, channels, offset, true);

		boolean isLoadLast = ChannelPrefs.getInstance().getBoolean("LOAD_LAST_CHANNEL", true);
		if (to == null) {
			view.noNextChannel();
			return false;
		}
		if (to.isVip()) {
			return false;
		}
		playLiveChannel(to);
		return true;
	}

	/**
	 * Read and cleared on the Rx computation thread, hence volatile.
	 */
	private volatile boolean fromRemote = false;
	private StreamParserTask urlParserTask = null;

	/**
	 * Rebuilds categories with favourite flags. A channel is marked favourite when its number, as
	 * a string, is in the list. The inner loop sets the flag false for each non-match and breaks
	 * on a match, so a channel ends up true only if some entry matches; for example, ["5"] marks
	 * channel 5. Matches not yet collected are also added to the temporary collect list. A null or
	 * empty list clears every flag, and categories whose channel list is null are kept as they
	 * are.
	 */
	public void syncCollectData(List<String> sSelfSelecChannleList) {
		List<DataType> currentDataList = new ArrayList<>();
		List<DataChannel> collectChannelList = new ArrayList<>();
		for (int i = 0; i < categories.size(); i++) {
			List<DataChannel> channeList = ChannelManager.getInstance().getDataTypeList(categories.get(i));
			DataType bean = categories.get(i);
			if (channeList != null) {
				if (sSelfSelecChannleList == null || sSelfSelecChannleList.size() == 0) {
					collectChannelList = new ArrayList<>();
					for (DataChannel channel : channeList) {
						channel.setFav(false);
						collectChannelList.add(channel);
					}
					bean.setChannels(collectChannelList);
					currentDataList.add(bean);

				} else {
					collectChannelList = new ArrayList<>();
					for (DataChannel channel : channeList) {
						for (int k = 0; k < sSelfSelecChannleList.size(); k++) {
							if (channel != null && sSelfSelecChannleList.get(k).equals(channel.getChannelNum() + "")) {
								channel.setFav(true);// 当前数据标记为有收藏的频道
								if (!ChannelPrefs.getInstance().isContainChannelCollect(channel)) {
									ChannelPrefs.getInstance().addTempCollect(channel);
								}
								break;// 查出相等就结束查询
							}
							channel.setFav(false);// 除开有收藏的频道都设置为未收藏
						}
						collectChannelList.add(channel);
					}
					bean.setChannels(collectChannelList);
					currentDataList.add(bean);
				}
			} else {
				currentDataList.add(bean);
				continue;
			}
		}
		categories = currentDataList;
	}

	public void volumeDown() {
		adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
	}

	public void volumeUp() {
		adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
	}

	/**
	 * 获取目标频道
	 *
	 * @param currentChannel
	 * @param dataType
	 * @param channelList
	 * @param position         偏移量
	 * @param addRelevant      切换时是否同步当前分类和频道列表
	 * @param alternativeIndex 补偿查找到的索引值
	 * @return 目标频道
	 */
	private DataChannel getNextChannel(DataChannel currentChannel, DataType dataType, List<DataChannel> channelList,
			int position, boolean addRelevant, int alternativeIndex) {
		if (currentChannel == null) {
			return null;
		}
		if (channelList == null || channelList.isEmpty()) {
			return null;
		}

		try {
			int size = channelList.size();
			int index = alternativeIndex;
			// A hint outside the list falls back to ChannelManager's lookup; a channel it cannot
			// locate yields the first channel.
			if (index < 0 || index >= size) {
				index = ChannelManager.getInstance().getIndexDataChannel(dataType, currentChannel);
			}
			if (index < 0 || index >= size) {
				return channelList.get(0);
			}
			index += position;
			boolean incrementDataType = false;
			DataType target = null;
			List<DataChannel> target_channels = null;
			DataChannel targetChannel;
			if (index < 0) {
				if (CategoryHelper.isFavoriteCategory(dataType)) {
					return channelList.get(size - 1);
				} else {
					target = ChannelManager.getInstance().getPreType(dataType);
					incrementDataType = true;
					target_channels = ChannelManager.getInstance().getDataTypeList(target);
					if (target != null && target_channels != null && !target_channels.isEmpty()) {
						if (addRelevant) {
							setCurrentCategory(target);
							setCurrentChannelList(target_channels);
						}
					} else {
						target_channels = channelList;
					}
					index = target_channels.size() - 1;
					targetChannel = target_channels.get(index);
				}
			} else if (index >= size) {
				if (CategoryHelper.isFavoriteCategory(dataType)) {
					return channelList.get(0);
				} else {
					target = ChannelManager.getInstance().getNextType(dataType);
					incrementDataType = true;
					target_channels = ChannelManager.getInstance().getDataTypeList(target);
					if (target != null && target_channels != null && !target_channels.isEmpty()) {
						if (addRelevant) {
							setCurrentCategory(target);
							setCurrentChannelList(target_channels);
						}
					} else {
						target_channels = channelList;
					}
					index = 0;
					targetChannel = target_channels.get(index);
				}
			} else {
				targetChannel = channelList.get(index);
			}

			/*
			 * 目标频道与原频道相同，或目标频道为VIP频道时，继续切换到下一个频道
			 */
			if (nextEquals(targetChannel, currentChannel)) {
				// Crossing into a category that is the same as the start one ends the search with
				// null instead of looping.
				if (incrementDataType) {
					if (target != null && !target.equals(dataType)) {
						// 切分类了
						return getNextChannel(targetChannel, target, target_channels, position,
								addRelevant, index);
					} else {
						return null;
					}

				} else {
					return getNextChannel(targetChannel, dataType, channelList, position, addRelevant, index);
				}
			} else if (targetChannel != null && targetChannel.isVip() && (currentChannel == null || !currentChannel.equals(targetChannel))) {
				if (incrementDataType) {
					if (target != null && !target.equals(dataType)) {
						// 切分类了
						return getNextChannel(targetChannel, target, target_channels, position,
								addRelevant, index);
					} else {
						return null;
					}
				} else {
					return getNextChannel(targetChannel, dataType, channelList, position, addRelevant, index);
				}
			} else {
				return targetChannel;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解析频道或播放地址，并交给播放器播放
	 */
	@SuppressLint("StaticFieldLeak")
	public class StreamParserTask extends AsyncTask {
		private String playUrl = "";
		private String streamId = "";
		// 频道没有播放源时的返回标记
		private String noStreamFlag = "FLG_NO_STREAM";
		private DataChannel channel;

		private StreamParserTask(String playUrl, String streamId) {
			this.playUrl = playUrl;
			this.channel = null;
			this.streamId = streamId;
		}

		/**
		 * In channel mode the channel only selects the mode and appears in logs; the stream data
		 * is read from the static currentChannel when the task runs.
		 */
		public StreamParserTask(DataChannel channel) {
			this.channel = channel;
		}

		private void beginParser() {
			executeOnExecutor(executor);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			if (isCancelled()) {
				if (channel != null) {
					LogUtil.v("LivePter:_xct:", "CANCEL 频道解析" + channel.getChannelName());
				} else {
					LogUtil.v("LivePter:_xct:", "CANCEL 源解析" + playUrl);
				}
				return null;
			}
			if (channel != null) {
				// Reads currentChannel at run time, so a channel change before this point makes
				// the task load the newer channel.
				if (currentChannel != null) {
					String id = currentChannel.getId();
					player.setChannelId(id);
					int mediaType = currentChannel.getMediaType();
					int index = 0;
					// Media type 2 and category 69991 use the streams embedded in the channel; all
					// others are fetched with the channel id and name.
					if (mediaType != 2 && currentChannel.getCategoryID() != 69991) {
						List<KkVideoStream> list = new StreamListLoader(context)
								.start(new String[]{currentChannel.getId(), currentChannel.getChannelName()});
						// A channel change during the load cancels this task: its list must not
						// replace the one the newer task loads.
						if (isCancelled()) {
							return null;
						}
						streams = list;
						if (list == null || list.size() == 0) {
							LogUtil.v("LivePter:_xct:",
									"channelId=" + id + "proto.getData() isnull..find next channel!");
							return noStreamFlag;
						}
					} else {
						// 使用频道自带的播放源
						List<KkVideoStream> channelStreamList = currentChannel.getStreams();
						// Only the URL and the 高清 label are copied into each new stream object.
						channelStreams = new ArrayList<>();
						if (channelStreamList != null) {
							for (KkVideoStream stream : channelStreamList) {
								KkVideoStream copy = new KkVideoStream();
								copy.setHd("高清");
								copy.setUrl(stream.getUrl());
								channelStreams.add(copy);
							}
						}
						streams = channelStreams;
					}
					if (streams != null && !streams.isEmpty()) {
						// 获取记忆播放源信息
						int successPlayIndex;
						if (ChannelPrefs.getInstance().getBoolean("KEY_JIYI_LAST", false)) {
							successPlayIndex = ChannelPrefs.getInstance()
									.getSuccessPlayIndex(currentChannel.getChannelName());
						} else {
							successPlayIndex = 0;
						}
						// A remembered index that does not fit the list leaves index at 0; for
						// example, a saved 5 with 3 streams plays stream 0.
						if (streams == null || successPlayIndex < streams.size()) {
							index = successPlayIndex;
						}
						streamPosition = index;
						String url;
						// The first stream whose isBack is true gets the shift parameters; if none
						// has, the chosen index's plain URL is played.
						if (shiftPlayTime > 0) {
							// 查找支持回看的播放源
							url = "";
							for (KkVideoStream stream : streams) {
								if (!stream.isBack()) {
									continue;
								}
								url = stream.getUrl() + "&seekTo=" + shiftPlayTime + "&endPlayTime=" + endPlayTime;
								LogUtil.v("LivePter:_xct:", "查找回看源=" + url);
								break;
							}
							if (TextUtils.isEmpty(url)) {
								url = streams.get(index).getUrl();
							}
						} else {
							url = streams.get(index).getUrl();
						}
						LogUtil.v("LivePter:_xct:", "originUrl=" + url);
						// Checked again just before touching the player, because loading the list
						// may have taken long enough for a channel change to cancel this task.
						if (isCancelled()) {
							if (channel != null) {
								LogUtil.v("LivePter:_xct:", "CANCEL 频道解析" + channel.getChannelName());
							} else {
								LogUtil.v("LivePter:_xct:", "CANCEL 源解析" + playUrl);
							}
							return null;
						}
						streamId = streams.get(index).getId();
						LogUtil.v("LivePter:_xct:", "read streamId=" + streamId);
						player.setStreamId(streamId);
						player.setDataSource(url);
						LogUtil.v("LivePter:_xct:", "read originUrl=" + url);
					} else {
						LogUtil.v("LivePter:_xct:", "load cache  mCurStreams is null=" + id);
					}
				} else {
					// With no current channel, asks switchChannel to move on one channel.
					LogUtil.v("LivePter:_xct:", "channel is null bean..find next channel!");
					switchChannel(1);
				}
			} else {
				LogUtil.v("LivePter:_xct:", "ParserTask_playUrl:" + playUrl);
				// Only non-blank URLs starting with "http" are played directly; anything else uses
				// playSource's URL when one is set.
				if (!StringUtils.isBlank(playUrl) && playUrl.startsWith("http")) {
					player.setStreamId(streamId);
					player.setDataSource(playUrl);
				} else if (playSource != null) {
					player.setStreamId(streamId);
					player.setDataSource(playSource.getUrl());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Only the no-stream flag leads to action; cancelled tasks never reach here, since
			// AsyncTask calls onCancelled for them instead.
			if (result instanceof String && ((String) result).equals(noStreamFlag) && view != null) {
				LogUtil.v("LivePter:_xct:", "频道没源列表！");
				view.showTipCanNotPlay();
			}
		}
	}

}
