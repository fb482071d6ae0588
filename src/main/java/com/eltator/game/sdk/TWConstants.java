package com.eltator.game.sdk;

public class TWConstants {
    /**
     * Set on logout; the next login result clears it.
     */
    public static boolean ISUPDATA_ACCOUNT = false;

    public static final int CODE_INIT_SUCCESS = 1;
    public static final int CODE_LOGOUT_SUCCESS = 8;
    public static final int CODE_PAY_SUCCESS = 10;
    public static final int CODE_PAY_FAIL = 11;
    public static final int CODE_PAY_CANCEL = 33;
}
