package com.qy.kktv.home.fuabc;

import com.qy.kktv.home.utils.LoginResult;

/**
 * onQrInvalid gets -1 with a null msg when a result is found invalid locally.
 */
public interface LoginCallback {

    /**
     * 登录成功
     */
    void onSuccess(LoginResult result);

    /**
     * 轮询直到过期
     */
    void onLoginTimeOut();

    /**
     * 二维码过期或者无效
     * @param errorCode 错误码
     * @param msg 提示信息
     */
    void onQrInvalid(int errorCode, String msg);
}
