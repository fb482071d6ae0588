/*
 * Filled from the token check's data; only suc can be set here. EltatorPay sends getUserID with
 * each order, and EltatorUser parses getExtension back into the session.
 */
package com.eltator.game.sdk.verify;

/**
 * The user the token check verified.
 */
public class TwUser {
    private int userID;
    private String sdkUserID;
    private String username;
    private String token;
    private String extension;
    private boolean suc;

    public int getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getExtension() {
        return extension;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }
}
