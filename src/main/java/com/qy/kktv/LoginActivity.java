/*
 * Gates entry to the player behind a device activation check. On creation it refreshes stored
 * preferences, loads market data and asks ActivationManager whether the device is already active.
 * An active device goes straight to PlayerMainActivity; otherwise the numeric keypad layout is
 * built. Digits reach codeInput from on-screen buttons or remote number keys, and the send button
 * passes the trimmed code to ActivationManager.getAuth with activeListener as callback. Both
 * callbacks move to the main looper before touching views or starting the next activity.
 */
package com.qy.kktv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.utils.ActivationManager;
import com.qy.kktv.home.utils.ActiveUserListener;
import com.qy.kktv.home.utils.AppContext;
import com.qy.kktv.home.utils.AppInfo;
import com.qy.kktv.home.utils.NetworkUtils;
import com.qy.kktv.home.utils.PrefsStore;

import unnamed.ToastUtil;

public class LoginActivity extends FragmentActivity implements View.OnClickListener {
    private TextView digit1Button;
    private TextView digit2Button;
    private TextView digit3Button;
    private TextView digit4Button;
    private TextView digit5Button;
    private TextView digit6Button;
    private TextView digit7Button;
    private TextView digit8Button;
    private TextView digit9Button;
    private TextView digit0Button;
    private TextView deleteButton;
    private TextView clearButton;
    private TextView sendCodeButton;
    private EditText codeInput;
    private TextView macText;

    /**
     * Used by checkHasActive so the result is handled on the UI thread whatever thread
     * ActivationManager calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * ORed with the reported result in both activation callbacks; when true the user is sent on
     * even if activation reports false.
     */
    private boolean isVerified = false;
    /**
     * 0 selects the activation-code rules: at least 8 characters before sending and a cap of 10
     * before appending. Any other value uses a cap of 3 and skips the 8-character check.
     */
    private int inputMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here, so the window stays empty until the checkHasActive callback
        // either builds the keypad or leaves.
        PrefsStore.getInst().freshData();

        AppContext.getMarketData();
        checkHasActive();
    }

    private void checkHasActive() {
        ActivationManager.getInstance().hasActiveDevice(this, new ActiveUserListener() {
            @Override
            public void activeUser(boolean b) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only an inactive, unverified device sees the keypad, so initViews runs
                        // only on this path and the views stay unset otherwise.
                        if (!b && !isVerified) {
                            initViews();
                        } else {
                            goMain();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Remote number keys append directly, outside appendBoardContent, so its length cap and
        // focus jump do not apply; KEYCODE_7 minus KEYCODE_0 gives 7, appended as "7".
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                codeInput.append("" + (keyCode - KeyEvent.KEYCODE_0));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.send_code_button:
                // In mode 0 a short code only shows a toast: "1234567" has length 7 and is
                // rejected, while "12345678" is sent.
                if (inputMode == 0 && (TextUtils.isEmpty(codeInput.getText()) || codeInput.getText().length() < 8)) {
                    showBoardHint();
                    return;
                }
                // The length test above counts the untrimmed text; only the value sent is trimmed.
                sendSmsCode(codeInput.getText().toString().trim());
                break;
            case R.id.clear_button:
                codeInput.setText("");
                break;
            case R.id.delete_button:
                String nowInputContent = codeInput.getText().toString();
                if (TextUtils.isEmpty(nowInputContent)) {
                    return;
                }
                // A single character is cleared outright; longer text loses its last character and
                // the cursor is put back at the end.
                if (nowInputContent.length() == 1) {
                    codeInput.setText("");
                } else {
                    codeInput.setText(nowInputContent.substring(0, nowInputContent.length() - 1));
                    codeInput.setSelection(codeInput.getText().length());
                }
                break;
            case R.id.digit_0_button:
            case R.id.digit_1_button:
            case R.id.digit_2_button:
            case R.id.digit_3_button:
            case R.id.digit_4_button:
            case R.id.digit_5_button:
            case R.id.digit_6_button:
            case R.id.digit_7_button:
            case R.id.digit_8_button:
            case R.id.digit_9_button:
                // The digit entered is the button's own label text, so the layout's labels decide
                // what each key enters.
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    appendBoardContent(textView.getText().toString());
                }

                break;
        }
    }

    private void showBoardHint() {
        ToastUtil.show("请输入8位验证码");
    }

    /**
     * Posting with a 0 ms delay runs the result on the UI thread at the next pass of the main
     * queue. Success stores HAS_LOGIN_KEY and goes to the player; failure only shows an error
     * toast and leaves the typed code in place.
     */
    private ActiveUserListener activeListener = new ActiveUserListener() {
        @Override
        public void activeUser(final boolean b) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (b || isVerified) {
                        ChannelPrefs.getInstance().putBoolean("HAS_LOGIN_KEY", true);
                        goMain();
                    } else {
                        //验证失败
                        ToastUtil.show("激活码错误！");
                    }

                }
            }, 0);

        }
    };

    private void sendSmsCode(String s) {
        // Without a network no request is made, and the code stays in the field for a retry.
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            ActivationManager.getInstance().getAuth(this, s, activeListener);

        } else {
            ToastUtil.show("网络连接失败，请先检查网络");
        }
    }

    /**
     * Appends one keypad label while the current length is at most the cap. In mode 0 the cap is
     * 10, so lengths 0 to 10 accept a digit and the field can reach 11 characters; adding the 11th
     * moves focus to the send button so the remote's OK key submits. With the cap of 3 up to 4
     * characters fit and focus stays put.
     */
    private void appendBoardContent(String content) {

        String nowInputContent = codeInput.getText().toString();
        int length = nowInputContent.length();
        int inputNum = 3;
        if (inputMode == 0) {
            inputNum = 10;
        }

        if (length > inputNum) {
            return;
        }

        String newContent = nowInputContent + content;

        codeInput.setText(newContent);
        codeInput.setSelection(codeInput.getText().length());
        if (length == inputNum && inputMode == 0) {

            sendCodeButton.requestFocus();
            sendCodeButton.requestFocusFromTouch();
            return;
        }
    }

    /**
     * NEW_TASK is required because the intent is started from the base context; finish removes
     * this screen so back from the player does not return here.
     */
    private void goMain() {
        Intent i = new Intent(getBaseContext(), PlayerMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        ChannelPrefs.getInstance().putBoolean("HAS_LOGIN_KEY", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so the warning reappears each
        // time the user returns without a connection.
        if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
            ToastUtil.show("网络连接失败，请先检查网络~");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void initViews() {
        setContentView(R.layout.activity_login);
        digit1Button = findViewById(R.id.digit_1_button);
        digit2Button = findViewById(R.id.digit_2_button);
        digit3Button = findViewById(R.id.digit_3_button);
        digit4Button = findViewById(R.id.digit_4_button);
        digit5Button = findViewById(R.id.digit_5_button);
        digit6Button = findViewById(R.id.digit_6_button);
        digit7Button = findViewById(R.id.digit_7_button);
        digit8Button = findViewById(R.id.digit_8_button);
        digit9Button = findViewById(R.id.digit_9_button);
        digit0Button = findViewById(R.id.digit_0_button);
        sendCodeButton = findViewById(R.id.send_code_button);
        clearButton = findViewById(R.id.clear_button);
        deleteButton = findViewById(R.id.delete_button);
        codeInput = findViewById(R.id.code_input);
        macText = findViewById(R.id.mac_text);


        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);


        // Initial focus on digit 1 lets a remote D-pad start on the keypad.
        digit1Button.requestFocus();
        macText.setText("mac:" + AppInfo.getdiid(getBaseContext()));
    }


}
