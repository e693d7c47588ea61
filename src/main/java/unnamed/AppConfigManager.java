/*
 * Holds remote configuration fetched through ApiRepository in one process-wide instance and
 * answers UI queries from it. requestConfig subscribes asynchronously, so until a result arrives
 * each getter returns its fallback: false, an empty string or fixed default text.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.utils.RxTransformers;

public class AppConfigManager {


    public static AppConfigManager getInstance() {
        return instance;
    }

    public static AppConfigManager instance = new AppConfigManager();

    private ConfigData configData;

    @SuppressLint("CheckResult")
    public void requestConfig() {
        // Scheduling and exception mapping come from RxTransformers; errors go to a consumer with
        // an empty body, so any config loaded earlier stays in place.
        ApiRepository.getInstance().config()
                .compose(RxTransformers.schedulersTransformer())
                .compose(RxTransformers.exceptionTransformer())
                .subscribe(object -> onConfigLoaded(object), new ErrorConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * A result of any other type is ignored and the stored config keeps its current value.
     */
    private void onConfigLoaded(Object data) throws Exception {
        if (data instanceof ConfigData) {
            configData = (ConfigData) data;
            setConfigData(configData);
        }
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public void setConfigData(ConfigData configData) {
        this.configData = configData;
    }


    /*   显示热点   */
    public boolean showHot() {
        // True only when config is loaded and its exit-hot value is zero or negative; a value of 1
        // gives false.
        return configData != null && configData.getShow_exit_hot() <= 0;
    }

    public String getFeedBackPic() {
        return configData == null ? "" : configData.getFeedback_pic();
    }

    public String getFeedBackTip() {
        // Falls back to the fixed text both when config is missing and when its code description
        // is null or empty.
        return configData == null ? "关注公众号 \n 获取更多资源" : !TextUtils.isEmpty(configData.getCodeDesc())
                ? configData.getCodeDesc() : "关注公众号 \n 获取更多资源";
    }

    public String getOKPic() {
        return configData == null ? "" : configData.getOk_pic_right();
    }

    public String getQQInfo() {
        // Falls back to the fixed contact text when config is missing or its contact info is null
        // or empty.
        return configData == null || TextUtils.isEmpty(configData.getQq_contact_info()) ?
                "QQ群：123456789"
                : configData.getQq_contact_info();
    }

    public String getOfflinePic() {
        return configData == null ? "" : configData.getOffline_pic();
    }
}
