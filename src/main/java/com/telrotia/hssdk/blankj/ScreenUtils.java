/*
 * Returns the screen width in pixels from the current Application's display metrics.
 */
package com.telrotia.hssdk.blankj;

import com.telrotia.hssdk.util.DimensionUtil;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return DimensionUtil.getWidth(Utils.getApp());
    }
}
