package com.sdk.autolayout.attr;

import android.view.View;

/**
 * One layout attribute in design pixels, scaled on the screen's width or height.
 */
public abstract class AutoAttr {
    /**
     * pxVal is measured in design pixels and scaled to the screen before execute applies it.
     */
    protected int pxVal;
    protected int baseWidth;
    protected int baseHeight;

    public AutoAttr(int pxVal, int baseWidth, int baseHeight) {
        this.pxVal = pxVal;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    protected abstract int attrVal();

    protected abstract boolean defaultBaseWidth();

    protected abstract void execute(View view, int val);
}
