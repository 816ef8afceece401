/*
 * Posts to the redPacketListInfo path on the SDK server, which HttpUtil redirects when
 * hssdk.server is set; the given callback receives the result.
 */
package com.telrotia.hssdk.util;

import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;

/**
 * 悬浮窗相关请求
 */
public class logic_suspended_win {
    public static void requestRedPacketListInfo(HttpCallBack callBack) {
        HttpUtil.url("https://www.sdk-host.example/mobile/AppGame/redPacketListInfo").post(callBack);
    }
}
