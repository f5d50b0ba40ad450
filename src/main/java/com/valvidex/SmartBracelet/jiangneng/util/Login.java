package com.valvidex.SmartBracelet.jiangneng.util;

import android.os.Handler;

import com.valvidex.SmartBracelet.jiangneng.http.impl.HttpReqImpl;

public class Login {

    /**
     * Asks the server for a session: the handler gets what=1 with the session id as obj, or what=0
     * when refused or unreachable.
     */
    public static void getSession(Handler handler, String user, String password) {
        HttpReqImpl.getInstance().send(handler, "/login", HttpReqImpl.form("user", user, "password", password), 1, 0, 0);
    }
}
