/*
 * Wraps content so that, while the linked C_DragLayout is not in its Close status, every touch is
 * intercepted and consumed instead of reaching child views, and lifting the finger closes it with
 * close(true). Once it is closed, touches pass through to normal RelativeLayout handling.
 */
package com.tallalix.sc.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 当可滑动布局处于打开的状态，屏幕其它位置点击可以关闭滑动布局
 */
public class C_DragRelativeLayout extends RelativeLayout {

    private C_DragLayout dl;
    public C_DragRelativeLayout(Context context) {
        super(context);
    }

    public C_DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public C_DragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before any touch reaches this layout, since both touch handlers read dl's
     * status.
     */
    public void setDragLayout(C_DragLayout dl) {
        this.dl=dl;
    }

    /**
     * 菜单不关闭的话,拦截屏幕事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(dl.getStatus()!=C_DragLayout.Status.Close) { //如果菜单是打开的状态，拦截事件传递
            return true;
        }else {
            return super.onInterceptTouchEvent(ev);   //否则不拦截
        }
    }

    /**
     * 监听屏幕触摸事件,如果菜单是关闭的状态，让布局响应事件，否则在弹起事件时关闭菜单
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(dl.getStatus()!=C_DragLayout.Status.Close) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                dl.close(true);     //关闭菜单
            }
            return true;
        }else {
            return super.onTouchEvent(event);
        }
    }
}
