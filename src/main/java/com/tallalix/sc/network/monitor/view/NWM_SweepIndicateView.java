/*
 * Draws a draggable marker image on a horizontal track and maps its position to a percentage from
 * 0 to 100. Two instances can be linked as neighbours, so a remind marker stays left of a limit
 * marker: each reads the other's value to bound its own range. init must run before layout or
 * touch, since onWindowFocusChanged and setSweepRect use the drawable it loads.
 * onWindowFocusChanged measures the track from the parent width and places the marker from mValue;
 * during a drag, onTouchEvent moves the marker, recomputes the value and writes the percentage and
 * a derived amount to the two text views.
 */
package com.tallalix.sc.network.monitor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tallalix.sc.network.monitor.R;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

public class NWM_SweepIndicateView extends View {
    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 100;

    /**
     * 流量提醒
     */
    public static final int REMIND_INDEX = 1;
    /**
     * 流量限制
     */
    public static final int LIMIT_INDEX = 2;
    /**
     * Role of this marker; any value other than REMIND_INDEX or LIMIT_INDEX skips neighbour
     * clamping and text updates.
     */
    private int mIndex;
    private int mValue;
    private Drawable mSweep;
    private Rect mSweepRect = new Rect();

    private TextView mTextNote;
    private TextView mTextValue;
    /**
     * Total amount that the percentage is applied to when the text is built.
     */
    private long mSuite;
    private int mViewWidth;

    /**
     * Absolute x of the marker centre in view coordinates, so it includes the left margin.
     */
    private int mIndicateLineX;
    private int mSweepMarginLeft,mSweepMarginRight;
    private int mImageWidth;
    private float mTrackingX;
    /**
     * Track offset where the drag began; mTrackingX holds the raw screen x of the press.
     */
    private float mTrackingStart;

    private NWM_SweepIndicateView mValidLeftDynamic;
    private NWM_SweepIndicateView mValidRightDynamic;

    /**
     * Track length in pixels, which is parent width minus both margins; it stays zero until
     * onWindowFocusChanged runs.
     */
    private int mProgressLenth;


    public void setValidRangeDynamic(NWM_SweepIndicateView leftDynamic, NWM_SweepIndicateView rightDynamic){
        mValidLeftDynamic = leftDynamic;
        mValidRightDynamic = rightDynamic;
    }
    private int getValidLeftDynamic(){
        // One past the neighbour's value, so the two markers never share a value: with remind at
        // 30, limit can go no lower than 31.
        return mValidLeftDynamic != null ? mValidLeftDynamic.getValue()+1 : MIN_VALUE;
    }

    private int getValidRightDynamic(){
        return mValidRightDynamic != null ? mValidRightDynamic.getValue()-1 : MAX_VALUE;
    }
    private int getValidStartX(){
        int value = getValidLeftDynamic();
        // The integer division runs before Math.round, so the position is truncated: a 300 px
        // track and value 31 give 9300 / 100 = 93.
        return value==MIN_VALUE? MIN_VALUE : Math.round(mProgressLenth *value/MAX_VALUE);
    }

    private int getValidEndX(){
        int value = getValidRightDynamic();
        return value ==MAX_VALUE? mProgressLenth : Math.round(mProgressLenth *value/MAX_VALUE);
    }




    public interface OnSweepListener {
        void onSweep(NWM_SweepIndicateView clickView, boolean isDataValid);
        void requestEdit(NWM_SweepIndicateView clickView);
    }

    public void setValue(int value){
        mValue = value;
    }


    public int getValue(){
        return mValue;
    }

    public void setSweepRect(int line_x) {
        // Centres the drawable horizontally on line_x and vertically within the view height.
        mSweepRect.set(line_x - mImageWidth / 2, (getHeight() - mSweep.getIntrinsicHeight()) / 2,
                line_x + mImageWidth / 2,(getHeight() + mSweep.getIntrinsicHeight()) / 2);
    }

    public int getIndicateLineX() {
        return mIndicateLineX;
    }

    public void setIndicateLineX(int startx) {
        int sweep_x = startx;
        // Clamps first to the track, then to the neighbour's bound for this role.
        if (startx <= MIN_VALUE) {
            sweep_x = MIN_VALUE;
        } else if (startx >= mProgressLenth) {
            sweep_x = mProgressLenth;
        }


        if (mIndex == REMIND_INDEX) {
             if (sweep_x >= getValidEndX()) {
                 sweep_x = getValidEndX();
            }

        } else if(mIndex == LIMIT_INDEX) {
            if (sweep_x <= getValidStartX()) {
               sweep_x = getValidStartX();
            }

        }
        // Converts the track offset into a view coordinate.
        mIndicateLineX = mSweepMarginLeft + sweep_x;
        setSweepRect(mIndicateLineX);
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        View parent = (View)getParent();
        mViewWidth = parent.getWidth();
        mImageWidth = mSweep.getIntrinsicWidth();
        mProgressLenth =mViewWidth - mSweepMarginLeft - mSweepMarginRight;
        // For example, width 360 with 30 px margins gives a 300 px track, and value 40 starts the
        // marker at 120.
        int startx = mProgressLenth * mValue / MAX_VALUE;
        setIndicateLineX(startx);
        mSweep.setBounds(mSweepRect);
        invalidate();
    }

