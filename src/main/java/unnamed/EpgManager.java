/*
 * Looks up EPG text for a channel id and a date, picking one of two sources by the id's prefix.
 * Asynchronous requests go through one shared single-thread executor, so they run one at a time in
 * the order submitted. The callback then runs on that executor thread, with onFail for a blank
 * result and onSuccess otherwise.
 */
package unnamed;

import android.content.Context;

import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EpgManager {
    private static EpgManager instance=new EpgManager();

    /**
     * Static and shared by all callers, so a slow lookup delays every request queued after it.
     */
    private static ExecutorService executor= Executors.newSingleThreadExecutor();

    public static EpgManager getInstance(){
        return instance;
    }

    public void getEpg(Context context, String channelId, String date, ResultCallback callback){
        executor.execute(new EpgTask(context,channelId,date,callback));

    }

    public static String getEpg(Context context,String id,String date){
        if (StringUtils.isBlank(id)) return "";
        if (StringUtils.isBlank(date)){
            date= DateUtils.getNowDate("yyyyMMdd");
        }
        String epg="";
        if (id.startsWith("mgzb-")){
            epg = new MgzbEpgSource().getEpg(context,
                    id, id.replace("-", "://"), date);
        }else {
            if (id.startsWith("hd-") || id.startsWith("gq-")) {
                id = id.replace("hd-", "").replace("gq-", "");
            }
            epg = new EpgFetcher2().getEpg(context, id, id, date);
        }
        return epg;
    }

    /**
     * An inner class, so each task holds the manager; the Context is kept until the task runs.
     */
    private class EpgTask implements Runnable{
        private Context context;
        private final String channelId;
        private final String date;
        private final ResultCallback callback;

        EpgTask(Context context,String channelId,String date,ResultCallback callback){
            this.context=context;
            this.channelId=channelId;
            this.date=date;
            this.callback=callback;
        }
        @Override
        public void run() {
            String epg=getEpg(context,channelId,date);
            callback(epg,callback);

        }
    }
    private void callback(String epg,ResultCallback callback){
        // A null callback means the lookup still runs, but its result is dropped.
        if (callback==null)return;
        if (StringUtils.isBlank(epg)){
            callback.onFail();
        }else {
            callback.onSuccess(epg);
        }
    }
}
