/*
 * Shows an update prompt with the new version's name, its notes and confirm and cancel buttons.
 * setUpdateInfo has to run before the view is built, because initView reads versionName,
 * updateInfo and hideCancel to fill the title, message and cancel visibility. The click handlers
 * call whatever updateListener holds at click time, and initView installs its own listener there.
 * Confirm clears the force-update flag, records that update was clicked, posts a NormalDownload
 * event on RxBus and dismisses, while cancel only dismisses.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.NormalDownload;
import com.qy.kktv.home.utils.RxBus;

public class UpdateDialog extends BaseDialogFragment {
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;
    private TextView messageView;
    private String versionName;
    private String updateInfo;
    private boolean hideCancel;
    protected UpdateListener updateListener;

    public static UpdateDialog newInstance() {
        UpdateDialog dialog = new UpdateDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.CustomDialog);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    public void initView() {
        cancelButton = getViewById(R.id.btn_cancel);
        confirmButton = getViewById(R.id.btn_confirm);
        titleView = getViewById(R.id.tv_title);
        messageView = getViewById(R.id.tv_message);
        // Confirm starts focused, so the initial colors below match the confirm-focused state.
        confirmButton.requestFocus();
        // The version name is appended to the title text; a null name is shown as the text "null".
        titleView.setText(getResources().getString(R.string.find_new_version) + versionName);
        messageView.setText(updateInfo);
        cancelButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        confirmButton.setTextColor(context.getResources().getColor(R.color.colorPrimaryWhite));
        confirmButton.setBackground(context.getResources().getDrawable(R.drawable.button_border));

        // Each focus listener restyles both buttons only when its own button gains focus, so
        // losing focus is handled by the other button's listener.
        cancelButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cancelButton.setTextColor(context.getResources().getColor(R.color.colorPrimaryWhite));
                    confirmButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    confirmButton.setBackground(context.getResources().getDrawable(R.drawable.button_focused));
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so the listener installed last is the one that
                // runs.
                if (updateListener != null)
                    updateListener.onStart();
            }
        });

        confirmButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmButton.setBackground(context.getResources().getDrawable(R.drawable.button_normal));
                    confirmButton.setTextColor(context.getResources().getColor(R.color.colorPrimaryWhite));
                    cancelButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateListener != null)
                    updateListener.onCancel();
            }
        });
        // Replaces any listener set through setOnUpdateListener before initView ran, so a caller's
        // earlier listener is discarded.
        setOnUpdateListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onStart() {
                ChannelPrefs.getInstance().putValue("IS_FORCE_UPDATE", false);
                ChannelPrefs.getInstance().putValue("IS_CLICK_UPDATE", true);
                // Preferences are written before the download event is posted, so handlers of that
                // event already see IS_CLICK_UPDATE as true.
                RxBus.getDefault().post(new NormalDownload(false));
                // Dismissing while allowing state loss lets the dialog close even after its state
                // has been saved.
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
                dismissAllowingStateLoss();
            }
        });
        // GONE also removes the cancel button from the layout, leaving confirm as the only button.
        if (hideCancel)
            cancelButton.setVisibility(View.GONE);
    }

    @Override
    protected void bindListeners() {
    }

    public void setOnUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Only stores the values without touching any views, so calling it after initView has no
     * visible effect on the shown dialog.
     */
    public void setUpdateInfo(String versionName, String updateInfo, boolean hideCancel) {
        this.versionName = versionName;
        this.updateInfo = updateInfo;
        this.hideCancel = hideCancel;
    }

    public interface UpdateListener {
        void onStart();

        void onCancel();
    }
}
