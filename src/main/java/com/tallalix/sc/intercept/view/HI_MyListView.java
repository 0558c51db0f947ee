/*
 * A ListView that can be told to ignore finger drags, plus a check for whether a touch point lies
 * on the first row.
 */
package com.tallalix.sc.intercept.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

public class HI_MyListView extends ListView {

	private boolean enableTouch = true;

	public HI_MyListView(Context context) {
		super(context);
	}

	public HI_MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HI_MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean isEnanbleTouchMove(){
		return enableTouch;
	}

	public void setEnableTouchMove(boolean touchMove) {
		this.enableTouch = touchMove;
	}

	/**
	 * True only when the point maps to adapter position 0; a point between or outside rows gives
	 * INVALID_POSITION and so false.
	 */
	boolean isFirstItem(MotionEvent ev){
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int itemnum = pointToPosition(x, y);
        if (itemnum != AdapterView.INVALID_POSITION) {
            if (itemnum == 0) { // 代表滑到了第一个item
                return true;
            }
        }
        return false;
	}

	/**
	 * 触摸事件监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// While the flag is true, moves return true without reaching ListView, so dragging
			// does not scroll; down and up events still go to super.
			return enableTouch ? true : super.onTouchEvent(event);
		default:
			return super.onTouchEvent(event);
		}
	}

}
