/*
 * Shows the "clean finished" screen as a chain of wheel and meter animations, then closes itself.
 * onCreate reads the cleaned size from the Intent and starts a 5-second spin that ends by
 * revealing the speed panel and scheduling finish(). It also registers a receiver for a fixed
 * action. When that action arrives, a 1-second-delayed Handler message ends the running set and
 * starts a second chain: a 3-second linear spin, then a 1.5-second decelerating spin. That chain
 * ends with the same panel reveal and finish. The `set` field always holds whichever AnimatorSet
 * was started last, and stopAnimation() and onDestroy() act on it.
 */
package com.tallalix.sc.clean.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalix.sc.clean.task.utils.CT_Utils;
import com.tallalix.sc.common.logs.CT_Log;
import com.tallalix.sc.common.utils.C_GC_Util;
import com.tallalix.sc.common.view.C_TitleBar;

public class CT_CleanOkActivity extends Activity implements C_TitleBar.CallBack {

    /**
     * Static, so the value is shared by every instance in the process. A value of 1 means "not yet
     * checked", so the lookup in onCreate runs only while the field still holds 1.
     */
    private static int CLEAN_TASK_VERSION = 1;
    private TextView ct_text_speed_percent_id;
    private ImageView ct_img_bg_id;
    private ImageView ct_img_meter_id;
    private ImageView ct_img_ok_id;
    private ImageView ct_img_re_id;
    private ImageView ct_img_wheel;
    private LinearLayout ct_linear_speed_id;
    private TextView ct_text_clean_waste;
    private Intent mIntent = null;
    private C_TitleBar ct_titleBar2;
    private ImageView ct_inner_wheel;
    private ImageView ct_inside_wheel;

    /**
     * These three distinct codes are what handleMessage dispatches on; the Runnables below only
     * wrap them into Messages.
     */
    private final int MSG_FINISH = 20;
    private final int MSG_FINISH_WHEEL = 10;
    private final int MSG_DELAY_WHEEL = 30;


