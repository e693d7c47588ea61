/*
 * Shows a two-button dialog. Close only dismisses it. Clean shows a success toast, clears the
 * custom channel file and the user channels ChannelManager has loaded on a new thread, then
 * dismisses. Focus starts on the close button, and each button's text colour follows its own
 * focus.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.utils.ChannelFileUtils;
import com.qy.kktv.home.utils.ChannelManager;

public class CleanSelfDialog extends BaseDialogFragment implements View.OnClickListener, View.OnFocusChangeListener  {

    private TextView closeButton;
    private TextView cleanButton;

    public static String TAG = "CleanSelfDialog";

    /**
     * setStyle has to run before the dialog is created, so the theme is applied here, before the
     * fragment is shown.
     */
    public static CleanSelfDialog newInstance() {
        CleanSelfDialog dialog = new CleanSelfDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_KKTV_Dialog);
        return dialog;
    }

    private void initDefaultChannelFile() {
        ChannelFileUtils.getLocalCustomChannelFile(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_clean_self;
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void initView() {
        closeButton = getViewById(R.id.close_btn);
        cleanButton = getViewById(R.id.clean_btn);
        // The buttons must be found before bindEvent, which uses them straight away.
        bindEvent();
    }

    public void bindEvent() {
        closeButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        closeButton.setOnFocusChangeListener(this);
        cleanButton.setOnFocusChangeListener(this);

        // Initial focus goes to close, so pressing confirm right after opening dismisses the
        // dialog rather than clearing anything.
        closeButton.requestFocus();
    }

    public void cleanSelf() {
        // The toast is shown at once; the clean-up runs on its own thread after this method
        // returns.
        ToastUtil.show("清空自建频道成功");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The stored file is cleared first, then the channels already read into memory.
                ChannelFileUtils.cleanFile();
                //异步清除已经读取了的
                ChannelManager.getInstance().cleanUserChannel();
            }
        };
        new Thread(task).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                dismissAllowingStateLoss();
                break;
            case R.id.clean_btn:
                cleanSelf();
                // dismissAllowingStateLoss does not throw if the fragment's state has already been
                // saved.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused button gets the normal colour, and an unfocused one gets text_unfocused.
        switch (v.getId()) {
            case R.id.close_btn:
                if(hasFocus) {
                    closeButton.setTextColor(getResources().getColor(R.color.selector_item_channel_normal));
                } else {
                    closeButton.setTextColor(getResources().getColor(R.color.text_unfocused));
                }
                break;
            case R.id.clean_btn:
                if(hasFocus) {
                    cleanButton.setTextColor(getResources().getColor(R.color.selector_item_channel_normal));
                } else {
                    cleanButton.setTextColor(getResources().getColor(R.color.text_unfocused));
                }
                break;
        }
    }
}
