package com.eltator.gamesdk.net.model;

/**
 * The guest sign-in session; its JSON is the login extension that the token check verifies.
 */
public class LoginReturn extends BaseData {
    private String uid;
    private String username;
    private String sessionid;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getSessionid() {
        return sessionid;
    }
}