    /**
     * Each animation stage replaces this reference, so ending it affects only the stage currently
     * running.
     */
    AnimatorSet set;//旋转+缩小动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_cleantask_finish);
        mIntent = getIntent();//获得Intent
        if (CLEAN_TASK_VERSION == 1) {
            // Once the lookup returns anything other than 1, later launches in the same process
            // skip it. If it returns 1, the lookup repeats on every onCreate.
            CLEAN_TASK_VERSION = CT_Utils.isNewCleanTaskVersion("com.sc.cleantask", CT_CleanOkActivity.this);
            CT_Log.logI(" CLEAN_TASK_VERSION = " + CLEAN_TASK_VERSION);
        }
        initRecommend();//给视图初始化
        firstAnimator(); //第一个动画
        // Registered here and unregistered in onDestroy, so each instance has exactly one
        // registration for its lifetime.
        toregisterReceiver();
    }

    //给视图初始化
    void initRecommend() {
        //查找视图
        ct_img_ok_id = (ImageView) findViewById(R.id.ct_img_ok_id);
        ct_linear_speed_id = (LinearLayout) findViewById(R.id.ct_linear_speed_id);
        ct_text_speed_percent_id = (TextView) findViewById(R.id.ct_text_speed_percent_id);
        ct_text_clean_waste = (TextView) findViewById(R.id.ct_text_clean_waste);
        ct_img_re_id = (ImageView) findViewById(R.id.ct_img_re_id);
        ct_img_wheel = (ImageView) findViewById(R.id.ct_img_wheel);
        ct_img_meter_id = (ImageView) findViewById(R.id.ct_img_meter_id);
        ct_inner_wheel = (ImageView) findViewById(R.id.ct_inner_wheel);
        ct_inside_wheel = (ImageView) findViewById(R.id.ct_inside_wheel);
        CT_Log.logI("onCreate->mIntent=" + mIntent.toString());
        if (mIntent != null) {
            // Falls back to 0 when the extra is missing.
            long cachesize = mIntent.getLongExtra("ct_cachesize", 0);
            //获取清理完成后的信息
            if (CLEAN_TASK_VERSION >= 3) {
                ct_text_clean_waste.setVisibility(View.VISIBLE);
                ct_text_clean_waste.setText(getResources().getString(
                        R.string.ct_waste_string)
                        + ((cachesize==0) ? 0 : Formatter.formatFileSize(this, cachesize)));
            }
        }
    }

    //结束动画
    private void stopAnimation() {
        // AnimatorSet.end() jumps the set to its final values and notifies its listeners'
        // onAnimationEnd. So whatever that listener schedules still runs.
        set.end();
    }

    private void firstAnimator() {
        ct_img_meter_id.setAlpha(1f);

        // 2700 degrees is 7.5 turns. The wheel and the meter spin together while the meter grows
        // from half size to full over 5000 ms.
        ObjectAnimator animator_wheel_r = ObjectAnimator.ofFloat(ct_img_wheel, "rotation", 0f, 2700f);
        ObjectAnimator animator_meter_r = ObjectAnimator.ofFloat(ct_img_meter_id, "rotation", 0f, 2700f);
        ObjectAnimator animator_meter_sx = ObjectAnimator.ofFloat(ct_img_meter_id, "scaleX", 0.5f, 1f);
        ObjectAnimator animator_meter_sy = ObjectAnimator.ofFloat(ct_img_meter_id, "scaleY", 0.5f, 1f);
        set = new AnimatorSet();
        set.setDuration(5000);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(animator_wheel_r, animator_meter_r, animator_meter_sx, animator_meter_sy);
        set.addListener(new AnimatorListenerAdapter() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onAnimationEnd(Animator animation) {
                ct_img_meter_id.setVisibility(View.INVISIBLE);
                // Shrinks the inner disc to nothing over 500 ms. The 500 ms postDelayed below
                // matches that, so the next step begins as the shrink finishes.
                ct_inside_wheel.animate().scaleX(0f).scaleY(0f).setDuration(500).start();
                ct_inside_wheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ct_inner_wheel.animate().scaleX(1f).scaleY(1f).setDuration(1500).start();
                        // The panel is pushed down 200 px first, so it slides up to its layout
                        // position over 1500 ms.
                        ct_linear_speed_id.setTranslationY(200);
                        ct_linear_speed_id.animate().translationY(0).setDuration(1500).start();
                        ct_linear_speed_id.animate().alpha(1.5f).setDuration(1500).start();
                        ct_inside_wheel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Closes the screen 3000 ms after the panel starts sliding, which
                                // is 1500 ms after the slide ends.
                                finish();
                            }
                        },3000);
                    }
                },500);
            }
        });
        set.start();
    }

    //第二个动画
    private void secondAnimator() {
        ObjectAnimator animator_wheel_r = ObjectAnimator.ofFloat(ct_img_wheel, "rotation", 0f, 360f);
        ObjectAnimator animator_meter_r = ObjectAnimator.ofFloat(ct_img_meter_id, "rotation", 0f, 360f);
        ObjectAnimator animator_meter_sx = ObjectAnimator.ofFloat(ct_img_meter_id, "scaleX", 0.75f, 1f);
        ObjectAnimator animator_meter_sy = ObjectAnimator.ofFloat(ct_img_meter_id, "scaleY", 0.75f, 1f);
        set = new AnimatorSet();
        // One 360-degree turn over 1250 ms while the meter grows from 0.75 to full size; on
        // completion its listener hands over to thirdAnimation().
        set.setDuration(1250);
        set.setInterpolator(new LinearInterpolator(this, null));
        set.playTogether(animator_wheel_r, animator_meter_r, animator_meter_sx, animator_meter_sy);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                thirdAnimation();
            }
        });
        set.start();
    }

    //第三个动画
    private void thirdAnimation() {
        ObjectAnimator animator_wheel_r = ObjectAnimator.ofFloat(ct_img_wheel, "rotation", 0f, 360f);
        ObjectAnimator animator_meter_r = ObjectAnimator.ofFloat(ct_img_meter_id, "rotation", 0f, 360f);
        animator_wheel_r.setDuration(1000);
        // A null interpolator on an ObjectAnimator gives linear timing, so each turn runs at
        // constant speed.
        animator_wheel_r.setInterpolator(null);
        // A repeat count of 2 means 3 passes in total: 3 turns over 3000 ms before
        // fourthAnimation() starts.
        animator_wheel_r.setRepeatCount(2);
        animator_meter_r.setDuration(1000);
        animator_meter_r.setInterpolator(null);
        animator_meter_r.setRepeatCount(2);
        set = new AnimatorSet();
        set.playTogether(animator_wheel_r, animator_meter_r);
        set.addListener(new AnimatorListenerAdapter() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onAnimationEnd(Animator animation) {
                fourthAnimation();
            }
        });
        set.start();
    }

    //第四个动画
    private void fourthAnimation() {
        ObjectAnimator animator_wheel_r = ObjectAnimator.ofFloat(ct_img_wheel, "rotation", 0f, 360f);
        ObjectAnimator animator_meter_r = ObjectAnimator.ofFloat(ct_img_meter_id, "rotation", 0f, 360f);
        animator_wheel_r.setDuration(1500);
        animator_meter_r.setDuration(1500);
        set = new AnimatorSet();
        // A final 1500 ms turn that slows into rest. Its end listener replays the same hide,
        // shrink, slide and finish tail as firstAnimator.
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(animator_wheel_r, animator_meter_r);
        set.addListener(new AnimatorListenerAdapter() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onAnimationEnd(Animator animation) {
                ct_img_meter_id.setVisibility(View.INVISIBLE);
                ct_inside_wheel.animate().scaleX(0f).scaleY(0f).setDuration(500).start();
                ct_inside_wheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ct_inner_wheel.animate().scaleX(1f).scaleY(1f).setDuration(1500).start();
                        // As in firstAnimator, the panel starts 200 px below its place and slides
                        // up while its alpha is animated.
                        ct_linear_speed_id.setTranslationY(200);
                        ct_linear_speed_id.animate().translationY(0).setDuration(1500).start();
                        ct_linear_speed_id.animate().alpha(1.5f).setDuration(1500).start();
                        ct_inside_wheel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },3000);
                    }
                },500);
            }
        });
        set.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void toregisterReceiver() {
        // This action string must match the one checked in onReceive and the one broadcast from
        // the handler, or the receiver never fires.
        String action = "jdoe.com.tallalix.cleantask.Action";
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerReceiver(receiver, filter);
    }

    private void acceptBroadCast(Context context) {
        // Shows the panel, then ends the current set, whose end listener runs at that point. It
        // then restarts the spin chain from thirdAnimation().
        ct_linear_speed_id.setVisibility(View.VISIBLE);
        stopAnimation();
        thirdAnimation();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = "jdoe.com.tallalix.cleantask.Action";
            // Cancels any pending `runnable` and queues runnableWheel after 1000 ms. That delayed
            // message is what calls acceptBroadCast.
            if (intent.getAction().equals(action)) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnableWheel, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimation();
        // Pairs with the registration in onCreate. Calling this without a prior registration would
        // throw IllegalArgumentException.
        unregisterReceiver(receiver);
        C_GC_Util.releaseImageViewMemory(ct_img_bg_id);
        C_GC_Util.releaseImageViewMemory(ct_img_meter_id);
        C_GC_Util.releaseImageViewMemory(ct_img_ok_id);
        C_GC_Util.releaseImageViewMemory(ct_img_re_id);
        C_GC_Util.releaseImageViewMemory(ct_img_ok_id);
        // Drops every pending message and Runnable on this handler. The delayed Runnables posted
        // on ct_inside_wheel go through the view's own queue, not this handler.
        handler.removeCallbacksAndMessages(null);
        C_GC_Util.releaseImageViewMemory(ct_img_re_id, true);
    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onCenterClick() {

    }

    @Override
    public void onRightClick() {
        // Only the right title-bar button has an action; it opens the settings screen on top of
        // this one.
        startActivity(new Intent(this, CT_Settings.class));
    }

    private void toStartAnimationShowSpeed(View view) {

        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(600);
        // setFillAfter keeps the view at full opacity after the 600 ms fade-in instead of snapping
        // back.
        aa.setFillAfter(true);
        aa.setInterpolator(new LinearInterpolator());
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fade-in, waits 3000 ms and then sends MSG_FINISH, which calls
                // finish().
                handler.postDelayed(runnableFinish, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startRotateAnimation(View view, long duration, int count) {
        // Pivots at 0.5 of the view's own width and height, so the view turns about its center.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateWheelAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        // RESTART with `count` repeats gives count + 1 full turns of `duration` each.
        rotateAnimation.setRepeatCount(count);
        rotateAnimation.setRepeatMode(Animation.RESTART);  // 循环的模式
        rotateAnimation.setInterpolator(new LinearInterpolator());  //线性

        // Only the wheel view gets the end listener, so only its rotation finishing triggers the
        // speed panel fade-in.
        if (view.getId() == R.id.ct_img_wheel) {
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    CT_Log.logE("clear Animation ->onAnimationEnd");
                    toStartAnimationShowSpeed(ct_linear_speed_id);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        view.startAnimation(rotateAnimation);
    }

    /**
     * Created while the activity is being constructed, so this no-argument Handler is bound to
     * that thread's Looper; every branch touches views or the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            CT_Log.logI("msg.what = " + msg.what);
            if (msg.what == MSG_FINISH_WHEEL) {
                Intent cleanOverIntent = new Intent();
                // Broadcasts the same action this activity listens for, so the message loops back
                // through onReceive and then runnableWheel.
                cleanOverIntent.setAction("jdoe.com.tallalix.cleantask.Action");
                sendBroadcast(cleanOverIntent);
            } else if (msg.what == MSG_FINISH) {
                CT_Log.logI("finish");
                finish();
            } else if (msg.what == MSG_DELAY_WHEEL) {
                acceptBroadCast(CT_CleanOkActivity.this);
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Cancels a pending runnableWheel before broadcasting, so the delayed wheel message
            // and the broadcast path do not both run from an earlier trigger.
            handler.removeCallbacks(runnableWheel);
            Message msg = Message.obtain();
            msg.what = MSG_FINISH_WHEEL;
            handler.sendMessage(msg);
        }
    };

    Runnable runnableWheel = new Runnable() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = MSG_DELAY_WHEEL;
            handler.sendMessage(msg);
        }
    };

    Runnable runnableFinish = new Runnable() {
        @Override
        public void run() {
            Message msgFinish = Message.obtain();
            msgFinish.what = MSG_FINISH;
            handler.sendMessage(msgFinish);
        }
    };
}
