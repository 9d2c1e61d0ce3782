/*
 * A TextView that turns raw touches into three listener calls. DOWN records the start point, MOVE
 * reports a drag once the finger has passed the system touch slop, and UP reports a tap only when
 * no drag happened, then always reports the lift. The drag state is reset at each DOWN.
 */
package com.valrovo.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * The floating ball: shows its tip text over its background and tells its listener of a drag
 * (onMove), a tap (onClick) and every lift of the finger (onActionUp).
 */
public class ZTFabImageTip extends TextView {
    private IZTActionListener listener;
    private float downX, downY;
    private boolean moving;
    /**
     * The system's slop in pixels for this screen; moves inside it count as part of a tap.
     */
    private final int touchSlop;

    public ZTFabImageTip(Context context, String tip) {
        super(context);
        setText(tip);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIZTActionListener(IZTActionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            // Without a listener, TextView handles the touch itself and no callbacks fire.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because they do not shift when the view itself
                // is moved during a drag.
                downX = event.getRawX();
                downY = event.getRawY();
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed, moving stays true, so every later small step is still
                // reported. With a slop of 8 px, a 5 px move sends nothing, while a 10 px move
                // starts onMove and cancels the tap.
                if (moving || Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop) {
                    moving = true;
                    listener.onMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moving) {
                    listener.onClick(event);
                }
                // Sent at every lift, after onClick when there is one.
                listener.onActionUp(event);
                break;
            default:
                break;
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    public interface IZTActionListener {
        void onMove(MotionEvent event);

        void onClick(MotionEvent event);

        void onActionUp(MotionEvent event);
    }
}
