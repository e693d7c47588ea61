package com.qy.kktv.home.utils;

/**
 * Bus event: the user logged in; the player screen closes the login overlay and plays again.
 */
public class LoginEvent {
}
