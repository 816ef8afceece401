/*
 * Calls the static ActivityThread.currentApplication by reflection. A missing class or method, or
 * a failed call, is rethrown as an IllegalStateException with the cause attached.
 */
package com.telrotia.hssdk.blankj;

import android.app.Application;

/**
 * 取得当前进程的 Application，供无需传入 Context 的工具类使用
 */
public final class Utils {
    private Utils() {
    }

    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
