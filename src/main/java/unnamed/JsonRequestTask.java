/*
 * Fetches a URL by HTTP GET, with optional headers and signing, and checks the JSON errCode. When
 * errCode is 0, it passes the raw body to the JsonDataParser. The chained setters configure the
 * task. doInBackground records errorCode and errorMessage, and onPostExecute uses them to call the
 * Listener's onFail on a null result, or onSuccess otherwise.
 */
package unnamed;

import android.text.TextUtils;

import com.qy.kktv.home.utils.HttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class JsonRequestTask<T> extends AsyncLoader<T> {

    private Map<String,String> headers;
    private String             url;
    private Listener listener;
    private SignRequest signer;
    private String errorMessage;

    private JsonDataParser<T> parser;
    private boolean retried = false;
    /**
     * Stays -1 when the URL or body is empty, or when an exception occurs before errCode is read,
     * so onFail then receives -1.
     */
    private int errorCode = -1;

    @Override
    protected T doInBackground() {
        if(TextUtils.isEmpty(this.url)) {
            return null;
        }
        try {
            String requestUrl = this.url;
            if(this.signer!=null) {
                requestUrl = this.signer.sign(requestUrl, this.headers);
            }
            String json = HttpUtils.doHttpGetString(requestUrl, this.headers);
            if(!TextUtils.isEmpty(json)) {
                JSONObject root = new JSONObject(json);
                int err = root.getInt("errCode");
                // Error 101 is retried once before giving up
                if(err == 101 && !retried) {
                    retried = true;
                    // The recursion signs and fetches again from the unsigned url; with retried
                    // now set, a second 101 is reported as the error.
                    return this.doInBackground();
                }
                this.errorCode = err;
                if(err == 0) {
                    // A null from the parser still leads to onFail, with code 0 and no message.
                    return this.parser.parser(json);
                } else {
                    this.errorMessage = root.getString("msg");
                }
            }
        }catch(Exception e) {
        }
        // Exceptions are swallowed, so failures show up only as a null result.
        return null;
    }

    public JsonRequestTask setParser(JsonDataParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public JsonRequestTask setSignRequest(SignRequest req) {
        this.signer = req;
        return this;
    }

    public JsonRequestTask useHeaders(Map<String,String> headers) {
        this.headers = headers;
        return this;
    }

    public JsonRequestTask useListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public JsonRequestTask useUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected void onPostExecute(T result) throws Exception {
        super.onPostExecute(result);
        if(result == null) {
            if(listener!=null) {
                listener.onFail(errorCode, errorMessage);
            }
            return;
        }
        if(this.listener!=null) {
            this.listener.onSuccess(result);
        }
    }

    public interface Listener<T> {
        void onSuccess(T result);
        void onFail(int code, String msg);
    }
}
