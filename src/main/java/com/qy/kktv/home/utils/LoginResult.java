/*
 * Holds the outcome of a QR login poll. A flag tracks whether a user id was ever set, so 0 and
 * "missing" can be told apart.
 */
package com.qy.kktv.home.utils;

/**
 * What a successful QR login poll returns: the user id and the authorization token.
 */
public class LoginResult {
    private String authorization;
    private long userId;
    /**
     * Set only by setUserId. Without it, an id of 0 would be indistinguishable from no id.
     */
    private boolean hasUserId;

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    /** Empty string while no user id was set. */
    public String getUserId() {
        // For example, setUserId(0) gives "0", while a fresh instance gives "".
        return hasUserId ? String.valueOf(userId) : "";
    }

    public void setUserId(long userId) {
        this.userId = userId;
        this.hasUserId = true;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + getUserId() + ", authorization=" + authorization + "}";
    }
}
