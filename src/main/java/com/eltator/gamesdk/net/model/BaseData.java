package com.eltator.gamesdk.net.model;

/**
 * Fields every platform answer carries: ret is 1 on success, msg says why otherwise.
 */
public class BaseData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
