package com.valvidex.SmartBracelet.jiangneng.util;

public class Util {
    private static long lastClickTime;

    /**
     * True for a tap within 500 ms of the last accepted one, which is then ignored; as in
     * SetTargetActivity, only accepted taps move lastClickTime and a difference of zero or less is
     * accepted.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
