/*
 * Defines the contract for a login panel. Subclasses implement show, hide, QR refresh and focus.
 * The base class holds three optional listeners that callers set beforehand and subclasses read:
 * one for remote-control keys, one for touch clicks and one for login success. Each setter
 * replaces the previous listener, and null clears it.
 */
package com.qy.kktv.home.fuabc;

import android.view.KeyEvent;

import com.qy.kktv.home.d.DataChannel;

public abstract class BaseLoginPanel {

    public interface KeyListener { // 遥控器监听
        boolean onKey(KeyEvent event, int keyCode);
    }

    public interface ClickCallback { // 触屏点击事件
        boolean onClick();
    }

    public interface LoginSuccessListener {
        void onSuccess();
    }

    protected KeyListener outerKeyListener;
    protected ClickCallback clickListener;
    protected LoginSuccessListener loginListener;

    public void setClickListener(ClickCallback clickListener) {
        this.clickListener = clickListener;
    }


    public void setLoginListener(LoginSuccessListener listener) {
        this.loginListener = listener;
    }

    /**
     * 设置遥控器按键监听
     */
    public void setOuterKey(KeyListener listener) {
        outerKeyListener = listener;
    }

    public abstract void show(DataChannel channel, String sceneName);

    public abstract void hide();

    /**
     * 刷新二维码
     */
    public abstract void refreshQrCode();

    public abstract boolean requestFocus();
}
