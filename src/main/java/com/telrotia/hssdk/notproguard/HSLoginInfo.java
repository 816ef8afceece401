package com.telrotia.hssdk.notproguard;

/**
 * SDK 登录信息
 */
public class HSLoginInfo {
}
