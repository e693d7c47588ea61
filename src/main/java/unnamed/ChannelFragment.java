/*
 * Hosts one SetPopupWindowViewKk menu view and keeps it in step with the channel that is playing.
 * The view is built once in onCreateView. After that the fragment is shown and hidden, not
 * rebuilt, so onHiddenChanged repeats the set-up on each show: it rebinds the fragment, passes the
 * presenter's streams and current stream position, moves focus into the menu, registers with
 * MenuTimeoutHandler and restarts its timer. The presenter comes from newInstance, or from a
 * LiveMainActivity host when that field is null.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qy.kktv.BaseFragment;
import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.home.settings.SetPopupWindowViewKk;
import com.qy.kktv.home.view.MenuTimeoutHandler;

/**
 * Settings menu fragment (MENU or long OK), shown in R.id.container_seting. It hosts
 * SetPopupWindowViewKk, hands it the current channel's streams each time it is shown, and
 * registers with MenuTimeoutHandler so it hides after 20 s without keys.
 */
public class ChannelFragment extends BaseFragment {

    private LivePresenter presenter;
    private SetPopupWindowViewKk setView;
    private boolean firstResume = true;

    /**
     * The presenter goes into a field, not into the arguments Bundle, so a fragment the system
     * recreates starts with it null and depends on getPresenter's fallback.
     */
    public static ChannelFragment newInstance(LivePresenter presenter) {
        ChannelFragment fragment = new ChannelFragment();
        fragment.presenter = presenter;
        return fragment;
    }

    private LivePresenter getPresenter() {
        // Looked up once and then cached; stays null when the host is not a LiveMainActivity.
        if (presenter == null && getActivity() instanceof LiveMainActivity) {
            presenter = ((LiveMainActivity) getActivity()).getLivePresenter();
        }
        return presenter;
    }

    /** Gives the menu the streams of the channel now playing and the one in use. */
    private void refreshChannel() {
        LivePresenter livePresenter = getPresenter();
        if (livePresenter == null) {
            // With no presenter the menu gets no streams and position -1.
            setView.setChannel(null, -1);
        } else {
            setView.setChannel(livePresenter.getStreams(), livePresenter.getCurStreamPosition());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView = new SetPopupWindowViewKk(context);
        setView.setFragmentManager(this);
        // The menu needs its channel before the view is returned, because the first show does not
        // pass through onHiddenChanged.
        refreshChannel();
        MenuTimeoutHandler.getInstance().setMenu(this);
        MenuTimeoutHandler.getInstance().resetTimer();
        return setView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later shows get focus from onHiddenChanged.
        if (firstResume && setView != null) {
            setView.initFocus();
        }
        // Cleared on every resume, so a later onResume, such as the activity coming back, does not
        // move focus again.
        firstResume = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // setView is null until onCreateView has run, so a hidden change before the view exists is
        // ignored.
        if (!hidden && setView != null) {
            setView.setFragmentManager(this);
            refreshChannel();
            setView.initFocus();
            MenuTimeoutHandler.getInstance().setMenu(this);
            MenuTimeoutHandler.getInstance().resetTimer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (setView != null) {
            // Passes the view teardown on to the menu view; the setView field still refers to it
            // afterwards.
            setView.onDestroy();
        }
    }
}
