/*
 * Each post call starts a new thread that sends a POST with an empty body, reads the status, and
 * hands the result to the callback through a Handler bound to the main looper. A 2xx body goes to
 * onSuccess along with the status message. Any other status, and any IOException, goes to onFailed
 * through fail. read drains a stream fully into a UTF-8 string.
 */
package com.telrotia.hssdk.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK 服务器请求：子线程发送，主线程回调。
 * 设置 hssdk.server（系统属性）后，发往 SDK 服务器的请求改发到该地址。
 */
public class HttpUtil {
    private static final String SDK_SERVER = "https://www.sdk-host.example";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;

    private HttpUtil(String url) {
        this.url = url;
    }

    public static HttpUtil url(String url) {
        String server = System.getProperty("hssdk.server");
        // Only the prefix is replaced: the path after SDK_SERVER, such as
        // /mobile/AppGame/redPacketListInfo, is appended to the property value, and any URL
        // without the prefix passes through unchanged.
        if (server != null && url.startsWith(SDK_SERVER)) {
            url = server + url.substring(SDK_SERVER.length());
        }
        return new HttpUtil(url);
    }

    public void post(final HttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Opening and then closing the output stream sends the empty request body.
                    conn.getOutputStream().close();
                    final int code = conn.getResponseCode();
                    final String msg = conn.getResponseMessage();
                    // For example, a 404 carrying a JSON body goes to onFailed as code "404", with
                    // that body as errorMsg.
                    if (code >= 200 && code < 300) {
                        final String body = read(conn.getInputStream());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(body, msg);
                            }
                        });
                    } else {
                        // If reading the error body throws, the catch below reports code -1
                        // instead.
                        fail(callBack, String.valueOf(code), msg, read(conn.getErrorStream()));
                    }
                } catch (IOException e) {
                    Log.e("HttpUtil", "请求失败 " + url, e);
                    fail(callBack, "-1", e.getMessage(), null);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void fail(final HttpCallBack callBack, final String code, final String msg, final String errorMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailed(code, msg, errorMsg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream may return null when there is no error body, and that case yields an
        // empty string.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
