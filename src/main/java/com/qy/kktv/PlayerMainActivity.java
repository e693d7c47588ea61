/*
 * Runs the player screen's startup in order: record any voice-launch channel request in AppState,
 * decide whether the ad SDK is supported, then either show a full-screen splash ad or move
 * straight on. goNext is the single continuation: it marks the intent with EXTRA_FLAG, starts
 * TvBusEngine, runs a VPN check and binds the player inherited from LiveMainActivity. Key-up
 * events reach the ad manager only before that flag is set. Authorisation is requested again on
 * every onStart.
 */
package com.qy.kktv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.vallemex.advertsdk.KkAdManager;
import com.vallemex.advertsdk.core.external.IAdContainer;
import com.vallemex.advertsdk.core.external.listener.OnAdStatusListener;
import com.qy.kktv.home.utils.AuthManager;
import com.qy.kktv.home.utils.SecurityCheck;
import com.qy.kktv.state.AppState;
import com.tvbus.engine.TvBusEngine;

import unnamed.SdkInitializer;

public class PlayerMainActivity extends LiveMainActivity {

    private boolean fromVoice = false;
    private boolean adSupported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkFromVoice();

        // Must be computed before loadSplashVallemex, which reads it to decide whether an ad is
        // shown at all.
        adSupported = new SdkInitializer().isSupport(getContext());
        loadSplashVallemex();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkFromVoice() {
        fromVoice = getIntent().getBooleanExtra("from_voice", false);
        AppState.getInstance().setFromVoiceApi(fromVoice);
        // Only one selector is stored, in the priority described below; voice types 1, 2 and 3
        // match id, name and number.
        if (fromVoice) {
            /*
             * 语音启动应用时，extra 使用下列值之一：
             * channel_id 频道id
             * channel_name 频道名称
             * channel_num 频道号
             * 优先级由高到低依次为 channel_id、channel_name、channel_num
             */
            String channelId = getIntent().getStringExtra("channel_id");
            if (!TextUtils.isEmpty(channelId)) {
                //频道id
                AppState.getInstance().setVoiceType(1);
                AppState.getInstance().setVoiceParams(channelId);
                return ;
            }
            String channelName = getIntent().getStringExtra("channel_name");
            if (!TextUtils.isEmpty(channelName)) {
                //频道名称
                AppState.getInstance().setVoiceType(2);
                AppState.getInstance().setVoiceParams(channelName);
                return;
            }
            // A missing extra yields -1 and 0 is rejected too, so channel_num 5 stores "5" with
            // type 3 while 0 stores nothing.
            int channelNum = getIntent().getIntExtra("channel_num", -1);
            if (channelNum > 0) {
                //频道num
                AppState.getInstance().setVoiceParams(channelNum+"");
                AppState.getInstance().setVoiceType(3);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AuthManager.getInstance().getAuth(getActivity());
    }

    private void loadSplashVallemex() {
        if (!adSupported) {
            goNext();
            return;
        }
        IAdContainer fullScreenAdContainer = KkAdManager.getInstance().createFullScreenAdContainer(this);
        // Every end state (failure, finish, close, termination, skip) continues to goNext, and the
        // 5000 ms timeout bounds how long startup waits; display and fetch events need no action.
        fullScreenAdContainer.setTimeOut(5 * 1000L);
        fullScreenAdContainer.setAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onDisplaying() {
            }

            @Override
            public void onFetch() {
            }

            @Override
            public void onFailed(Throwable e) {
                goNext();
            }

            @Override
            public void onFinished() {
                goNext();
            }

            @Override
            public void onClosed() {
                goNext();
            }

            @Override
            public void onTerminated() {
                goNext();
            }

            @Override
            public void onSkipped() {
                goNext();
            }
        });
        fullScreenAdContainer.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Once goNext has set EXTRA_FLAG the splash phase is over and keys bypass the ad manager;
        // before that a supported ad container may consume the key.
        if (getIntent().getBooleanExtra(EXTRA_FLAG, false)) {
            return super.onKeyUp(keyCode, event);
        }
        if (adSupported && KkAdManager.getInstance().onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void goNext() {
        // All steps share one try block, so an exception in engine setup or the VPN check skips
        // bindPlayer and is only printed.
        try {
            getIntent().putExtra(EXTRA_FLAG, true);
            TvBusEngine.getInstance().init(getContext());
            TvBusEngine.getInstance().func_InitSdk();

            SecurityCheck securityCheck = new SecurityCheck();
            securityCheck.checkVpn(getContext());

            bindPlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleExtra(String action) {
        super.handleExtra(action);
    }

}
