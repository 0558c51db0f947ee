/*
 * Draws an on/off switch itself, with no button drawable or background. The track colour follows
 * the enabled and checked state, and the slider circle sits at the right end when checked and at
 * the left when not. setChecked(checked, false) changes the state without the listener firing: it
 * detaches the listener and then reattaches the copy kept in mListener. This muting works only for
 * listeners set through this class's setOnCheckedChangeListener.
 */
package com.tallalix.sc.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.tallalix.sc.common.R;

/**
 * An on/off switch: a rounded track, coloured by its state, with a round slider at its end.
 */
public class C_SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/**
	 * Kept so that setChecked(checked, false) can restore the listener after muting it.
	 */
	private OnCheckedChangeListener mListener;

	public C_SwitchButton(Context context) {
		this(context, null);
	}

	public C_SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// Without a button drawable or a background, onDraw alone paints the view.
		setButtonDrawable(null);
		setBackground(null);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * Sets the state; with notify false the listener is not told, as when a row is bound.
	 */
	public void setChecked(boolean checked, boolean notify) {
		if (notify) {
			setChecked(checked);
			return;
		}
		// This clears only CompoundButton's listener; mListener survives, so the listener can be
		// put back after the silent change.
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(mListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getResources().getDimensionPixelSize(R.dimen.c_switch_width);
		int h = getResources().getDimensionPixelSize(R.dimen.c_switch_height);
		// resolveSize keeps the resource size unless the parent's spec is EXACTLY, or AT_MOST with
		// a smaller bound; in those cases the parent's size wins.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A radius of half the height makes the track ends semicircles; a 60x30 view gives r 15.
		float r = h / 2;
		// The disabled state wins over the checked state, so a disabled checked switch shows the
		// disable colour.
		int track = !isEnabled() ? R.color.c_switch_disable : isChecked() ? R.color.c_switch_on : R.color.c_switch_off;
		mPaint.setColor(getResources().getColor(track));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(getResources().getColor(R.color.c_switch_slider));
		// The slider is centred r in from the matching end and is 2 px smaller than r, which
		// leaves a rim of track colour. With w 60 and h 30, a checked switch centres at x 45 and
		// an unchecked one at x 15.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, mPaint);
	}
}
