/*
 * Shows a full-screen transparent tip dialog whose buttons open a follow-up dialog, either the
 * custom-code share dialog or the self-build dialog, and then dismiss the tip. The follow-up
 * dialogs are created lazily, kept in fields for reuse, and shown on this fragment's manager under
 * the shared static sourceTag.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.qy.kktv.R;

public class TipDialogFragment extends BaseDialogFragment {

    /**
     * Static and mutable, so a change affects the tag used by every instance for later follow-up
     * dialogs.
     */
    public static String sourceTag = "xs";

    private TextView selfTipButton, shareButton;

    /**
     * Use this factory rather than the constructor so the transparent full-screen style is
     * applied.
     */
    public static TipDialogFragment newInstance() {
        TipDialogFragment dialog = new TipDialogFragment();
        dialog.setStyle(STYLE_NORMAL, R.style.DialogFullScreenTransparent);
        return dialog;
    }

    private DiyCodeDialog shareCodeDialog;
    private SelfBuildDialog selfTipDialog;

    @Override
    protected void initView() {
        selfTipButton = getViewById(R.id.self_build_app_button);
        shareButton = getViewById(R.id.share_custom_code);
        selfTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow-up dialog is shown before dismissing, while this fragment still has a
                // fragment manager to show it on.
                showShareCodeDialog();
                dismissAllowingStateLoss();
            }
        });

        selfTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelfTipDialog();
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void showSelfTipDialog() {
        // Without a fragment manager the request is silently dropped.
        if (getFragmentManager() == null) {
            return;
        }
        // One instance is kept per tip dialog and reused on later clicks.
        if (selfTipDialog == null) {
            selfTipDialog = SelfBuildDialog.newInstance();
        }
        selfTipDialog.showSelf(getFragmentManager(), sourceTag);
    }

    public void showShareCodeDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        if (shareCodeDialog == null) {
            shareCodeDialog = DiyCodeDialog.newInstance();
        }
        shareCodeDialog.showSelf(getFragmentManager(), sourceTag);
    }

    /**
     * Intentionally empty because all click listeners are attached in initView.
     */
    @Override
    protected void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tip;
    }
}
