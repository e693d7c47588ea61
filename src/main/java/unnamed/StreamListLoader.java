/*
 * start checks the in-memory StreamCache entry for the channel first, then falls back to the
 * HttpLoadTask round trip, which builds its request here and hands the response to parseResponse.
 * A non-empty parsed list is stored back into the cache as its JSON text. When the network gives
 * null or an empty list, the disk cache is tried before giving up. channelId is set by start and
 * read by parseResponse, so one loader must handle one load at a time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.d.KkVideoStream;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the play streams of one channel (streams_v3, input: channel id, channel name) on the
 * calling thread. The answer is {"errCode":0,"data":[stream, ...]}. A fresh list is kept in
 * StreamCache (memory for a minute, and on disk); the memory copy is used first, and the disk copy
 * when the server gives nothing.
 */
public class StreamListLoader extends HttpLoadTask<String, List<KkVideoStream>> {
    private static final String TAG = "StreamListLoader";
    private static final Type LIST_TYPE = new TypeToken<List<KkVideoStream>>() {
    }.getType();

    private final Context context;
    private String channelId;

    public StreamListLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<KkVideoStream> start(String... input) {
        // Only the first input is used as the channel id. Null or empty input returns null without
        // any cache or network access.
        channelId = input != null && input.length > 0 ? input[0] : null;
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        try {
            List<KkVideoStream> cached = StreamCache.getInstance().getMemory(channelId);
            // An empty cached list counts as a miss, just like a missing one.
            if (cached != null && !cached.isEmpty()) {
                return cached;
            }
        } catch (Exception ignored) {
            // memory cache not set up yet
        }
        List<KkVideoStream> streams = super.start(input);
        if (streams == null || streams.isEmpty()) {
            try {
                List<KkVideoStream> disk = StreamCache.getInstance().getDisk(channelId);
                if (disk != null && !disk.isEmpty()) {
                    return disk;
                }
            } catch (Exception ignored) {
            }
        }
        // When neither the network nor the disk gives streams, the network result (null or empty)
        // is returned as it is.
        return streams;
    }

    @Override
    protected Request buildRequest(String... input) {
        // input[0] is non-empty here, because start returned early otherwise.
        return ApiRepository.getInstance().getStreamRequest(input[0]);
    }

    @Override
    protected List<KkVideoStream> parseResponse(Response response, Exception e) {
        // e carries the failure when no response came. A response with an unsuccessful status is
        // logged as well.
        if (response == null || !response.isSuccessful()) {
            Log.w(TAG, "streams of " + channelId + " not loaded", e);
            return null;
        }
        try {
            JSONObject root = new JSONObject(response.body().string());
            // A missing errCode defaults to -1, so it fails like any nonzero code.
            if (root.optInt("errCode", -1) != 0) {
                return null;
            }
            JSONArray data = root.optJSONArray("data");
            if (data == null) {
                return null;
            }
            // Only the data array is serialized again and cached, so the cache holds the bare list
            // without the envelope.
            String json = data.toString();
            List<KkVideoStream> streams = new Gson().fromJson(json, LIST_TYPE);
            // Empty lists are returned to the caller but not cached.
            if (streams != null && !streams.isEmpty()) {
                try {
                    StreamCache.getInstance().put(channelId, json);
                } catch (Exception ignored) {
                    // cache not set up: the list is still returned
                }
            }
            return streams;
        } catch (Exception ex) {
            Log.w(TAG, "bad streams answer for " + channelId, ex);
            return null;
        }
    }
}
