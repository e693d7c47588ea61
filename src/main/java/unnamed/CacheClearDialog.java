/*
 * Reuses the dialog_clean_self layout, changing its title and confirm label to the reset texts.
 * Either button closes the dialog, and only confirm runs resetApp first. Focus changes recolour
 * the button text.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.settings.PrefsStore;
import com.qy.kktv.home.utils.GlideImageLoader;

import java.io.File;

/**
 * "重置应用" in the settings menu: after confirmation it clears the app's caches (cache folder,
 * image memory cache, the channel list's cache markers) and its settings (the main settings
 * file). Favourites are kept.
 */
public class CacheClearDialog extends BaseDialogFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private TextView cancelButton;
    private TextView confirmButton;

    public static CacheClearDialog newInstance() {
        CacheClearDialog dialog = new CacheClearDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_KKTV_Dialog);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_clean_self;
    }

    @Override
    protected void initView() {
        TextView title = getViewById(R.id.tv_clean_title);
        title.setText(R.string.reset_app_tip);
        cancelButton = getViewById(R.id.close_btn);
        confirmButton = getViewById(R.id.clean_btn);
        confirmButton.setText(R.string.reset_app_confirm);
    }

    @Override
    protected void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnFocusChangeListener(this);
        confirmButton.setOnFocusChangeListener(this);
        // Cancel takes the first focus, so an immediate OK resets nothing.
        cancelButton.requestFocus();
    }

    /** Deletes the app's caches and settings; runs off the main thread. */
    private void resetApp() {
        // Folders and the prefs store are taken here, before onClick dismisses the dialog, and the
        // thread uses only these final locals.
        final File cacheDir = context.getCacheDir();
        final File externalCacheDir = context.getExternalCacheDir();
        final PrefsStore cacheMarkers = new PrefsStore(context);
        // The image memory cache and channel prefs are cleared at once on the main thread; only
        // file and marker deletion waits for the thread.
        GlideImageLoader.clearMemoryCache(context);
        ChannelPrefs.getInstance().clearAll();
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheMarkers.clear();
                deleteChildren(cacheDir);
                deleteChildren(externalCacheDir);
            }
        }).start();
        // The toast appears immediately, before the background deletion has finished.
        ToastUtil.show(getString(R.string.reset_app_done));
    }

    private static void deleteChildren(File dir) {
        // getExternalCacheDir can return null, and listFiles returns null for a missing or
        // unreadable folder; both end here without deleting anything.
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are removed first because File.delete fails on a non-empty folder.
                // Failed deletes are ignored, and the two cache folders themselves are kept.
                deleteChildren(child);
            }
            child.delete();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            resetApp();
        }
        // dismissAllowingStateLoss does not throw if the activity's state has already been saved.
        dismissAllowingStateLoss();
    }

    /**
     * The cast holds because this listener is set only on the two TextView buttons.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((TextView) v).setTextColor(getResources().getColor(hasFocus ? R.color.settings_button_text_focused : R.color.settings_button_text));
    }
}
