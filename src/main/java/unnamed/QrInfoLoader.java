/*
 * Fetches a QR record over HTTP in the background step, parses the JSON reply into a QrInfo and
 * hands it to a listener. Callers set url, headers and listener through the chained use methods
 * before the loader runs. doInBackground yields a QrInfo or null, and onPostExecute routes that
 * result to the listener.
 */
package unnamed;

import android.text.TextUtils;

import com.qy.kktv.home.d.QrInfo;
import com.qy.kktv.home.utils.HttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class QrInfoLoader extends AsyncLoader<QrInfo>{

    private Map<String, String> headers;
    private QrInfoListener listener;
    private String url;
    /**
     * Set when the code 101 retry fires and never cleared, so each loader instance retries at most
     * once.
     */
    private boolean retried = false;

    @Override
    protected QrInfo doInBackground() {
        // A null or empty url skips the request and yields null.
        if(TextUtils.isEmpty(url)){
            return null;
        }
        try {
            String json = HttpUtils.doHttpGetString(url,headers);
            if(TextUtils.isEmpty(json)){
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            // code 101: retry the request once
            if(code == 101 && !retried){
               retried = true;
               return doInBackground();
            }
            // Codes other than 101, and a second 101, are not rejected; parsing goes on to the
            // data object.
            JSONObject dataObject= jsonObject.getJSONObject("data");

            if(dataObject!=null){
                QrInfo qrInfo = new QrInfo();
                // Each field is read in its own try, so a missing or mistyped field only leaves
                // that setter uncalled, and the partly filled QrInfo is still returned.
                try {
                    String ticket = dataObject.getString("ticket");
                    qrInfo.setTicket(ticket);
                }catch (Exception e){
                }
                try {
                    String qrUrl = dataObject.getString("url");
                    qrInfo.setUrl(qrUrl);
                }catch (Exception e){
                }
                try {
                    long seconds = dataObject.getLong("expire_seconds");
                    qrInfo.setExpire_seconds(seconds);
                }catch (Exception e){
                }
                return qrInfo;
            }
        } catch (Exception e) {

        }
        // Network errors, JSON errors and a missing code all end here as null, which onPostExecute
        // reports as onFail.
        return null;
    }

    @Override
    protected void onPostExecute(QrInfo data) throws Exception {
       if(data==null){
           if(listener!=null) {
               listener.onFail();
           }
       }else{
           if(listener!=null) {
               listener.onSuccess(data);
           }
       }
    }

    public QrInfoLoader useHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public QrInfoLoader useListener(QrInfoListener listener) {
        this.listener = listener;
        return this;
    }

    public QrInfoLoader useUrl(String url) {
        this.url = url;
        return this;
    }
}
