/*
 * Does for minimum width what MinHeightAttr does for height: execute sets the view's minimum
 * width, generate maps a base flag onto constructor arguments using attrVal's 8192, and
 * getMinWidth reads the current value through the getter from Jelly Bean on, otherwise through the
 * View field mMinWidth by reflection.
 */
package com.sdk.autolayout.attr;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinWidthAttr extends AutoAttr {
    public MinWidthAttr(int pxVal, int baseWidth, int baseHeight) {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected int attrVal() {
        return 8192;
    }

    @Override
    protected boolean defaultBaseWidth() {
        return true;
    }

    @Override
    protected void execute(View view, int val) {
        // Unlike MinHeightAttr.execute, exceptions here reach the caller.
        view.setMinimumWidth(val);
    }

    @SuppressLint("NewApi")
    public static int getMinWidth(View view) {
        int minWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            minWidth = view.getMinimumWidth();
        } else {
            try {
                Field field = View.class.getDeclaredField("mMinWidth");
                field.setAccessible(true);
                // Any reflection failure is swallowed and leaves minWidth at 0.
                minWidth = (Integer) field.get(view);
            } catch (Exception e) {
            }
        }
        return minWidth;
    }

    // baseFlag: 1 = base on width, 2 = base on height, 3 = default
    public static MinWidthAttr generate(int pxVal, int baseFlag) {
        MinWidthAttr minWidthAttr = null;
        // Flag 1 gives MinWidthAttr(px, 8192, 0), flag 2 gives (px, 0, 8192), flag 3 zeros, and
        // any other flag yields null.
        switch (baseFlag) {
            case 1:
                minWidthAttr = new MinWidthAttr(pxVal, 8192, 0);
                break;
            case 2:
                minWidthAttr = new MinWidthAttr(pxVal, 0, 8192);
                break;
            case 3:
                minWidthAttr = new MinWidthAttr(pxVal, 0, 0);
                break;
            default:
                break;
        }
        return minWidthAttr;
    }
}
