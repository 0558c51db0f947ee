/*
 * Animates a gauge. A dial bitmap and a pointer bitmap are drawn through matrices that scale them
 * to half the screen width and centre them horizontally. start() then drives the pointer through a
 * chain of handler messages, and each message turns pointerMatrix by one degree and posts the next
 * one. The chain overshoots the score's angle, swings back past it and settles just beyond it. It
 * then calls the finish listener and resets degree to 0.
 */
package com.tallalix.sc.clean.task.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.tallalix.sc.clean.task.R;

public class IndicatorView extends View {

    private static final int HANDLER_START = 0;
    private static final int HANDLER_SHAKE_1 = 1;
    private static final int HANDLER_SHAKE_2 = 2;
    private static final int HANDLER_SHAKE_3 = 3;
    private static final int HANDLER_END = 4;


    private Paint paint;

    private Bitmap meterBgBitmap;
    private Bitmap pointerBitmap;

    private Matrix meterMatrix;
    private Matrix pointerMatrix;

    private int width;
    private int marginTop;
    private int marginLeft;
    private float scale;

    /**
     * degree counts the one-degree steps applied to pointerMatrix since the last start(). score
     * maps to 2.25 degrees per point, so a score of 100 targets 225 degrees.
     */
    private int degree = 0;
    private int score = 0;

    PointListener pointListener;


    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        // Decode at the bitmap's raw pixel size with no density scaling, so the scale below is
        // computed from real pixels.
        bfoOptions.inScaled = false;
        meterBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ct_meter_bg,
                bfoOptions);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ct_pointer,
                bfoOptions);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Position and scale come from the full display width, not the view's measured size.
        width = wm.getDefaultDisplay().getWidth();

        // component将view平移距离,marginLeft设置为组件宽度的一半，设置组件居中
        marginTop = 100;
        marginLeft = width / 4;
        meterMatrix = new Matrix();
        // Makes the dial half the screen width: a 1080 px screen and a 540 px dial bitmap give
        // scale 1080 / 1080 = 1.0, drawn from x = 270 to x = 810.
        scale = width * 1f / (meterBgBitmap.getWidth() * 2);
        meterMatrix.setScale(scale, scale);
        meterMatrix.postTranslate(marginLeft, marginTop);

        pointerMatrix = new Matrix();
        // Same scale and offset as meterMatrix so the pointer starts aligned with the dial; only this
        // matrix is rotated later.
        pointerMatrix.setScale(width * 1f / (meterBgBitmap.getWidth() * 2), width
                * 1f / (meterBgBitmap.getWidth() * 2));
        pointerMatrix.postTranslate(marginLeft, marginTop);


    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context) {
        this(context, null);
    }

    /**
     * Same as calling setScore after construction; the value is read on the next start().
     */
    public IndicatorView(Context context, int score) {
        this(context, null);
        this.score = score;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 裁剪到缩放后的仪表背景区域
        Rect rect = new Rect(marginLeft, marginTop, marginLeft
                + (int) (meterBgBitmap.getWidth() * scale), marginTop
                + (int) (meterBgBitmap.getHeight() * scale));
        canvas.clipRect(rect);
        canvas.drawARGB(0, 0, 0, 0);

        // Dial first and then pointer, so the pointer is painted on top; any part of the rotated
        // pointer outside the clip rectangle is cut off.
        canvas.drawBitmap(meterBgBitmap, meterMatrix, paint);
        canvas.drawBitmap(pointerBitmap, pointerMatrix, paint);

    }

    public void start() {
        // The last run ended with degree back at 0, so the pointer starts from the dial's zero too.
        pointerMatrix.set(meterMatrix);
        // The first step runs later on the handler's looper, not inside this call.
        handler.sendEmptyMessage(HANDLER_START);
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Created with no looper argument, so it binds to the thread that builds the view, and every
     * animation step runs there one message at a time.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_START:
                    Log.e("TAG", "========START=======");
                    // Overshoot the target by 20 degrees: for score 40 the target is 90, so this
                    // branch runs while degree <= 110 and hands over at degree 111.
                    if (degree <= (score * 2.25 + 20)) {
                        // The pivot x is the screen centre, which is also the dial's horizontal
                        // centre; the pivot y is half the pointer's scaled height below the top
                        // margin.
                        pointerMatrix.postRotate(1, width / 2, (1 * pointerBitmap.getHeight() * (width * 1f / (meterBgBitmap
                                .getWidth() * 2))) / 2 + marginTop);

                        degree++;
                        try {
                            // The sleep before reposting sets the sweep speed: about 10 ms per
                            // degree here, and 5 ms in the swing phases.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        invalidate();
                        handler.sendEmptyMessage(HANDLER_START);
                    } else {
                        handler.sendEmptyMessage(HANDLER_SHAKE_1);
                    }
                    break;
                case HANDLER_SHAKE_1:
                    Log.e("TAG", "========SHAKE_1=======");
                    // Swing back to 10 degrees below the target; for score 40 this stops at degree
                    // 79.
                    if (degree >= (score * 2.25 - 10)) {
                        pointerMatrix.postRotate(-1, width / 2, (1 * pointerBitmap.getHeight() * (width * 1f / (meterBgBitmap
                                .getWidth() * 2))) / 2 + marginTop);

                        degree--;
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        invalidate();
                        handler.sendEmptyMessage(HANDLER_SHAKE_1);
                    } else {
                        handler.sendEmptyMessage(HANDLER_SHAKE_2);
                    }
                    break;
                case HANDLER_SHAKE_2:
                    Log.e("TAG", "========SHAKE_2=======");
                    // Move forward again until just past the target; for score 40 degree ends at
                    // 91, one past the 90-degree reading.
                    if (degree <= (score * 2.25)) {
                        pointerMatrix.postRotate(1, width / 2, (1 * pointerBitmap.getHeight() * (width * 1f / (meterBgBitmap
                                .getWidth() * 2))) / 2 + marginTop);

                        degree++;
                        invalidate();
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(HANDLER_SHAKE_2);
                    } else {
                        handler.sendEmptyMessage(HANDLER_END);
                    }
                    break;
                case HANDLER_SHAKE_3:
                    break;
                case HANDLER_END:
                    Log.e("TAG", "========END=======");
                    // pointListener is used without a null check, so setOnFinishListener must be
                    // called before start() or this step throws.
                    pointListener.finished();
                    // Resetting here lets the next start() count from zero, which matches the
                    // matrix reset done in start().
                    degree = 0;
                    break;
                default:
                    break;
            }
        }

        ;
    };

    public void clear() {

    }


    @Override
    protected void onDetachedFromWindow() {
        // After detach the bitmaps, handler and pointerMatrix are gone, so this instance cannot be
        // drawn or started again.
        meterBgBitmap.recycle();
        meterBgBitmap = null;

        pointerBitmap.recycle();
        pointerBitmap = null;

        degree = 0;

        // Drops any queued step so none runs after the bitmaps are recycled.
        handler.removeMessages(HANDLER_START);
        handler.removeMessages(HANDLER_SHAKE_1);
        handler.removeMessages(HANDLER_SHAKE_2);
        handler.removeMessages(HANDLER_END);

        handler = null;
        pointerMatrix = null;
        super.onDetachedFromWindow();
    }

    public interface PointListener {
        void finished();
    }

    public void setOnFinishListener(PointListener pointListener) {
        this.pointListener = pointListener;
    }
}
