/*
 * Shows a draggable bubble as an overlay window and, on tap, a second overlay window holding the
 * ZTFabTabView menu beside it. One lazily built instance sets up both windows, while static fields
 * hold the views, their layout params, the window manager and two flags: isAdd (bubble attached)
 * and isTabshowing (menu open). The host drives attachment through onResume, onPause and destory.
 * Bubble touch callbacks move it, toggle the menu or bring it back, and onActionUp restarts a 5000
 * ms timer whose message 1 shrinks the bubble to a half-width state marked by mParams.x of -1.
 */
package com.valrovo.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

public class ZTGiantFab implements ZTFabTabView.ZTGiantFabCallback {

    private Context mContext;
    private static ZTFabTabView mFabTabView;
    private static ZTFabImageTip mBubble;
    private static WindowManager.LayoutParams mParams, mMenuParams;
    private boolean isBubbleRight = false;
    private static boolean isAdd = false, isTabshowing = false;
    private static ZTGiantFab mInstance = null;
    private int mScreenW = 0, mScreenH = 0;
    private float mDesity = 0f;

    /**
     * Base sizes in density-independent units; the constructor multiplies them by screen density
     * into the public fields below.
     */
    private static final int INIT_FAB_IMG_WIDTH = 154, INIT_FAB_IMG_HEIGHT = 140, INIT_FAB_STANDARD_WIDTH = 140, INIT_FAB_STANDARD_HEIGHT = 160,
            INIT_PADDING_STANDARD = 50;
    private static WindowManager winidowManager = null;
    private static final int hideHalfSeconds = 5000;
    /**
     * These start at the unscaled values and hold scaled pixels only after the first instance is
     * built.
     */
    public static int FAB_IMG_WIDTH = INIT_FAB_IMG_WIDTH, FAB_IMG_HEIGHT = INIT_FAB_IMG_HEIGHT, FAB_STANDARD_WIDTH = INIT_FAB_STANDARD_WIDTH, FAB_STANDARD_HEIGHT = INIT_FAB_STANDARD_HEIGHT, PADDING_STANDARD = INIT_PADDING_STANDARD,
            TIP_STANDARD = 70;

    public static ZTGiantFab getInstance() {
        if (mInstance == null) {
            synchronized (ZTGiantFab.class) {
                if (mInstance == null) {
                    mInstance = new ZTGiantFab();
                }
            }
        }
        return mInstance;
    }

    /**
     * With density 1.5, (int) truncation gives FAB_IMG_WIDTH 231, FAB_STANDARD_HEIGHT 240 and
     * PADDING_STANDARD 75. If the metrics lookup throws, mScreenW stays 0, so any bubble counts as
     * right-side when the menu is placed.
     */
    private ZTGiantFab() {
        mContext = IZTLibBase.getInstance().getContext();

        mDesity = DeviceUtil.getDesity(mContext);

        FAB_IMG_WIDTH = (int)(INIT_FAB_IMG_WIDTH * mDesity);
        FAB_IMG_HEIGHT = (int)(INIT_FAB_IMG_HEIGHT * mDesity);
        FAB_STANDARD_WIDTH = (int)(INIT_FAB_STANDARD_WIDTH * mDesity);
        FAB_STANDARD_HEIGHT = (int)(INIT_FAB_STANDARD_HEIGHT * mDesity);
        PADDING_STANDARD = (int)(INIT_PADDING_STANDARD * mDesity);

        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            mScreenW = dm.widthPixels;
            mScreenH = dm.heightPixels;
        } catch (Exception e) {
            ZTLog.e("ZTGiantFab", "ZTGiantFab :" + e.toString());
        }

        initFabTabView();
        initFabTabTip();

        // The handler already exists here, because Java runs field initializers before the
        // constructor body.
        handler.sendEmptyMessageDelayed(1, hideHalfSeconds);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread building the instance, so message
     * 1 and hideHalfView run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                hideHalfView();
                break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Half-hiding applies only while the bubble is attached and the menu is closed;
     * switchBackground(false, true) halves the window width.
     */
    private void hideHalfView() {
        if (mInstance != null && !isTabshowing && isAdd) {
            // x 为 -1 表示悬浮球处于半隐藏状态
            mParams.x = -1;
            switchBackground(false, true);
            updateViewLayoutTip();
        }
    }

