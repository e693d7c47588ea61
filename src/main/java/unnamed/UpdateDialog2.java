/*
 * Full-screen update dialog whose start button requests a download. initView wires the button to
 * the current DownloadStarter and installs one that posts a NormalDownload(true) event on RxBus
 * and records two update flags in ChannelPrefs. Callers then push download percentages through
 * setProgress, which shows the progress row until 100 is reached. The back key is consumed, so it
 * cannot close the dialog.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qy.kktv.home.R;
import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.NormalDownload;
import com.qy.kktv.home.utils.RxBus;

public class UpdateDialog2 extends BaseDialogFragment {

    private ProgressBar progress;
    private TextView progressText;
    protected UpdateListener updateListener;
    protected DownloadStarter downLoadListener;
    private Button startButton;
    private LinearLayout progressLayout;

    public static UpdateDialog2 newInstance() {

        UpdateDialog2 dialog = new UpdateDialog2();

        dialog.setStyle(STYLE_NORMAL, R.style.DialogFullScreenTransparent);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_force;
    }

    public interface UpdateListener {
        void onStart();

        void onCancel();
    }

    public interface DownloadStarter {
        void downLoad();
    }

    @Override
    public void initView() {
        progressLayout = getViewById(R.id.update_progress_layout);
        progressLayout.setVisibility(View.GONE);
        progress = getViewById(R.id.update_progress_bar);
        progressText = getViewById(R.id.update_progress_text);
        progress.setMax(100);
        startButton = getViewById(R.id.update_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so the starter set most recently is the one
                // used.
                if (downLoadListener != null) {
                    downLoadListener.downLoad();
                }

            }
        });
        // Installed on every initView, this replaces any starter set earlier through
        // setOnstartDownLoad.
        setOnstartDownLoad(new DownloadStarter() {
            @Override
            public void downLoad() {
                RxBus.getDefault().post(new NormalDownload(true));
                ChannelPrefs.getInstance().putValue("IS_FORCE_UPDATE", true);
                ChannelPrefs.getInstance().putValue("IS_CLICK_UPDATE", true);


            }
        });
    }

    @Override
    public boolean keyBack(int keycode) {
        if (keycode == KeyEvent.KEYCODE_BACK) {//退出程序

            if (context instanceof LiveMainActivity) {
                ((LiveMainActivity) context).doubleExitApp();
            }

            // Back is consumed even when the context is not a LiveMainActivity, so it never
            // reaches the base handling.
            return true;
        }
        return super.keyBack(keycode);
    }

    public void setOnUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setOnstartDownLoad(DownloadStarter downLoadListener) {
        this.downLoadListener = downLoadListener;
    }

    /**
     * Needs initView to have run, since the views are looked up there; for example 40 shows the
     * row with the text 已下载40% and the bar at 40 of 100.
     */
    public void setProgress(int prog) {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText("已下载" + prog + "%");
        progress.setProgress(prog);
        // Only exactly 100 hides the row again; a value above 100 leaves it shown.
        if (prog == 100) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners() {

    }

}
