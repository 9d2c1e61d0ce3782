/*
 * Returns the screen's density factor, for example 2.0 on a 320 dpi screen.
 */
package com.valrovo.plugin;

import android.content.Context;

public class DeviceUtil {

    public static float getDesity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
