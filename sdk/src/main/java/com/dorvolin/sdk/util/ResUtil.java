/*
 * Resolves SDK resources by name at runtime through Resources.getIdentifier in the host's package,
 * so the code needs no generated R class; the typed getters only fix the resource type.
 */
package com.dorvolin.sdk.util;

import android.content.Context;

/**
 * 按名字查找宿主包里的资源 id（SDK 的资源随游戏一起打包）
 */
public class ResUtil {

    public static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name, and the id getters pass that 0 on to the
        // caller.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) { return getIdentifier(context, name, "layout"); }
    public static int getLayout(Context context, String name) { return getLayoutId(context, name); }
    public static int getId(Context context, String name) { return getIdentifier(context, name, "id"); }
    public static int getViewId(Context context, String name) { return getId(context, name); }
    public static int getDrawableId(Context context, String name) { return getIdentifier(context, name, "drawable"); }
    public static int getColorId(Context context, String name) { return getIdentifier(context, name, "color"); }
    public static int getStyle(Context context, String name) { return getIdentifier(context, name, "style"); }

    /**
     * 字符串资源的文字；没有这个名字时返回空串
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        // Checking for 0 first avoids the NotFoundException that context.getString would throw for
        // an invalid id.
        return id == 0 ? "" : context.getString(id);
    }
}
