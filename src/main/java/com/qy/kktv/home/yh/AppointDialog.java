/*
 * Full-screen dialog that tells the user a booked programme is about to start and offers to watch
 * it or dismiss the notice. initView finds the message view and the two buttons and routes their
 * clicks to onClick. initAttentionData stores the channel name and content, sets state to 2 and
 * fills in the text. Watching sends a play broadcast that carries the channel id and is limited to
 * this app's package, then closes the dialog.
 */
package com.qy.kktv.home.yh;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.R;
import com.qy.kktv.home.d.YhContent;

import unnamed.BaseDialogFragment;

public class AppointDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The only value checked is 2, which initAttentionData sets once the data is present.
     */
    private int state;
    private String channelName;
    private YhContent content;
    private TextView messageView;
    private Button watchButton;
    private Button cancelButton;

    private void doNotWatch() {
        dismissAllowingStateLoss();
    }

    private void initAppointView() {
        // Skipped while the inherited context is null, because the title lookup needs it.
        if (context == null) return;
        // For example, channel "A" and title "B" give "A--B", which the HTML below shows in a
        // highlight colour.
        String name = channelName + "--" + content.getTitle(context);
        String tips = "您预约的\n <font color='#63D4FF'>" + name + "  </font>\n即将开始";
        watchButton.setText(R.string.watch_action);
        cancelButton.setText(R.string.cancel);
        messageView.setText(Html.fromHtml(tips));
    }

    public static AppointDialog newInstance() {
        AppointDialog dialog = new AppointDialog();
        dialog.setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.dialog_fullscreen);
        return dialog;
    }

    private void startWatch() {
        //发送播放广播
        Intent intent = new Intent();
        intent.setAction("com.belvodex.base.action.play_data");
        // Limits the broadcast to receivers in this app's own package.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("channelId", content.getChannelId());
        KkApplication.get().sendBroadcast(intent);

        // Allowing state loss lets the dialog close even after its host has saved state.
        dismissAllowingStateLoss();
    }

    @Override
    protected void bindListeners() {
        // state stays unset until initAttentionData runs, so any earlier call leaves the text as
        // laid out.
        if (state == 2) {
            initAppointView();
        }
    }


    public void initAttentionData(String channelName, YhContent content) {
        this.channelName = channelName;
        this.content = content;
        state = 2;
        bindListeners();
    }

    @Override
    protected void initView() {
        messageView = (TextView) getViewById(R.id.message);
        watchButton = (Button) getViewById(R.id.watch);
        cancelButton = (Button) getViewById(R.id.cancel);
        watchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.watch:
                startWatch();
                break;
            case R.id.cancel:
                doNotWatch();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_dialog_appoint;
    }
}
