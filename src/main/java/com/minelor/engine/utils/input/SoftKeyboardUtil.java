/*
 * Watches an activity's decor view for layout passes and takes the soft keyboard height to be the
 * decor view height minus the visible window frame. Each time that height differs from the one
 * seen on the previous pass, the single static listener gets the height and whether it counts as
 * shown. A shown height is also kept for getKeyboardHeight. All state is static, so every observed
 * activity shares it.
 */
package com.minelor.engine.utils.input;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.minelor.engine.utils.system.DebugUtil;

/**
 * 测试软键盘高度的工具类
 * 根据上一次的高度与当前的高度变化，来测算软键盘是什么状态
 *      显示（多大？）
 *      隐藏
 */
public class SoftKeyboardUtil {
    private static final String TAG = "SoftKeyboardUtil";
    /**
     * Starts at -1, so the first measured height, even 0, counts as a change and reaches the
     * listener.
     */
    private static int previousKeyboardHeight = -1;
    /**
     * Stays -1 until some height passes the shown threshold; later hidden passes do not reset it.
     */
    private static int lastShownKeyboardHeight = -1;

    public static interface OnSoftKeyboardChangeListener {
        public void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }

    private static OnSoftKeyboardChangeListener listener;

    /**
     * 设置监听器
     */
    public static void SetOnSoftKeyboardChangeListener(OnSoftKeyboardChangeListener _listener) {
        listener = _listener;
    }

    /**
     * 监听布局变化来测量键盘的大小：
     * 上一次与当前的高度不一样，才说明有变动；
     * 高度差不小于130dp时认为键盘处于显示状态，并记录当时的高度
     */
    public static void observeSoftKeyboard(final Activity activity)
    {
        final View decorView = activity.getWindow().getDecorView();
        // Each call registers one more layout listener on the same static state.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    public void onGlobalLayout()
                    {
                        Rect rect = new Rect();
                        //获取可见区域
                        decorView.getWindowVisibleDisplayFrame(rect);
                        int visibleHeight = rect.bottom - rect.top;
                        int decorViewHeight = decorView.getHeight();
                        // Example: a 1920 px decor view with a 1100 px visible frame gives 820 px;
                        // at density 2.0 the threshold is 260 px, so this is reported as shown.
                        int keyboardHeight = decorViewHeight - visibleHeight;

                        if(previousKeyboardHeight != keyboardHeight)
                        {
                            // Below 130 dp the change is reported as hidden: the status and
                            // navigation bars alone stay under that. The listener still receives
                            // the raw height.
                            boolean is_show_key_board = keyboardHeight >= 130 * activity.getResources().getDisplayMetrics().density ? true : false;
                            DebugUtil.LogDebug(TAG, "visibleHeight="+visibleHeight
                                    +" decorViewHeight="+decorViewHeight
                                    +" keyboardHeight="+keyboardHeight
                                    +" percent=" + ((double) visibleHeight / decorViewHeight));
                            if (listener != null) {
                                listener.onSoftKeyBoardChange(keyboardHeight,is_show_key_board);
                            }
                            if(is_show_key_board) {
                                lastShownKeyboardHeight = keyboardHeight;
                            }
                        }
                        // Updated on every pass, so a pass with an unchanged height is not
                        // reported again.
                        previousKeyboardHeight = keyboardHeight;
                        DebugUtil.LogDebug(TAG, "previousKeyboardHeight="+previousKeyboardHeight);

                    }
                });
    }

    public static int getKeyboardHeight() {
        return lastShownKeyboardHeight;
    }
}
