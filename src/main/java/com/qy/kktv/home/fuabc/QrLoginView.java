/*
 * View contract of the QR login screen. The presenter pushes the QR bitmap, results and errors
 * through it, and reads the login type back.
 */
package com.qy.kktv.home.fuabc;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * The screen QrLoginPresenter drives.
 */
public interface QrLoginView {
    void updateQr(Bitmap bitmap, Map<String, String> dialog);

    void loginSuccess();

    void loginFail();

    void wxFail(int code, String text);

    void qrInvalid();

    int getLoginType();

    void hideAll();
}
