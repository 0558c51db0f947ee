package com.tallalix.sc.clean.task.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number that counts up from 0 to the number given with withNumber, over the time given with
 * setDuration, once start() is called; at the end it tells the EndListener set at that moment, if any.
 */
public class CT_RiseNumberTextView extends TextView {

    public interface EndListener {
        void onEndFinish();
    }

    private int number;
    private long duration = 1000;
    private EndListener endListener;

    public CT_RiseNumberTextView(Context context) {
        super(context);
    }

    public CT_RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CT_RiseNumberTextView withNumber(int number) {
        this.number = number;
        return this;
    }

    public CT_RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setOnEnd(EndListener listener) {
        endListener = listener;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }
}
