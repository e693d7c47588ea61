/*
 * Unwraps the "data" object of a JSON response and passes its text to a subclass's parseData.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonDataParser<T> {

    protected abstract T parseData(String data);

    public T parser(String json) throws JSONException {
        // Null or empty input returns null without calling parseData; input that is not a JSON
        // object throws JSONException.
        if (TextUtils.isEmpty(json))
            return null;
        JSONObject jsonObject = new JSONObject(json);
        String dataJson = "";
        try {
            // When "data" is missing or not an object, dataJson stays empty and parseData receives
            // "".
            JSONObject dataObject = jsonObject.getJSONObject("data");
            dataJson = dataObject.toString();
        } catch (Exception e) {
        }
        return parseData(dataJson);
    }


}
