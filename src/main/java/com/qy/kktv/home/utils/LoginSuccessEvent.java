package com.qy.kktv.home.utils;

/**
 * Posted on the app bus when QR login succeeds. It is a LoginEvent, so the player screen's
 * LoginEvent subscriber receives it (closes the login overlay and replays the channel).
 */
public class LoginSuccessEvent extends LoginEvent {
}
