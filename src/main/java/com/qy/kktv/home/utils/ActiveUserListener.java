/*
 * Callback that reports one boolean telling whether the user is active.
 */
package com.qy.kktv.home.utils;

public interface ActiveUserListener {
    void activeUser(boolean active);
}
