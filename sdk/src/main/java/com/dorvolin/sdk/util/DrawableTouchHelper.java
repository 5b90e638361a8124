/*
 * Hit-tests a touch against a TextView's right compound drawable and returns whether the touch was
 * consumed, so an OnTouchListener can return the result directly.
 */
package com.dorvolin.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 输入框右侧图标（drawableRight）的点击
 */
public class DrawableTouchHelper {

    public interface OnDrawableClickListener {
        void onClick(View v);
    }

    /**
     * 手指在右侧图标上抬起时回调 listener 并返回 true；其他情况返回 false，由输入框自己处理
     */
    public static boolean handleDrawableTouch(TextView view, MotionEvent event, OnDrawableClickListener listener) {
        // Index 2 of getCompoundDrawables is the right drawable.
        Drawable right = view.getCompoundDrawables()[2];
        if (right == null || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Example: width 300, right padding 20 and a 40 px icon give a hit range of 240 to 280 in
        // view coordinates.
        int end = view.getWidth() - view.getPaddingRight();
        int start = end - right.getBounds().width();
        if (event.getX() >= start && event.getX() <= end) {
            listener.onClick(view);
            return true;
        }
        return false;
    }
}
