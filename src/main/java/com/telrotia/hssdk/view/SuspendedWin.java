/*
 * Holds one lazily created shared instance whose public isShowRed flag the two notify methods set
 * and clear, logging each change at debug level.
 */
package com.telrotia.hssdk.view;

import android.util.Log;

/**
 * 悬浮菜单：红点状态
 */
public class SuspendedWin {
    private static SuspendedWin suspendedWin;
    public boolean isShowRed = false;

    /**
     * The method is synchronized so that racing first calls still create a single instance.
     */
    public static synchronized SuspendedWin getSuspendedWin() {
        if (suspendedWin == null) {
            suspendedWin = new SuspendedWin();
        }
        return suspendedWin;
    }

    public void notifyRedShow() {
        Log.d("SuspendedWin", "notifyRedShow");
        isShowRed = true;
    }

    public void notifyRedNoShow() {
        Log.d("SuspendedWin", "notifyRedNoShow");
        isShowRed = false;
    }
}
