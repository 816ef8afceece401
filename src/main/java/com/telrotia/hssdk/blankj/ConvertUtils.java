/*
 * Converts dp to pixels with the current Application's density, rounding through
 * DimensionUtil.dip2px.
 */
package com.telrotia.hssdk.blankj;

import com.telrotia.hssdk.util.DimensionUtil;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    public static int dp2px(float dpValue) {
        return DimensionUtil.dip2px(Utils.getApp(), dpValue);
    }
}