    public NWM_SweepIndicateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NWM_SweepIndicateView(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the margins; the other two leave them at zero.
     */
    public NWM_SweepIndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSweepMarginLeft = (int)getResources().getDimension(R.dimen.nwm_setting_alertlayout_margin_left);
        mSweepMarginRight =  (int)getResources().getDimension(R.dimen.nwm_setting_alertlayout_margin_right);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // A press is taken only when its x lies within this marker's span and is closer to
                // this marker than to the neighbour; returning false lets the rest of the gesture
                // go elsewhere.
                if (isHitSweepRect(event) && !isNearOtherSweepRect(event)) {
                    mTrackingX = event.getRawX();
                    // Derived from the value rather than mIndicateLineX, so the left margin is not
                    // included.
                    mTrackingStart = mProgressLenth * mValue / MAX_VALUE;
                } else return false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                mTrackingX = 0;
                mTrackingStart = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // A finger past the neighbour bound snaps the marker to that bound and sets the
                // matching limited value before returning false.
                if(getValidEndX() + mSweepMarginLeft <= event.getX()){
                    setIndicateLineX(getValidEndX());
                    setValue(getValidRightDynamic());
                   updateTextView();
                    invalidate();
                    return false;
                }else if(getValidStartX() + mSweepMarginLeft>= event.getX()){
                    setIndicateLineX(getValidStartX());
                    setValue(getValidLeftDynamic());
                    updateTextView();
                    invalidate();
                    return false;
                }
                // Uses movement relative to the press, so where the finger sits on the marker does
                // not matter: a start of 120 plus a 15 px move gives 135.
                float offset_x = event.getRawX() - mTrackingX;
                int sweep_current_x = (int) (mTrackingStart + offset_x);
                setIndicateLineX(sweep_current_x);
                updateValue();
                updateTextView();
                invalidate();
                break;
            }
            default: {
                return super.onTouchEvent(event);
            }
        }

        return true;
    }

    private void updateTextView(){
        // For example, suite 1000 at value 40 passes 400 to the formatter.
        String mString = NWM_Utils.getFlowStringByLong(mSuite * mValue / MAX_VALUE);
        if ( mIndex == REMIND_INDEX) {
            mTextNote.setText(String.format(getContext().getString(R.string.nwm_progress_remind_text), mValue));
            mTextValue.setText(mString);
        } else if (mIndex == LIMIT_INDEX) {
            mTextNote.setText(String.format(getContext().getString(R.string.nwm_progress_limit_text), mValue));
            mTextValue.setText(mString);
        }
    }

    private void updateValue() {
        // Integer arithmetic truncates before rounding: offset 135 on a 300 px track gives 13500 /
        // 300 = 45.
        mValue = Math.round((mIndicateLineX - mSweepMarginLeft) * MAX_VALUE / mProgressLenth);
        if (mIndex == REMIND_INDEX) {
           if(mValue >= getValidRightDynamic()) {
             mValue = getValidRightDynamic();
            }
        } else if (mIndex == LIMIT_INDEX) {
             if(mValue <= getValidLeftDynamic()){
                 mValue = getValidLeftDynamic();
           }
        }
        // Final clamp keeps the value within 0 to 100 whatever the neighbours hold.
        if (mValue <= MIN_VALUE) {
            mValue = MIN_VALUE;
        } else if (mValue >= MAX_VALUE) {
            mValue = MAX_VALUE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are reapplied on each draw because setIndicateLineX only updates the rect.
        mSweep.setBounds(mSweepRect);
        mSweep.draw(canvas);
    }

    /**
     * image is a drawable resource id; suite is the total used to turn the percentage into an
     * amount.
     */
    public void init(int index, int image, TextView note_textview, TextView value_textview,long suite) {
        mIndex = index;
        mSweep = getResources().getDrawable(image);
        mTextNote = note_textview;
        mTextValue = value_textview;
        mSuite = suite;
    }





    private boolean isHitSweepRect(MotionEvent event) {
        // Only the horizontal position is tested; a press anywhere in the view's height counts.
        if (event.getX() <= mSweepRect.right && event.getX() >= mSweepRect.left) {
            return true;
        } else {
            return false;
        }

    }

    private boolean isNearOtherSweepRect(MotionEvent event) {
        if (mIndex == REMIND_INDEX) {
            // Compares the press's distance to this marker's line with its distance to the
            // neighbour's line; if the neighbour is closer, this view declines the press so the
            // neighbour can take it.
            if (mValidRightDynamic != null
                    && (Math.abs(event.getX() - mIndicateLineX) > Math.abs(event.getX() - mValidRightDynamic.mIndicateLineX))) {
                return true;
             }
        } else if (mIndex == LIMIT_INDEX) {
            if (mValidLeftDynamic != null && (Math.abs(event.getX() - mIndicateLineX) > Math
                    .abs(event.getX() - mValidLeftDynamic.mIndicateLineX )) ) {
                return true;
            }
        }
        return false;
    }

}
