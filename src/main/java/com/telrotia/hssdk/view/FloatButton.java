/*
 * Until both setWindow and setL are called, touches get plain ImageView handling. After that,
 * every touch is consumed: MOVE rewrites the layout params' x and y and pushes them to the window,
 * and UP may snap x to an edge. setIsShow invalidates the view, so onDraw adds or drops the red
 * circle on the next draw.
 */
package com.telrotia.hssdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telrotia.hssdk.blankj.ScreenUtils;

/**
 * 悬浮球按钮：拖动时移动所在窗口，松手后贴边半隐藏，右上角可显示红点
 */
public class FloatButton extends ImageView {
    private Window window;
    private WindowManager.LayoutParams l;
    private boolean shouldInHalf;
    private boolean isShow;
    private final Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        redPaint.setColor(Color.RED);
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void setL(WindowManager.LayoutParams l) {
        this.l = l;
    }

    public void setShouldInHalf(boolean shouldInHalf) {
        this.shouldInHalf = shouldInHalf;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (window == null || l == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 球心跟随手指
                l.x = (int) event.getRawX() - getMeasuredWidth() / 2;
                l.y = (int) event.getRawY() - getMeasuredHeight() / 2;
                window.setAttributes(l);
                break;
            case MotionEvent.ACTION_UP:
                if (shouldInHalf) {
                    // 贴近较近的一侧，一半在屏幕外
                    int screenWidth = ScreenUtils.getScreenWidth();
                    // Example: with a 1080 px screen and a 120 px ball, a release at raw x 300
                    // gives x = -60, and a release at 700 gives 1080 - 60 = 1020.
                    l.x = event.getRawX() < screenWidth / 2f
                            ? -getMeasuredWidth() / 2 : screenWidth - getMeasuredWidth() / 2;
                    window.setAttributes(l);
                }
                break;
            default:
                break;
        }
        // Consuming DOWN as well keeps the MOVE and UP of the same gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShow) {
            // Example: a width of 120 gives radius 15 centred at (105, 15), so the circle touches
            // the top and right edges.
            float radius = getWidth() / 8f;
            canvas.drawCircle(getWidth() - radius, radius, radius, redPaint);
        }
    }
}
