/*
 * Exit dialog fragment whose layout holds an ad area and three buttons: settings, exit and cancel.
 * initView wires the buttons to the inherited exitListener and gives cancel the first focus. It
 * scales and bolds whichever button is focused, then asks the ad SDK for a corner ad placed inside
 * the ad area. The ad container lives from initView until onDismiss closes it, and a failure
 * reported by the SDK hides the ad area.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qy.kktv.home.R;
import com.vallemex.advertsdk.KkAdManager;
import com.vallemex.advertsdk.core.external.IAdContainer;
import com.vallemex.advertsdk.core.external.listener.OnAdStatusListener;

/**
 * Exit confirmation that shows the ad SDK's corner ad above its three buttons. The ad area is
 * hidden when no ad comes; the ad is closed when the dialog goes.
 */
public class SdkExitDialog extends PlayerExitView implements View.OnFocusChangeListener {

    private FrameLayout adContainerView;
    private TextView setMenuButton;
    private TextView exitButton;
    private TextView cancelButton;
    private IAdContainer adContainer;

    public static SdkExitDialog newInstance() {
        SdkExitDialog dialog = new SdkExitDialog();
        // Style 0 is DialogFragment.STYLE_NORMAL.
        dialog.setStyle(0, R.style.push_dialog);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adsdk_dialog_exit;
    }

    @Override
    protected void initView() {
        adContainerView = getViewById(R.id.adsdk_exit_ad_container);
        setMenuButton = getViewById(R.id.adsdk_exit_settings);
        exitButton = getViewById(R.id.adsdk_exit_confirm);
        cancelButton = getViewById(R.id.adsdk_exit_cancel);

        // Focus starts on cancel, so pressing confirm right away closes the dialog rather than
        // exiting.
        cancelButton.requestFocus();
        cancelButton.requestFocusFromTouch();

        setMenuButton.setOnClickListener(view -> {
            // Dismissing before showSetMenu also closes the ad, through onDismiss.
            dismissAllowingStateLoss();
            if (exitListener != null) {
                exitListener.showSetMenu();
            }
        });
        // Exit does not dismiss the dialog; what happens next is left to the listener.
        exitButton.setOnClickListener(view -> {
            if (exitListener != null) {
                exitListener.exit();
            }
        });
        cancelButton.setOnClickListener(view -> dismissAllowingStateLoss());

        setMenuButton.setOnFocusChangeListener(this);
        exitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        showAd();
    }

    private void showAd() {
        // The area is made visible up front and hidden again only when onFailed fires.
        adContainerView.setVisibility(View.VISIBLE);
        adContainer = KkAdManager.getInstance().createCornerAdContainer(getActivity());
        adContainer.setParentView(adContainerView);
        adContainer.setAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onFetch() {
            }

            @Override
            public void onDisplaying() {
            }

            @Override
            public void onFailed(Throwable e) {
                // Collapses the ad area so the empty space is not kept when no ad can be shown.
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onTerminated() {
            }

            @Override
            public void onSkipped() {
            }
        });
        adContainer.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The null check covers a dismissal before showAd ran. Clearing the field makes a second
        // dismissal skip the close.
        if (adContainer != null) {
            adContainer.close();
            adContainer = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A focused button grows to 110% and turns bold; losing focus restores 100% and the normal
        // typeface.
        view.setScaleX(hasFocus ? 1.1f : 1.f);
        view.setScaleY(hasFocus ? 1.1f : 1.f);
        ((TextView) view).setTypeface(hasFocus ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    protected void bindListeners() {
    }
}
