/*
 * Wraps the spUtils preferences file of the current Application; each getInstance call builds a
 * new wrapper over that same file.
 */
package com.telrotia.hssdk.blankj;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return new SPUtils(Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * With isCommit the write goes through commit and finishes synchronously; otherwise apply
     * updates memory at once and writes to disk later.
     */
    public void put(String key, boolean value, boolean isCommit) {
        if (isCommit) {
            sp.edit().putBoolean(key, value).commit();
        } else {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public String getString(String key) {
        // A missing key yields an empty string.
        return sp.getString(key, "");
    }
}
