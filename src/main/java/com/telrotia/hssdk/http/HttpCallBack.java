/*
 * Subclasses must implement onSuccess. By default onFailed only logs the code, message and error
 * text at error level, and getSdkLoginInfo does nothing unless overridden.
 */
package com.telrotia.hssdk.http;

import android.util.Log;

import com.telrotia.hssdk.notproguard.HSLoginInfo;

/**
 * 请求回调，均在主线程执行
 */
public abstract class HttpCallBack {
    public abstract void onSuccess(String res, String msg);

    public void onFailed(String code, String msg, String errorMsg) {
        Log.e("HttpCallBack", "请求失败 code=" + code + " msg=" + msg + " errorMsg=" + errorMsg);
    }

    public void getSdkLoginInfo(HSLoginInfo loginInfo) {
    }
}