    /**
     * Only a fully shown bubble (x >= 0) is changed: it snaps to the left edge at full width. A
     * half-hidden bubble at -1 stays as it is.
     */
    private void showAllView() {
        if (mInstance != null && !isTabshowing && isAdd) {
            if (mParams.x >= 0) {
                mParams.x = 0;
                switchBackground(false, false);
                updateViewLayoutTip();
            }

        }
    }

    /**
     * If no instance exists, getInstance builds one whose constructor normally adds the bubble and
     * sets isAdd, so this branch then does nothing.
     */
    public static void onResume() {
        ZTLog.d("giant", "ZTGiantFab-onResume");
        try {
            if (getInstance() != null && !isAdd) {
                mInstance.handler.sendEmptyMessageDelayed(1, hideHalfSeconds);
                winidowManager.addView(mBubble, mParams);
                isAdd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending messages are dropped first so no half-hide runs against a detached bubble, and the
     * menu window is removed before the bubble.
     */
    public static void onPause() {
        ZTLog.d("giant", "ZTGiantFab-onPause");
        try {
            if (mInstance != null && isAdd) {
                mInstance.handler.removeCallbacksAndMessages(null);
                if (isTabshowing) {
                    isTabshowing = false;
                    winidowManager.removeView(mFabTabView);
                }
                winidowManager.removeView(mBubble);
                isAdd = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bubble is removed only if it still has a parent. Clearing mInstance makes the next
     * getInstance build fresh views and params.
     */
    public static void destory() {
        ZTLog.d("destory", "悬浮球销毁 : " + mInstance);
        try {
            if (mInstance != null) {
                mInstance.handler.removeCallbacksAndMessages(null);
                if (mBubble != null && mBubble.getParent() != null) {
                    winidowManager.removeView(mBubble);
                }

                if (isTabshowing) {
                    isTabshowing = false;
                    winidowManager.removeView(mFabTabView);
                }

                mInstance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void initFabTabView() {

        mMenuParams = new WindowManager.LayoutParams();
        // TYPE_PHONE, like TYPE_SYSTEM_ALERT below, is a system overlay type that Android allows
        // only with the draw-over-other-apps permission.
        mMenuParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        mMenuParams.format = PixelFormat.RGBA_8888;
        // Touches outside the window pass to the windows behind, and the window never takes key
        // focus, so the game keeps its input.
        mMenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 将悬浮窗的初始位置设置为屏幕的左上角
        mMenuParams.x = 0;
        mMenuParams.y = 0;
        mMenuParams.gravity = Gravity.LEFT | Gravity.TOP;

        mFabTabView = new ZTFabTabView(mContext);

        mFabTabView.setZTGiantFabCallback(this);
    }

    public void initFabTabTip() {
        // Every static method uses this window manager, so it must be set here before any of them
        // runs.
        winidowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mParams = new LayoutParams();
        mParams.type = LayoutParams.TYPE_SYSTEM_ALERT;

        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;

        // 将悬浮窗的初始位置设置为屏幕的左上角
        mParams.x = 0;
        mParams.y = 0;

        // The bubble window is square, sized by FAB_STANDARD_HEIGHT on both sides;
        // switchBackground keeps that rule.
        mParams.width = FAB_STANDARD_HEIGHT;
        mParams.height = FAB_STANDARD_HEIGHT;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;

        try {
            mBubble = new ZTFabImageTip(mContext, "");
            switchBackground(true, true);

            mBubble.setIZTActionListener(new ZTFabImageTip.IZTActionListener() {

                @Override
                public void onMove(MotionEvent event) {
                    if (isTabshowing) {
                        showAllView();
                    } else {
                        // The bubble is centred under the finger. With raw x 500 and a measured
                        // width of 240, x becomes 380. Negative x is clamped to 0 because -1 is
                        // reserved as the half-hidden marker.
                        mParams.x = (int) event.getRawX() - mBubble.getMeasuredWidth() / 2;
                        mParams.y = (int) event.getRawY() - mBubble.getMeasuredHeight() / 2;

                        if (mParams.x < 0) {
                            mParams.x = 0;
                        }

                        switchBackground(true, true);
                        updateViewLayoutTip();
                    }
                }

                @Override
                public void onClick(MotionEvent event) {
                    // A tap on a half-hidden bubble only brings it back at full width; a tap on a
                    // fully shown bubble flips isTabshowing and opens or closes the menu.
                    if (mParams.x < 0) {
                        mParams.x = 0;
                        switchBackground(true, true);
                        updateViewLayoutTip();
                    } else {
                        isTabshowing = !isTabshowing;

                        if (isTabshowing) {
                            showTab();
                        } else {
                            hideTab();
                        }
                    }
                }

                @Override
                public void onActionUp(MotionEvent event) {
                    // Removing all messages before re-posting leaves exactly one pending
                    // half-hide, 5000 ms after the latest release.
                    showAllView();
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(1, hideHalfSeconds);
                }
            });

            winidowManager.addView(mBubble, mParams);
            isAdd = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTab() {
        if (mFabTabView != null) {
            switchBackground(true, true);
            updateViewLayoutMenu();
        }
    };

    private void hideTab() {
        if (mFabTabView != null && mFabTabView.getParent() != null) {
            winidowManager.removeView(mFabTabView);
        }
    }

    private void updateViewLayoutTip() {
        winidowManager.updateViewLayout(mBubble, mParams);
    }

    /**
     * The menu sits at the bubble's top on screen and opens toward the wider side. With mScreenW
     * 1080, a bubble at x 900 and width 240, the centre 1020 > 540 puts the menu at 900 -
     * menuWidth - 40. A bubble on the left puts it at bubble width - 40.
     */
    private void updateViewLayoutMenu() {
        int[] position = new int[2];
        mBubble.getLocationOnScreen(position);
        int mBubblex = position[0];

        mMenuParams.y = position[1];

        isBubbleRight = (mBubblex + mBubble.getMeasuredWidth() / 2) > ((mScreenW / 2));

        // Measured with unspecified specs before placing, so the menu's width is known the first
        // time it opens and the window width fits the menu content.
        mFabTabView.measure(0, 0);

        if (isBubbleRight) {
            mMenuParams.x = mBubblex - mFabTabView.getMeasuredWidth() - 40;
            winidowManager.addView(mFabTabView, mMenuParams);
            mFabTabView.showR2LAnimation();
        } else {
            mMenuParams.x = mBubble.getMeasuredWidth() - 40;
            winidowManager.addView(mFabTabView, mMenuParams);
            mFabTabView.showL2RAnimation();
        }

        // The window is added first with default size. The measured menu width and
        // FAB_STANDARD_HEIGHT are then applied through updateViewLayout.
        mMenuParams.width = mFabTabView.getMeasuredWidth();
        mMenuParams.height = FAB_STANDARD_HEIGHT;

        winidowManager.updateViewLayout(mFabTabView, mMenuParams);
    }

    /**
     * Width and height are reset to full size on each call, so only the half-hide case narrows the
     * width. At FAB_STANDARD_HEIGHT 240 that gives 120 wide by 240 high. Passing center = true
     * always shows the full icon, whatever hideHalf is.
     */
    private void switchBackground(boolean center, boolean hideHalf) {
        mParams.width = FAB_STANDARD_HEIGHT;
        mParams.height = FAB_STANDARD_HEIGHT;

        if (center) {
            mBubble.setBackgroundResource(getDrawableId("com_galbevel_quadania_float_show_icon"));
        } else if (hideHalf) {
            mParams.width = FAB_STANDARD_HEIGHT / 2;
            mBubble.setBackgroundResource(getDrawableId("com_galbevel_quadania_float_hide_icon"));
        } else {
            mBubble.setBackgroundResource(getDrawableId("com_galbevel_quadania_float_show_icon"));
        }
    }

    private int getDrawableId(String drawableName) {
        return mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
    }

    /**
     * The menu view calls this on each item click, clearing the flag so the next bubble tap opens
     * the menu again.
     */
    @Override
    public void closeMenu() {
        isTabshowing = false;
        hideTab();
    }
}
