/*
 * Applies a minimum-height value to a View through the AutoAttr hooks, and reads a View's current
 * minimum height back. generate decides which base argument receives 32768, the same value attrVal
 * returns, and getMinHeight uses the getter from Jelly Bean on, otherwise reading the View field
 * mMinHeight by reflection.
 */
package com.sdk.autolayout.attr;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MinHeightAttr extends AutoAttr {
    public MinHeightAttr(int pxVal, int baseWidth, int baseHeight) {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected int attrVal() {
        return 32768;
    }

    @Override
    protected boolean defaultBaseWidth() {
        return false;
    }

    @Override
    protected void execute(View view, int val) {
        // Any exception from setting the height is swallowed and not reported to the caller.
        try {
            view.setMinimumHeight(val);
        } catch (Exception e) {
        }
    }

    // baseFlag: 1 = base on width, 2 = base on height, 3 = default
    public static MinHeightAttr generate(int pxVal, int baseFlag) {
        MinHeightAttr minHeightAttr = null;
        // Example: generate(40, 1) builds MinHeightAttr(40, 32768, 0), flag 2 moves 32768 to
        // baseHeight, flag 3 passes zeros for both, and any other flag returns null, so callers
        // must check the result.
        switch (baseFlag) {
            case 1:
                minHeightAttr = new MinHeightAttr(pxVal, 32768, 0);
                break;
            case 2:
                minHeightAttr = new MinHeightAttr(pxVal, 0, 32768);
                break;
            case 3:
                minHeightAttr = new MinHeightAttr(pxVal, 0, 0);
                break;
            default:
                break;
        }
        return minHeightAttr;
    }

    public static int getMinHeight(View view) {
        int minHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            minHeight = view.getMinimumHeight();
        } else {
            try {
                Field field = View.class.getDeclaredField("mMinHeight");
                field.setAccessible(true);
                // If the field lookup or read fails, the exception is swallowed and 0 is returned.
                minHeight = (Integer) field.get(view);
            } catch (Exception e) {
            }
        }
        return minHeight;
    }
}
