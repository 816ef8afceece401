/*
 * Shows a short toast using the current Application as context, so callers need no Activity.
 */
package com.telrotia.hssdk.util;

import android.widget.Toast;

import com.telrotia.hssdk.blankj.Utils;

public class CommonUtils {
    public static void showToast(String msg) {
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
    }
}
