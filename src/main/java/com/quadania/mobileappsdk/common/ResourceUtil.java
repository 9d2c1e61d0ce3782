/*
 * Each getter passes the name and one resource type to Resources.getIdentifier in the context's
 * package, so names must match the host's resource files.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;

/**
 * Finds the host app's resources by name, so the SDK's code does not depend on the host's R.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    /**
     * Returns 0 when nothing matches; the lookup runs on every call, with no cache.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
