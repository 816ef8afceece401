/*
 * Each public getter fixes the resource type (layout, id or drawable) and looks the name up in the
 * Context's own package.
 */
package com.telrotia.hssdk.util;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no such resource exists, so a missing name gives 0 rather
        // than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
