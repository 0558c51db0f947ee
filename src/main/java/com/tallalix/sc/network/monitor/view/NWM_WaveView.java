/*
 * Draws two filled sine waves as a water level inside a circle and keeps them moving. mProgress is
 * the level actually drawn and mTargetProgress the level it must end at. setNetworkStatusValue and
 * waveAnimateEffect both set the target, but only setNetworkStatusValue with no animation running
 * draws it at once, so an animation's end listener lands on the latest value. Drift is a runnable
 * that reposts itself every 50 ms and advances mPhase while the view is attached, not silent and
 * not destroyed. After toDestroy, neither drift nor level animations start again.
 */
package com.tallalix.sc.network.monitor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tallalix.sc.network.monitor.R;

/**
 * The water in the traffic circle: two waves filled up to the used share of the plan (0..100),
 * clipped to the circle. The waves drift sideways unless silenced; a level change can be
 * animated.
 */
public class NWM_WaveView extends View {
    private static final int MAX_PROGRESS = 100;
    /**
     * Milliseconds between drift frames, about 20 redraws a second.
     */
    private static final long FRAME_DELAY = 50;
    /**
     * Radians added to the phase per frame; a full period of 2π takes about 31 frames, some 1.6 s.
     */
    private static final float PHASE_STEP = 0.2f;

    private final Paint mAbovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint of the wave drawn first, which the second wave partly covers.
     */
    private final Paint mBlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both paths are reset and reused on each draw, so onDraw builds no new path.
     */
    private final Path mWavePath = new Path();
    private final Path mCirclePath = new Path();
    private int mProgress;
    /**
     * The level an animation must end on; it can change while the animation runs.
     */
    private int mTargetProgress;
    private float mPhase;
    private boolean mSilent;
    private boolean mDestroyed;
    private ValueAnimator mLevelAnimator;

    private final Runnable mDrift = new Runnable() {
        @Override
        public void run() {
            // The phase only grows; since the sine repeats every 2π, the wave shape loops.
            mPhase += PHASE_STEP;
            invalidate();
            // Reposts itself; the checks in scheduleDrift are what end the loop.
            scheduleDrift();
        }
    };

    public NWM_WaveView(Context context) {
        this(context, null);
    }

    public NWM_WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colors come from the layout attributes, with the ARGB values here as defaults when an
        // attribute is unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NWM_WaveView);
        mAbovePaint.setColor(a.getColor(R.styleable.NWM_WaveView_nwm_above_wave_color, 0xB300BCFA));
        mBlowPaint.setColor(a.getColor(R.styleable.NWM_WaveView_nwm_blow_wave_color, 0xFF0288D1));
        // A TypedArray must be recycled once it has been read.
        a.recycle();
    }

    /** Shows the level at once, or at the end of a level animation that is running. */
    public void setNetworkStatusValue(int progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        mTargetProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        // While an animation runs, only the target changes and the end listener draws it.
        if (mLevelAnimator == null || !mLevelAnimator.isRunning()) {
            mProgress = mTargetProgress;
            invalidate();
        }
    }

    /** Moves the level from one value to another over duration ms. */
    public void waveAnimateEffect(int duration, int from, int to) {
        if (mDestroyed) {
            return;
        }
        if (mLevelAnimator != null) {
            // cancel on a started animator also calls its end listener, which sets mProgress to
            // the old target before the new animation takes over.
            mLevelAnimator.cancel();
        }
        // Set before the animator starts so that the end listener, which reads it, lands on to
        // unless a later setNetworkStatusValue changes it.
        mTargetProgress = to;
        mLevelAnimator = ValueAnimator.ofInt(from, to);
        mLevelAnimator.setDuration(duration);
        mLevelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mLevelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgress = mTargetProgress;
                invalidate();
            }
        });
        mLevelAnimator.start();
    }

    /** Pauses (true) or resumes (false) the sideways drift of the waves. */
    public void setWaveSilent(boolean silent) {
        mSilent = silent;
        // Removes a queued frame first so that toggling never leaves two drift runnables posted.
        removeCallbacks(mDrift);
        scheduleDrift();
    }

    /** Stops every animation for good. */
    public void toDestroy() {
        mDestroyed = true;
        removeCallbacks(mDrift);
        if (mLevelAnimator != null) {
            mLevelAnimator.cancel();
            mLevelAnimator = null;
        }
    }

    private void scheduleDrift() {
        // getWindowToken is null until the view is attached, so drift waits for onAttachedToWindow
        // to start it.
        if (!mSilent && !mDestroyed && getWindowToken() != null) {
            postDelayed(mDrift, FRAME_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mDrift);
        scheduleDrift();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops drift while off-screen; onAttachedToWindow starts it again.
        removeCallbacks(mDrift);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn for an empty level, or before layout gives the view a size.
        if (mProgress <= 0 || w == 0 || h == 0) {
            return;
        }
        canvas.save();
        mCirclePath.reset();
        // The radius is half the shorter side, so a non-square view gets a centred circle and wave
        // parts outside it are cut off.
        mCirclePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.clipPath(mCirclePath);
        // Y of the water surface, measured from the top: with h = 200 and progress 25, 200 - 50 =
        // 150.
        float level = h - h * mProgress / (float) MAX_PROGRESS;
        // The amplitude is 3 % of the height (6 px at h = 200); a full circle is drawn flat.
        float amplitude = mProgress >= MAX_PROGRESS ? 0 : h * 0.03f;
        // The first wave is a quarter period out of step, so the two crests don't line up.
        drawWave(canvas, mBlowPaint, w, h, level, amplitude, mPhase + (float) Math.PI / 2);
        drawWave(canvas, mAbovePaint, w, h, level, amplitude, mPhase);
        canvas.restore();
    }

    private void drawWave(Canvas canvas, Paint paint, int w, int h, float level, float amplitude,
                          float phase) {
        mWavePath.reset();
        mWavePath.moveTo(0, h);
        // A point every 4 px; x runs from 0 to w, so each wave spans exactly one period across the
        // view.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * x / w + phase;
            mWavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        // Closes the shape down the right edge and back along the bottom to (0, h), so everything
        // below the curve is filled.
        mWavePath.lineTo(w, h);
        mWavePath.close();
        canvas.drawPath(mWavePath, paint);
    }
}
