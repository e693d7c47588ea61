/*
 * Loads and caches per-channel, per-day programme guides through EpgManager.getEpg and hands
 * results to callers on the main thread. loadProgram checks the programs cache first, then merges
 * overlapping requests for the same channel and day into one ProgramLoader kept in loadTasks,
 * whose callbacks all fire together before the loader is removed. A separate path,
 * getOnlinePrograms, fetches the same kind of data but stores only the YhContent lists in a static
 * cache read through getCachePrograms. The remaining helpers format days, build keys and find the
 * programme playing at a given time.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.JsonParser;
import com.qy.kktv.home.yh.AppointManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EpgManager2 {

    /**
     * Eagerly created singleton; the constructor is public, so other instances can exist, but
     * cachePrograms is static and shared by all of them.
     */
    private static EpgManager2 instance = new EpgManager2();

    public interface ProgramCallback {
        void onFinish(Program program);
    }

    /**
     * In-flight loads keyed by programKey; the map is created lazily on the first cache miss and
     * an entry is removed once its callbacks have run.
     */
    private Map<String, ProgramLoader> loadTasks;

    /**
     * Parsed guides keyed by programKey; nothing in this class removes entries, so a loaded day is
     * served again without a new getEpg call.
     */
    private Map<String, Program> programs = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper, so every ProgramCallback runs on the UI thread, including cache
     * hits.
     */
    private Handler handler = null;
    /**
     * Keyed as "timeSlot@channelId", a different form from programKey, so this cache and programs
     * never share entries.
     */
    private final static Map<String, List<YhContent>> cachePrograms = new ConcurrentHashMap<>();

    public EpgManager2() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A new SimpleDateFormat is built per call, so no formatter instance is shared between
     * threads; it uses the default locale and time zone.
     */
    public static String formatProgramDate(String pattern, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Produces the eight-digit yyyyMMdd day string that loadProgram and programKey use as the date
     * part.
     */
    public static String formatProgramDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static EpgManager2 getInstance() {
        return instance;
    }

    /**
     * Collects every callback waiting on one channel/day fetch; all of them receive the same
     * result.
     */
    class ProgramLoader {
        private List<ProgramCallback> callbacks;

        private EpgCallback epgCallback;

        public void addCallBack(ProgramCallback callback) {
            // Null callbacks are skipped, so a loader may have no listeners and still fill the
            // cache.
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            }
            if (callback != null) {
                callbacks.add(callback);
            }
        }

        /**
         * The callbacks list itself is handed to handleFinish, so callbacks added after the
         * request starts are still notified when the result is posted.
         */
        public void load(Context context, String channelId, String date, boolean isToday, ProgramCallback callback) {
            addCallBack(callback);
            epgCallback = new EpgCallback() {

                // A failure still goes through handleFinish, so waiting callbacks get null and the
                // task is removed, letting a later call start a new fetch.
                @Override
                public void onFail() {
                    // 数据下载失败
                    handleFinish(programKey(channelId, date), null, callbacks);
                }

                @Override
                public void onSuccess(String json) {
                    // program stays null for empty json or a parse exception; callbacks then
                    // receive null and nothing is cached.
                    Program program = null;
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            program = JsonParser.getInstance().parse(json, Program.class);
                        } catch (Exception e) {

                        }
                        if (program != null) {
                            if (program.getContent() != null && program.getContent().size() > 0) {
                                // Each entry is stamped with the requested channel id before the
                                // guide is cached.
                                for (YhContent yhContent : program.getContent()) {
                                    yhContent.setChannelId(channelId);
                                }
                            }

                            // 节目数据下载成功，写入缓存
                            programs.put(programKey(channelId, date), program);
                            // 检查并更新预约标识
                            AppointManager.getInstance(context).checkAndUpdateProgramAppointStatusByChannelId(channelId, program);
                        }
                    }
                    // 结果回调
                    handleFinish(programKey(channelId, date), program, callbacks);
                }
            };
            // Only one getEpg request is made per key while its loader stays in loadTasks.
            EpgManager.getInstance().getEpg(context, channelId, date, epgCallback);
        }
    }

    public void loadProgramByChannelId(Context context, String channelId, ProgramCallback callback) {
        // Uses today's day string from the device clock.
        loadProgram(context, channelId, formatProgramDate(System.currentTimeMillis()), callback);
    }

    public void loadProgramByChannelId(Context context, String channelId, String date, ProgramCallback callback) {
        loadProgram(context, channelId, date, callback);
    }


    /**
     * A blank channelId or date returns without ever calling callback.
     */
    public void loadProgram(Context context, String channelId, String date, ProgramCallback callback) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(date)) {
            return;
        }
        // 从缓存中查询
        Program program = getProgram(channelId, date);
        if (program != null) {
            // Cache hits are still posted to the main thread, so the callback never runs inside
            // this call.
            handleFinish(program, callback);
            return;
        }
        if (loadTasks == null) {
            loadTasks = new HashMap<>();
        }
        final String key = programKey(channelId, date);
        // 重复调用处理
        if (loadTasks.containsKey(key)) {
            // A request for a key already in flight joins the existing loader: two calls for the
            // same channel and day before the response make one fetch, and both callbacks fire.
            ProgramLoader loader = loadTasks.get(key);
            if (loader != null) {
                loader.addCallBack(callback);
                return;
            }
        }
        // 添加加载任务到列表
        ProgramLoader programLoader = new ProgramLoader();
        // The loader is registered before load starts, so a request arriving during the fetch
        // finds it.
        loadTasks.put(key, programLoader);
        programLoader.load(context, channelId, date, false, callback);
    }

    /**
     * Called from the main-thread runnable in handleFinish after that key's callbacks have run.
     */
    public synchronized void removeLoadTask(String key) {
        loadTasks.remove(key);
    }

    public Program getProgram(String channelId, String date) {
        String key = programKey(channelId, date);
        return programs.get(key);
    }

    /**
     * Example: "cctv1" and "20211231" give "cctv1-20211231". getAllProgramByChannelId splits at
     * the last "-".
     */
    public static String programKey(String channelId, String date) {

        return channelId + "-" + date;
    }

    private void handleFinish(Program program, final ProgramCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish(program);
                }
            });
        }
    }

    /**
     * Callbacks run before the key is removed, inside the same runnable; afterwards a failed key
     * is fetched anew while a successful one is served from programs.
     */
    private void handleFinish(String key, final Program program, final List<ProgramCallback> callbacks) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 结果回调
                if (callbacks != null && callbacks.size() > 0) {
                    for (ProgramCallback callback : callbacks) {
                        callback.onFinish(program);
                    }
                }
                // 从列表移除
                removeLoadTask(key);
            }
        });
    }

    public Program getProgram(String channelId) {
        return getProgram(channelId, formatProgramDate(System.currentTimeMillis()));
    }

    /**
     * Returns null rather than an empty list when channelId is blank or no key matches.
     */
    public List<Program> getAllProgramByChannelId(String channelId) {
        List<Program> datas = null;
        if (TextUtils.isEmpty(channelId) || programs == null || programs.size() < 0) return datas;
        for (String key : programs.keySet()) {
            if (TextUtils.isEmpty(key) && programs.get(key) != null) continue;
            // "cctv1-20211231" splits at its last "-" into ["cctv1", "20211231"], so ids holding
            // "-" ("mgzb-...") match too. Element 0 is compared with channelId.
            int cut = key.lastIndexOf('-');
            String[] parts = cut < 0 ? new String[]{key} : new String[]{key.substring(0, cut), key.substring(cut + 1)};
            if (parts != null && parts.length > 1) {
                // The match is exact on the part before the last "-", so "cctv1" does not pick up
                // keys for "cctv10".
                if (channelId.equals(parts[0])) {
                    if (datas == null) {
                        datas = new ArrayList<>();
                    }
                    datas.add(programs.get(key));
                }
            }
        }
        return datas;
    }

    public interface ResultCallback {
        void result(List<YhContent> list);
    }

    /**
     * 直接获取缓存当天的数据
     */
    public List<YhContent> getCachePrograms(String channelId) {
        // Reads only what getOnlinePrograms stored; guides loaded through loadProgram are not in
        // this cache.
        return getCachePrograms(channelId, DateUtils.getTodayDateStr());
    }

    /**
     * 根据频道id 和 节目 时段 获取 对应 缓存 节目单数据
     *
     * @param timeSlot  20211231 ，yyyyMMdd 格式值
     */
    public List<YhContent> getCachePrograms(String channelId, String timeSlot) {
        if (channelId != null && timeSlot != null) {
            // Example: timeSlot T and channel "cctv1" look up "T@cctv1"; a null argument returns
            // null.
            return cachePrograms.get(String.format("%s@%s", timeSlot, channelId));
        }
        return null;
    }

    /**
     * 根据频道 id 直接获取当天 在线的数据
     */
    public void getOnlinePrograms(Context context, String channelId, ResultCallback callback) {
        getOnlinePrograms(context, channelId, DateUtils.getTodayDateStr(), callback);
    }

    /**
     * 根据频道id 和 节目 时段 获取 对应 节目单数据
     *
     * @param timeSlot  20211231 ，yyyyMMdd 格式值
     */
    public void getOnlinePrograms(Context context, String channelId, String timeSlot, ResultCallback callback) {
        if (channelId != null && timeSlot != null) {
            // Each call with non-null arguments goes to getEpg without checking either cache, and
            // the result is not posted to the main thread, so callback runs on whichever thread
            // EpgManager calls back on.
            EpgManager.getInstance().getEpg(context, channelId, timeSlot, new EpgCallback() {

                @Override
                public void onSuccess(String result) {
                    try {
                        Program program = JsonParser.getInstance().parse(result, Program.class);
                        // Missing or empty content counts as failure, so only non-empty lists are
                        // cached and callback receives either a non-empty list or null.
                        if (program != null && program.getContent() != null && !program.getContent().isEmpty()) {
                            List<YhContent> list = program.getContent();
                            cachePrograms.put(String.format("%s@%s", timeSlot, channelId), list);
                            if (callback != null) {
                                callback.result(list);
                            }
                        } else {
                            onFail();
                        }
                    } catch (Throwable throwable) {
                        // Parse errors are turned into onFail, giving callback a null result.
                        onFail();
                    }
                }

                @Override
                public void onFail() {
                    if (callback != null) {
                        callback.result(null);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.result(null);
            }
        }
    }

    /**
     * 根据列表数据寻址 相关 节目信息
     */
    public YhContent getProgramInfoByTime(List<YhContent> lists, long time) {
        // Start is inclusive and end exclusive, so at a boundary the later programme wins: with
        // 10:00-11:00 and 11:00-12:00, time 11:00 returns the second; the first match in list
        // order is returned, otherwise null.
        if (lists != null && !lists.isEmpty()) {
            try {
                for (YhContent content : lists) {
                    if (time >= content.getStartTime() && time < content.getEndTime()) {
                        return content;
                    }
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /**
     * 对一个列表信息中正在播放的节目信息进行寻址
     */
    public YhContent getProgramNowInfo(List<YhContent> lists) {
        return getProgramInfoByTime(lists, System.currentTimeMillis());
    }

    /**
     * 获取 2条 节目单 信息（当前 + 1），超出范围则为null
     */
    public List<String> getProgramBillInfo(List<YhContent> lists) {
        // Returns at most two "playTime title" lines, for the programme playing now and the next
        // one by list position; null when nothing is playing now or on any exception.
        try {
            if (lists == null || lists.isEmpty()) {
                return null;
            }
            final long time = System.currentTimeMillis();
            List<String> billList = new ArrayList<>();

            for (int i = 0; i < lists.size(); i++) {
                YhContent content = lists.get(i);
                if (time >= content.getStartTime() && time < content.getEndTime()) {
                    billList.add(String.format("%s %s", content.getPlayTime(), content.getTitle()));
                    // When the current programme is last in the list, the result has one element.
                    if (i + 1 < lists.size()) {
                        YhContent next = lists.get(i + 1);
                        billList.add(String.format("%s %s", next.getPlayTime(), next.getTitle()));
                    }
                    return billList;
                }
            }
        } catch (Throwable throwable) {
        }
        return null;
    }
}
