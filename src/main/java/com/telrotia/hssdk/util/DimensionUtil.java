/*
 * Reads screen sizes and density from the display metrics of the given Context's resources.
 */
package com.telrotia.hssdk.util;

import android.content.Context;

public class DimensionUtil {
    /** 屏幕宽度（px） */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（px） */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 33 dp at
        // density 1.5 is 49.5, plus 0.5 gives 50.
        return (int) (dpValue * scale + 0.5f);
    }
}
