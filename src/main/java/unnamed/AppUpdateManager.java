/*
 * Runs an in-app update flow. checkUpdate fetches the latest release description, compares its
 * version code with the installed one, and tells the UpdateView whether to show a forced or a
 * normal prompt. The newer release is kept in latestEntity, which startDownload and
 * cancelDownloadTask read, so they only act after a check has found an update. Download callbacks
 * set the shared UpdateHelper.isDownloading flag, send progress to the forced or the normal UI,
 * and pass a finished file to UpdateHelper.installApp.
 */
package unnamed;

import android.app.Activity;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.settings.AppVersionUtils;
import com.qy.kktv.home.update.DownloadCallback;
import com.qy.kktv.home.update.UpdateHelper;
import com.qy.kktv.home.update.UpdateManager;
import com.qy.kktv.home.utils.RxTransformers;

import java.io.File;

public class AppUpdateManager {
    // 更新的view
    private UpdateView view;
    private Activity activity;
    /**
     * Holds the last check result; setIsUpdate also writes it to ChannelPrefs.
     */
    private boolean isUpdate = false;
    /**
     * Newest release found by checkUpdate; it stays null until a check finds a higher version
     * code, and a later check that finds none leaves it as it was.
     */
    private UpdateEntity latestEntity;

    public AppUpdateManager(Activity activity, UpdateView view) {
        this.activity = activity;
        this.view = view;

    }

    /**
     * Sets the field and the ChannelPrefs flag together so the two stay in step.
     */
    private void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
        ChannelPrefs.getInstance().setIsNeedUpdate(isUpdate);
    }

    // 检查新版本
    public void checkUpdate(boolean manual) {
        // The manual flag only decides whether the "already newest" and failure toasts appear;
        // automatic checks stay silent.
        ApiRepository.getInstance().update()
                .compose(RxTransformers.schedulersTransformer())
                .compose(RxTransformers.exceptionTransformer())
                .subscribe(data -> {
                    if (data instanceof ApkUpdateData) {
                        ApkUpdateData updateData = (ApkUpdateData) data;
                        if (null != updateData && null != updateData.getData()) {
                            // First gate, against AppVersionUtils: a server code of 12 with 12
                            // installed returns here without changing isUpdate or latestEntity.
                            if (updateData.getData().getVersionCode() <= AppVersionUtils.getVersionCode(activity)) {
                                // is already newest
                                if (manual) {
                                    ToastUtil.show("已经是最新版本了");
                                }
                                return;
                            }
                            UpdateEntity entity = updateData.getData();
                            // Second gate uses UpdateHelper's version code and also rejects
                            // negative codes; a server code of 13 with 12 installed passes and
                            // records the entity.
                            if (entity != null && entity.getVersionCode() >= 0
                                    && entity.getVersionCode() > UpdateHelper.getVersionCode(activity)) {
                                // has new version
                                setIsUpdate(true);
                                latestEntity = entity;
                                // A forced update gets its own prompt, so the normal prompt is
                                // always passed false here.
                                if (entity.isForceUpdate()) {
                                    view.showForceUpdate(entity.getVersion(), latestEntity.getDesc());
                                } else {
                                    view.showNormalUpdate(entity.getVersion(), latestEntity.getDesc(), entity.isForceUpdate());
                                }
                            } else {
                                // no new version
                                setIsUpdate(false);
                                if (manual) {
                                    ToastUtil.show("已经是最新版本了");
                                }
                            }

                        }
                    }
                }, new ErrorConsumer<Throwable>() {
                    // For automatic checks, errors are dropped and isUpdate keeps its previous
                    // value.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (manual) {
                            ToastUtil.show("检查更新失败");
                        }
                    }
                });
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    // 取消下载
    public void cancelDownloadTask() {
        // With no recorded release there is no download to stop.
        if (latestEntity != null) {
            UpdateManager.stopDownload(activity, latestEntity);
        }
    }

    // 下载新版本apk并安装
    public void startDownload(boolean forceUpdate) {
        // The forced progress view is shown before the null check, so a forced call with no
        // latestEntity shows it but starts no download.
        if (forceUpdate) {
            view.showForceDownloadProgress();
        }
        if (latestEntity == null) {
            return;
        }
        if (!forceUpdate) {
            // A normal download starts its progress bar at 0 percent.
            view.showDownLoadProgress(0);
        }
        UpdateHelper.startDownload(latestEntity, new DownloadCallback() {
            @Override
            public void onCancelled() {
                UpdateHelper.isDownloading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                UpdateHelper.isDownloading = false;
                if (!forceUpdate) {
                    view.showDownLoadException(throwable);
                }
                // Both modes get showConnectFail; normal mode gets showDownLoadException first.
                view.showConnectFail(throwable);
            }

            @Override
            public void onLoading(long current, long total) {
                UpdateHelper.isDownloading = true;
                if (forceUpdate) {
                    // The percentage is computed in long arithmetic before the int cast: 512 of
                    // 2048 bytes gives 512*100/2048 = 25.
                    view.setForceProgress((int) (current * 100 / total));
                } else {
                    view.showDownLoadProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onStarted() {
                UpdateHelper.isDownloading = true;
                view.startDownLoad();
            }

            @Override
            public void onSuccess(File file) {
                UpdateHelper.isDownloading = false;
                if (!forceUpdate) {
                    view.hideProgress();
                }
                // The progress UI is hidden before a null file returns, so a null result ends with
                // no install.
                if (file == null) return;
                // A file whose path lacks the .apk suffix is renamed to temp.apk in the app's
                // files directory, and that path is installed.
                if (!file.getAbsolutePath().endsWith(".apk")) {
                    File temp = new File(activity.getFilesDir(), "temp.apk");
                    file.renameTo(temp);
                    UpdateHelper.installApp(activity, temp);
                } else {
                    UpdateHelper.installApp(activity, file);
                }
            }
        }, activity);
    }

    public interface UpdateView {
        // 展示强制更新UI
        void showForceUpdate(String version, String desc);

        // 普通更新
        void showNormalUpdate(String version, String desc, boolean forceUpdate);

        // 不更新，展示版本信息
        void showVersion(String version, String desc);

        // 展示强制更新下载loading UI
        void showForceDownloadProgress();

        // 展示下载progress UI
        void showDownLoadProgress(int progress);

        // 开始下载
        void startDownLoad();

        // 下载失败
        void showDownLoadException(Throwable e);

        // 显示连接失败
        void showConnectFail(Throwable e);

        // 隐藏所有progress UI
        void hideProgress();

        /**
         * Receives the forced-download percentage computed in onLoading.
         */
        void setForceProgress(int progress);
    }

}
