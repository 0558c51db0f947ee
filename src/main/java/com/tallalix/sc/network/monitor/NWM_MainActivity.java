/*
 * Shows this month's and today's data usage for Wi-Fi and for one SIM at a time, with the shown
 * SIM's remaining allowance inside a circle drawn over a wave whose level follows the percent
 * used. Traffic rows come from NWM_DBTableDAO and plan limits come from each SIM's config string.
 * updateNetworkInfo turns them into per-SIM used, left, status and progress fields, which
 * updateNetworkMobileText and updateNetworkStatus then paint. A Timer posts UP_VIEW_MSG every five
 * seconds to the static UpdateHandler, which repaints on the main thread unless the activity is
 * paused or a flip is running. On dual-SIM devices a horizontal fling flips the circle and
 * switches mActiveSim, and isAnimate keeps timer refreshes and new flings out until the switch
 * completes.
 */
package com.tallalix.sc.network.monitor;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.buried.utils.BS_WriteToSdcard;
import com.tallalix.sc.common.utils.C_GC_Util;
import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_TrafficModel;
import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;
import com.tallalix.sc.network.monitor.utils.NWM_PhoneInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_SimInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;
import com.tallalix.sc.network.monitor.view.NWM_WaveView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NWM_MainActivity extends C_GlobalActivity implements View.OnClickListener, View.OnTouchListener, C_TitleBar.CallBack {
    /**
     * Message codes for UpdateHandler. Only AUTO_ADJUST_UPDATE, SIM_STATE_CHANGE and UP_VIEW_MSG
     * have a branch in handleMessage, so any other what value, START_CALLBACK included, passes
     * through it without effect.
     */
    public static final int START_CALLBACK = 2;
    public static final int UP_VIEW_MSG = 4;
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    public static final String ACTIVE_SIM_ID = "active_sim_id";
    public static final int SIM_STATE_CHANGE = 3;
    public static final int AUTO_ADJUST_UPDATE = 1;
    private static final String TAG = "NWM_MainActivity";
    /**
     * Length in milliseconds of the flip rotation. The wave level change that follows the flip
     * uses WAVE_ANIMITE_DURATION instead.
     */
    private static final int ANIMITE_DURATION = 1000;
    private static final int WAVE_ANIMITE_DURATION = 3500;
    /**
     * Fling thresholds. The finger must travel more than 20 pixels horizontally between the down
     * and up events, and the horizontal velocity reported by GestureDetector must exceed 10 pixels
     * per second.
     */
    private static final int MINSTANCE = 20;
    private static final int MINVELOCITY = 10;
    /**
     * Static so the timer thread can post to it without holding the activity. It is created on the
     * main thread in onCreate, so its messages run there, and onDestroy sets it back to null.
     */
    public static Handler UpdateHandler;
    /**
     * Per-SIM figures filled by updateNetworkInfo, with the fields ending in 1 for SIM1 and those
     * ending in 2 for SIM2. Left is suite minus used, so it goes negative once the plan is
     * exceeded. The percent fields are thresholds compared with the whole-number percent used.
     */
    int limitPercent1;
    int limitPercent2;
    long mDayUsedValue1;
    long mDayUsedValue2;
    long mUsedValue1;
    long mUsedValue2;
    long mLeftValue1;
    long mLeftValue2;
    long mSuiteValue1;
    long mSuiteValue2;
    int remaindPercent1;
    int remaindPercent2;
    private TextView mWlanMonthUsedText, mWlanTodayUsedText;
    private TextView mMobileMonthUsedText, mMobileTodayUsedText;
    private TextView mWlanMonthUnitText, mWlanTodayUnitText;
    private TextView mMobileMonthUnitText, mMobileTodayUnitText;

    private LinearLayout mRootLayout;
    private ImageView mSim1Indication, mSim2Indication;
    private TextView mSim1Text, mSim2Text;
    private TextView mLeftUnitText;
    private FrameLayout mCircleviewLayout;
    private ImageView mBackgroundImage;
    private ImageView mHightLightImage;
    /**
     * True from the start of a flip until the colour animation ends or the SIM is swapped
     * directly. While it is set, timer ticks post nothing, UP_VIEW_MSG does not repaint and new
     * flings are swallowed.
     */
    private boolean isAnimate = false;
    private TextView mLeftValueText;
    private TextView mLeftPrifixText;
    /**
     * Index of the SIM whose figures fill the mobile text, the circle and the wave.
     * initSimActiveId keeps it between 0 and SIM_MAX - 1, and each completed flip toggles it
     * between SIM1_INDEX and SIM2_INDEX.
     */
    private int mActiveSim = 0;
    private TimerTask mTimerTask;
    private Timer mTimer;
    private String mWlanInfo;
    private String mSimInfo;
    private Calendar mCalendar;
    /**
     * mMonth is 1-based (January is 1) and mToday is the day of the month. Both are sent to the
     * settings screen as extras.
     */
    private int mMonth = 0, mToday = 0;
    private ImageView mCircleView;
    private ImageView mWaveBackground;
    private int mCircleViewWidth;
    private Button mNetManagerButton;
    private Button mAppsTrafficButton;
    private boolean mDayChanged = false;

    private C_TitleBar network_titlebar;

    private NWM_WaveView mNetWorkWave;

    BS_WriteToSdcard mBS_WriteToSdcard = null;

    /**
     * Percent of the plan used, clamped to 0..100, which is passed to the wave as its level. It is
     * 0 when no plan size is set.
     */
    private int mHostProgressSim1;

    private int mHostProgressSim2;

    /**
     * Set in onCreate and onResume and cleared in onPause and onDestroy. It gates both the timer
     * task and the UP_VIEW_MSG handler, so nothing repaints while the activity is not in the
     * foreground.
     */
    private boolean isShowUpdate = true;
    private GestureDetector mGestureDetector;
    /**
     * Request codes for startActivityForResult, checked again in onActivityResult.
     */
    private static final int NETWORK_SETTING = 0;
    private static final int NETWORK_MANUAL_ADJUST = 1;
    String banner_ad_unit_id = "ca-app-pub-0000000000000000/0000000000";

    /**
     * SUITE_NOT_SETTED means no plan size is set. The other three values come from comparing the
     * percent used with the limit percent first and then with the remind percent: MONTHLY_LITTLE
     * is the top band, MONTHLY_WARN the middle one and MONTHLY_ENOUGH lies below both.
     */
    public enum NetworkStatus {
        SUITE_NOT_SETTED, MONTHLY_WARN, MONTHLY_LITTLE, MONTHLY_ENOUGH
    }

    /**
     * Status of the SIM currently shown. onSingleTapUp reads it to decide whether a tap opens the
     * settings screen.
     */
    public NetworkStatus mNetworkStatus;

    public NetworkStatus mNetworkStatusSim1;
    public NetworkStatus mNetworkStatusSim2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features cannot be requested once the
        // content view is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs before any view reads traffic, so the daily counters are already reset when the
        // first figures are drawn.
        setupCalendar();
        mBS_WriteToSdcard = BS_WriteToSdcard.getInstance(this);
        // Chooses mActiveSim before setupViews, whose first updateMobileView paints that SIM.
        initSimActiveId(this);
        mWlanInfo = NWM_Utils.getWlanInfo(this);
        isShowUpdate = true;
        setContentView(R.layout.nwm_mainactivity);
        setupViews();
        // Created here on the main thread, so handleMessage runs on that thread and may touch
        // views. SIM_STATE_CHANGE picks the active SIM again before repainting, while
        // AUTO_ADJUST_UPDATE only repaints the mobile figures.
        UpdateHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == AUTO_ADJUST_UPDATE) {
                    updateMobileView();
                } else if (msg.what == SIM_STATE_CHANGE) {
                    initSimActiveId(NWM_MainActivity.this);
                    updateMobileView();
                } else if (msg.what == UP_VIEW_MSG) {
                    // The flags are checked again here because they may change between the moment
                    // the timer thread posts and the moment this message is handled.
                    if (isShowUpdate) {
                        if (!isAnimate) {
                            updateMobileView();

                            updateWlanView();
                        }
                    }
                }

            }
        };
        // Draws once right away instead of waiting a second for the first timer tick.
        if (UpdateHandler != null) {
            UpdateHandler.sendEmptyMessage(UP_VIEW_MSG);
        }
        // The task runs on the Timer's own background thread, so it only posts a message and
        // leaves all view work to UpdateHandler.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (isShowUpdate) {
                    if (!isAnimate) {
                        // Copied to a local first because onDestroy can set the static field to
                        // null between the check and the send.
                        Handler handler = UpdateHandler;
                        if (handler != null) {
                            handler.sendEmptyMessage(UP_VIEW_MSG);
                        }
                    }
                }
            }
        };
        // The first tick comes after 1000 ms, then one every 5000 ms until onDestroy cancels the
        // timer. The timer keeps firing while the activity is paused, but isShowUpdate makes those
        // ticks post nothing.
        mTimer.schedule(mTimerTask, 1000, 5000);

        // Loads a native express ad into the view declared in the layout. The listener logs when
        // the ad loads, or logs the error code when loading fails.
        NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.net_manage_main_adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("jdoe","onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("jdoe","i = " + i);
            }
        });
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. Only the day of the month is compared with the
     * stored day. If the stored day is 12 and today is 13, the daily traffic is reset through
     * NWM_SimInfoUtils and 13 is stored, so a later start on the same day skips the reset.
     */
    private void setupCalendar() {
        mCalendar = Calendar.getInstance();
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mToday = mCalendar.get(Calendar.DAY_OF_MONTH);
        mDayChanged = false;
        if (mToday != NWM_Utils.getCurrentDay(this)) {
            mDayChanged = true;
            NWM_SimInfoUtils.resetTrafficInfoByDay(this);
            NWM_Utils.setCurrentDay(this, mToday);
        }
    }

    private void setupViews() {
        // The gesture detector is fed from onTouch on the circle, and its listener handles flings
        // and taps.
        mGestureDetector = new GestureDetector(this, new LearnGestureListener());
        mRootLayout = (LinearLayout) findViewById(R.id.network_activity_root);
        mWlanTodayUsedText = (TextView) findViewById(R.id.network_wifi_today_value_textview);
        mMobileTodayUsedText = (TextView) findViewById(R.id.network_mobile_today_value_textview);
        mWlanMonthUsedText = (TextView) findViewById(R.id.network_wifi_month_value_textview);
        mMobileMonthUsedText = (TextView) findViewById(R.id.network_mobile_month_value_textview);

        mWlanTodayUnitText = (TextView) findViewById(R.id.network_wifi_today_unit_textview);
        mMobileTodayUnitText = (TextView) findViewById(R.id.network_mobile_today_unit_textview);
        mWlanMonthUnitText = (TextView) findViewById(R.id.network_wifi_month_unit_textview);
        mMobileMonthUnitText = (TextView) findViewById(R.id.network_mobile_month_unit_textview);

        network_titlebar = (C_TitleBar) findViewById(R.id.nwm_titlebar);
        network_titlebar.setOnCallBack(this);

        mLeftValueText = (TextView) findViewById(R.id.nwm_lefvalue_textview);
        mLeftPrifixText = (TextView) findViewById(R.id.nwm_leftprifix_textview);
        mLeftUnitText = (TextView) findViewById(R.id.nwm_leftunit_textview);

        mCircleView = (ImageView) findViewById(R.id.nwm_circle_imageView);
        mWaveBackground = (ImageView) findViewById(R.id.wave_background);
        // Deferred with post so that getWidth is read after layout; during onCreate it would
        // return 0. The wave background and the wave view become a centred square 15dp smaller
        // than the circle. At density 2.0 the margin is (int)(30 + 0.5) = 30 px, so a 300 px
        // circle gives a 270 px square. mNetWorkWave is assigned further down this method, before
        // the runnable runs.
        mCircleView.post(new Runnable() {
            @Override
            public void run() {
                mCircleViewWidth = mCircleView.getWidth();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                float scale = getResources().getDisplayMetrics().density;
                int wavebItemMargin = (int) (15*scale + 0.5f);// 15dp to px
                lp.height = lp.width = (mCircleViewWidth - wavebItemMargin);
                lp.gravity = Gravity.CENTER;
                mWaveBackground.setLayoutParams(lp);
                mNetWorkWave.setLayoutParams(lp);
            }
        });
        mCircleView.setImageBitmap(C_GC_Util.drawable2Bitmap((getResources().getDrawable(R.drawable.nwm_circle))));
        mCircleviewLayout = (FrameLayout) findViewById(R.id.nwm_circleviewlayout);
        mBackgroundImage = (ImageView) findViewById(R.id.nwm_background_imageview);
        mHightLightImage = (ImageView) findViewById(R.id.nwm_highlight_background_imageview);
        mSim1Indication = (ImageView) findViewById(R.id.nwm_sim1Indication_view);
        mSim2Indication = (ImageView) findViewById(R.id.nwm_sim2Indication_view);
        mSim1Text = (TextView) findViewById(R.id.nwm_sim1text_view);
        mSim2Text = (TextView) findViewById(R.id.nwm_sim2text_view);
        // The circle gets both a touch listener and a click listener. onTouch forwards its events
        // to mGestureDetector for flings and taps, while onClick has no case for this view.
        mCircleView.setOnTouchListener(this);
        mCircleView.setOnClickListener(this);
        mCircleView.setLongClickable(true);


        mNetWorkWave = (NWM_WaveView) findViewById(R.id.nwm_wavaview);

        // 判断是否双卡
        if (NWM_Utils.isSingleSIMProject(this)) {
            // A single-SIM device hides the SIM switcher, the divider and the second label. It
            // centres the remaining label and pins the display to SIM1, and onFling also refuses
            // to flip in this case.
            findViewById(R.id.nwm_simIndicatinLayout).setVisibility(View.GONE);
            findViewById(R.id.nwm_divide_line_view).setVisibility(View.GONE);
            findViewById(R.id.nwm_sim2text_view).setVisibility(View.GONE);
            RelativeLayout simtextLayout = (RelativeLayout) findViewById(R.id.nwm_simTextLayout);
            simtextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mActiveSim = NWM_GlobalConfig.SIM1_INDEX;
        }
        // First paint. mNetWorkWave is already assigned at this point, so updateNetworkStatus can
        // set the wave level.
        updateMobileView();
        updateWlanView();
        mAppsTrafficButton = (Button) findViewById(R.id.nwm_apps_traffic_button);
        mAppsTrafficButton.setOnClickListener(this);
    }

    /**
     * Sums today's and this month's usage over every row of type wifi, so several Wi-Fi records
     * add up to one figure. A null list leaves both totals at 0. getFlowStringArrayByLong splits
     * each total into a number string at index 0 and a unit string at index 1, which go to the
     * paired text views.
     */
    public void updateWlanView() {
        long marketDayUsed = 0;
        long marketMonthUsed = 0;
        long wlanDayUsed = 0;
        long wlanMonthUsed = 0;
        List<NWM_TrafficModel> model = NWM_DBTableDAO.getDao(this)
                .getTrafficType("wifi");
        if (model != null) {
            for (int i = 0; i < model.size(); i++) {
                wlanDayUsed = wlanDayUsed + model.get(i).getDayUsed();
                wlanMonthUsed = wlanMonthUsed + model.get(i).getUsed();
            }
        }
        wlanDayUsed = wlanDayUsed - marketDayUsed / 2;
        wlanMonthUsed = wlanMonthUsed - marketMonthUsed / 2;
        // wlan todyUsedview
        String[] wlanDayUsedString = NWM_Utils.getFlowStringArrayByLong(wlanDayUsed);
        String[] wlanMonthUsedString = NWM_Utils.getFlowStringArrayByLong(wlanMonthUsed);
        mWlanTodayUsedText.setText(wlanDayUsedString[0]);
        mWlanMonthUsedText.setText(wlanMonthUsedString[0]);
        mWlanTodayUnitText.setText(wlanDayUsedString[1]);
        mWlanMonthUnitText.setText(wlanMonthUsedString[1]);
    }

    /**
     * The order matters. First come the labels and mSimInfo, then both SIMs' figures from the
     * database, then the text for mActiveSim built from those figures, then colours and wave
     * level. The status that updateNetworkStatus stores replaces the one the text step may have
     * set.
     */
    public void updateMobileView() {
        updateSimInfo();
        updateNetworkInfo();
        updateNetworkMobileText(mActiveSim);
        updateNetworkStatus();

    }

    /**
     * Reloads both SIMs at once so a flip can compare them. Each mobile row is matched on its
     * identify, first against the SIM1 serial and then against the SIM2 serial, and rows matching
     * neither are skipped. The fields are zeroed only when the list is null. Plan size and percent
     * thresholds are parsed from each SIM's config string by key prefix.
     */
    private void updateNetworkInfo() {
        List<NWM_TrafficModel> models = NWM_DBTableDAO.getDao(this)
                .getTrafficType("mobile");
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                NWM_TrafficModel model = models.get(i);
                if (model.getIdentify().equals(NWM_Utils.getSim1SerialNumber(this))) {
                    mDayUsedValue1 = model.getDayUsed();
                    mUsedValue1 = model.getUsed();
                } else if (model.getIdentify().equals(NWM_Utils.getSim2SerialNumber(this))) {
                    mDayUsedValue2 = model.getDayUsed();
                    mUsedValue2 = model.getUsed();
                }
            }
        } else {
            mDayUsedValue1 = 0;
            mUsedValue1 = 0;
            mDayUsedValue2 = 0;
            mUsedValue2 = 0;
        }
        String info = NWM_Utils.getSim1ConfigInfo(this);
        remaindPercent1 = (int) NWM_Utils.getValueByKey(info, "sim_remind_percent:");
        limitPercent1 = (int) NWM_Utils.getValueByKey(info, "sim_limit_percent:");
        mSuiteValue1 = NWM_Utils.getValueByKey(info, "suite_month:");
        mLeftValue1 = mSuiteValue1 - mUsedValue1;
        info = NWM_Utils.getSim2ConfigInfo(this);
        remaindPercent2 = (int) NWM_Utils.getValueByKey(info, "sim_remind_percent:");
        limitPercent2 = (int) NWM_Utils.getValueByKey(info, "sim_limit_percent:");
        mSuiteValue2 = NWM_Utils.getValueByKey(info, "suite_month:");
        mLeftValue2 = mSuiteValue2 - mUsedValue2;
        // A plan size of 0 means no plan is set. This branch also keeps the percent divisions
        // below from dividing by zero.
        if (mSuiteValue1 == 0) {
            mNetworkStatusSim1 = NetworkStatus.SUITE_NOT_SETTED;
            mHostProgressSim1 = 0;
        } else {
            // Example: plan 1000, used 850, limit 90, remind 80 gives 85000 / 1000 = 85. That is
            // below 90 but at least 80, so the status is MONTHLY_WARN. The limit is tested first,
            // so passing both thresholds gives MONTHLY_LITTLE.
            if ((mUsedValue1 * 100 / mSuiteValue1) >= limitPercent1) {
                mNetworkStatusSim1 = NetworkStatus.MONTHLY_LITTLE;
            } else if ((mUsedValue1 * 100 / mSuiteValue1) >= remaindPercent1) {
                mNetworkStatusSim1 = NetworkStatus.MONTHLY_WARN;
            } else {
                mNetworkStatusSim1 = NetworkStatus.MONTHLY_ENOUGH;
            }
            // Progress is capped at 100 once usage reaches the plan. Integer division rounds down,
            // so 3 used out of 1000 gives 0. Any nonzero usage is raised to at least 1 so the wave
            // shows some level.
            if (mUsedValue1 >= mSuiteValue1) {
                mHostProgressSim1 = 100;
            } else {
                mHostProgressSim1 = (int) ((mUsedValue1 * 100)/ mSuiteValue1);
                if(mHostProgressSim1 == 0 && mUsedValue1 != 0) mHostProgressSim1 = 1;
            }
        }

        // Same rules as SIM1 above, applied to the second SIM's fields.
        if (mSuiteValue2 == 0) {
            mHostProgressSim2 = 0;
            mNetworkStatusSim2 = NetworkStatus.SUITE_NOT_SETTED;
        } else {
            if ((mUsedValue2 * 100 / mSuiteValue2) >= limitPercent2) {
                mNetworkStatusSim2 = NetworkStatus.MONTHLY_LITTLE;
            } else if ((mUsedValue2 * 100 / mSuiteValue2) >= remaindPercent2) {
                mNetworkStatusSim2 = NetworkStatus.MONTHLY_WARN;
            } else {
                mNetworkStatusSim2 = NetworkStatus.MONTHLY_ENOUGH;
            }
            if (mUsedValue2 >= mSuiteValue2) {
                mHostProgressSim2 = 100;
            } else {
                mHostProgressSim2 = (int) ((mUsedValue2 * 100)
                        / mSuiteValue2);
                if(mHostProgressSim2 == 0 && mUsedValue2 != 0) mHostProgressSim2 = 1;
            }
        }
    }

    /**
     * Paints the mobile today and month text, the SIM indicators and the circle contents for
     * simid, which need not be mActiveSim. Halfway through a flip it is called with the other SIM
     * before mActiveSim changes. The chosen SIM's label is drawn at middle size and full opacity,
     * the other at small size and half opacity.
     */
    private void updateNetworkMobileText(int simid) {
        NWM_LogUtil.Logd(TAG, "debug updateNetworkMobileText simid:" + simid
                + ",mActiveSim:" + mActiveSim);
        if (simid == NWM_GlobalConfig.SIM1_INDEX) {
            String[] dayUsedValue1 = NWM_Utils.getFlowStringArrayByLong(mDayUsedValue1);
            String[] monthusedValue1 = NWM_Utils.getFlowStringArrayByLong(mUsedValue1);
            mSim1Indication.setImageResource(R.drawable.nwm_select_sim);
            mSim2Indication.setImageResource(R.drawable.nwm_unselect_sim);
            mSim1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources()
                            .getDimensionPixelSize(R.dimen.nwm_middle_text_size));
            mSim1Text.setAlpha(1);
            mSim2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.nwm_small_text_size));
            mSim2Text.setAlpha(0.5f);
            mMobileTodayUsedText.setText(dayUsedValue1[0]);
            mMobileMonthUsedText.setText(monthusedValue1[0]);
            mMobileTodayUnitText.setText(dayUsedValue1[1]);
            mMobileMonthUnitText.setText(monthusedValue1[1]);
            // With no plan or no SIM inserted, the circle shows the not-set drawable and the
            // remaining-value texts are hidden. mNetworkStatus becomes SUITE_NOT_SETTED, so a tap
            // opens settings.
            if (mSuiteValue1 == 0 || !NWM_Utils.getSim1Insert(NWM_MainActivity.this)) {
                mNetworkStatus = NetworkStatus.SUITE_NOT_SETTED;
                mCircleView.setBackgroundResource(R.drawable.nwm_suit_notset);
                mLeftPrifixText.setVisibility(View.INVISIBLE);
                mLeftValueText.setVisibility(View.INVISIBLE);
                mLeftUnitText.setVisibility(View.INVISIBLE);
            } else {
                mCircleView.setBackgroundResource(R.drawable.nwm_circle);
                mLeftPrifixText.setVisibility(View.VISIBLE);
                mLeftValueText.setVisibility(View.VISIBLE);
                mLeftUnitText.setVisibility(View.VISIBLE);
                // Once usage reaches the plan, the circle shows the excess with the overdraft
                // prefix: 1200 used of 1000 shows 200. Below that it shows plan minus used with
                // the left prefix. If the number string measures wider than the max-width
                // dimension, the smaller large text size is applied first.
                if (mUsedValue1 >= mSuiteValue1) {
                    String[] leftValue = NWM_Utils.getFlowStringArrayByLong(mUsedValue1
                            - mSuiteValue1);
                    if (mLeftValueText.getPaint().measureText(leftValue[0]) > getResources()
                            .getDimensionPixelSize(R.dimen.nwm_wavevalue_text_maxwidth)) {
                        mLeftValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(
                                        R.dimen.nwm_small_large_text_size));
                    }
                    mLeftValueText.setText(leftValue[0]);
                    mLeftUnitText.setText(leftValue[1]);
                    mLeftPrifixText.setText(R.string.nwm_month_overdraft_text);
                } else {
                    String[] leftValue = NWM_Utils.getFlowStringArrayByLong(mSuiteValue1
                            - mUsedValue1);
                    if (mLeftValueText.getPaint().measureText(leftValue[0]) > getResources()
                            .getDimensionPixelSize(R.dimen.nwm_wavevalue_text_maxwidth)) {
                        mLeftValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(
                                        R.dimen.nwm_small_large_text_size));
                    }
                    mLeftValueText.setText(leftValue[0]);
                    mLeftUnitText.setText(leftValue[1]);
                    mLeftPrifixText.setText(R.string.nwm_month_left_text);
                }
            }
        } else if (simid == NWM_GlobalConfig.SIM2_INDEX) {
            String[] dayUsedValue2 = NWM_Utils.getFlowStringArrayByLong(mDayUsedValue2);
            String[] monthusedValue2 = NWM_Utils.getFlowStringArrayByLong(mUsedValue2);
            mMobileTodayUsedText.setText(dayUsedValue2[0]);
            mMobileMonthUsedText.setText(monthusedValue2[0]);
            mMobileTodayUnitText.setText(dayUsedValue2[1]);
            mMobileMonthUnitText.setText(monthusedValue2[1]);
            mSim2Indication.setImageResource(R.drawable.nwm_select_sim);
            mSim1Indication.setImageResource(R.drawable.nwm_unselect_sim);
            mSim2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources()
                            .getDimensionPixelSize(R.dimen.nwm_middle_text_size));
            mSim2Text.setAlpha(1);
            mSim1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.nwm_small_text_size));
            mSim1Text.setAlpha(0.5f);
            if (mSuiteValue2 == 0 || !NWM_Utils.getSim2Insert(NWM_MainActivity.this)) {
                mNetworkStatus = NetworkStatus.SUITE_NOT_SETTED;
                mCircleView.setBackgroundResource(R.drawable.nwm_suit_notset);
                mLeftPrifixText.setVisibility(View.INVISIBLE);
                mLeftValueText.setVisibility(View.INVISIBLE);
                mLeftUnitText.setVisibility(View.INVISIBLE);
            } else {
                mCircleView.setBackgroundResource(R.drawable.nwm_circle);
                mLeftPrifixText.setVisibility(View.VISIBLE);
                mLeftValueText.setVisibility(View.VISIBLE);
                mLeftUnitText.setVisibility(View.VISIBLE);
                if (mUsedValue2 >= mSuiteValue2) {
                    String[] leftValue = NWM_Utils.getFlowStringArrayByLong(mUsedValue2
                            - mSuiteValue2);
                    if (mLeftValueText.getPaint().measureText(leftValue[0]) > getResources()
                            .getDimensionPixelSize(R.dimen.nwm_wavevalue_text_maxwidth)) {
                        mLeftValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(
                                        R.dimen.nwm_small_large_text_size));
                    }
                    mLeftValueText.setText(leftValue[0]);
                    mLeftUnitText.setText(leftValue[1]);
                    mLeftPrifixText.setText(R.string.nwm_month_overdraft_text);
                } else {
                    String[] leftValue = NWM_Utils.getFlowStringArrayByLong(mSuiteValue2
                            - mUsedValue2);
                    if (mLeftValueText.getPaint().measureText(leftValue[0]) > getResources()
                            .getDimensionPixelSize(R.dimen.nwm_wavevalue_text_maxwidth)) {
                        mLeftValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(
                                        R.dimen.nwm_small_large_text_size));
                    }
                    mLeftValueText.setText(leftValue[0]);
                    mLeftUnitText.setText(leftValue[1]);
                    mLeftPrifixText.setText(R.string.nwm_month_left_text);
                }
            }
        }

    }

    /**
     * Colours the highlight, the background and the root layout from the active SIM's status.
     * SUITE_NOT_SETTED and MONTHLY_ENOUGH take one scheme, while MONTHLY_WARN and MONTHLY_LITTLE
     * take the scheme paired with nwm_status_bar_transparent_red_color. It then stores that status
     * in mNetworkStatus and sets the wave to the SIM's progress. An index other than SIM1 or SIM2
     * gets the first scheme and leaves the status and the wave unchanged.
     */
    private void updateNetworkStatus() {
        if (mNetWorkWave != null) {
            if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
                if (mNetworkStatusSim1 == NetworkStatus.SUITE_NOT_SETTED
                        || mNetworkStatusSim1 == NetworkStatus.MONTHLY_ENOUGH) {
                    mHightLightImage.setBackgroundColor(0xff00bcfa);
                    mBackgroundImage.setBackgroundColor(0xff00bcfa);
                    mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
                } else if (mNetworkStatusSim1 == NetworkStatus.MONTHLY_LITTLE
                        || mNetworkStatusSim1 == NetworkStatus.MONTHLY_WARN) {
                    mHightLightImage.setBackgroundColor(0xfff14b3e);
                    mBackgroundImage.setBackgroundColor(0xfff14b3e);
                    mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_bar_transparent_red_color));
                } else {
                    mHightLightImage.setBackgroundColor(0xff00bcfa);
                    mBackgroundImage.setBackgroundColor(0xff00bcfa);
                    mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
                }
                mNetworkStatus = mNetworkStatusSim1;
                mNetWorkWave.setNetworkStatusValue(mHostProgressSim1);
            } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
                if (mNetworkStatusSim2 == NetworkStatus.SUITE_NOT_SETTED
                        || mNetworkStatusSim2 == NetworkStatus.MONTHLY_ENOUGH) {
                    mHightLightImage.setBackgroundColor(0xff00bcfa);
                    mBackgroundImage.setBackgroundColor(0xff00bcfa);
                    mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
                } else if (mNetworkStatusSim2 == NetworkStatus.MONTHLY_LITTLE
                        || mNetworkStatusSim2 == NetworkStatus.MONTHLY_WARN) {
                    mHightLightImage.setBackgroundColor(0xfff14b3e);
                    mBackgroundImage.setBackgroundColor(0xfff14b3e);
                    mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_bar_transparent_red_color));
                } else {
                    mHightLightImage.setBackgroundColor(0xff00bcfa);
                    mBackgroundImage.setBackgroundColor(0xff00bcfa);
                    mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
                }
                mNetworkStatus = mNetworkStatusSim2;
                mNetWorkWave.setNetworkStatusValue(mHostProgressSim2);
            } else {
                mHightLightImage.setBackgroundColor(0xff00bcfa);
                mBackgroundImage.setBackgroundColor(0xff00bcfa);
                mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
            }
        }
    }

    /**
     * Refreshes the SIM info, then prefers the SIM that carries mobile data. A negative id means
     * none was reported, so the first inserted SIM is used, SIM1 before SIM2. If neither is
     * inserted, mActiveSim keeps its previous value. Any index outside 0 to SIM_MAX - 1 falls back
     * to SIM1_INDEX.
     */
    private void initSimActiveId(Context context) {
        NWM_SimInfoUtils.initSimInfo(context);
        int curId = NWM_PhoneInfoUtils.getSimIdMobileDataConnect(this);
        if (curId < 0) {
            if (NWM_Utils.getSim1Insert(context)) {
                mActiveSim = NWM_GlobalConfig.SIM1_INDEX;
            } else if (NWM_Utils.getSim2Insert(context)) {
                mActiveSim = NWM_GlobalConfig.SIM2_INDEX;
            }
        } else {
            mActiveSim = curId;
        }

        if (mActiveSim < 0 || mActiveSim >= NWM_GlobalConfig.SIM_MAX) {
            mActiveSim = NWM_GlobalConfig.SIM1_INDEX;
        }
        // Caches the active SIM's config string in mSimInfo.
        if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
            mSimInfo = NWM_Utils.getSim1ConfigInfo(this);
        } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
            mSimInfo = NWM_Utils.getSim2ConfigInfo(this);
        }
    }

    /**
     * Reloads the active SIM's config string and sets both SIM labels. Each label shows the
     * operator name when there is one, otherwise a generic label (single-SIM wording for SIM1 on
     * single-SIM devices), or the not-inserted text when the slot is empty.
     */
    public void updateSimInfo() {
        if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
            mSimInfo = NWM_Utils.getSim1ConfigInfo(this);
        } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
            mSimInfo = NWM_Utils.getSim2ConfigInfo(this);
        }
        if (NWM_Utils.getSim1Insert(NWM_MainActivity.this)) {
            String title1 = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(NWM_MainActivity.this,
                    NWM_GlobalConfig.SIM1_INDEX);
            if (TextUtils.isEmpty(title1)) {
                if(NWM_Utils.isSingleSIMProject(this)) {
                    mSim1Text.setText(R.string.nwm_sim_single_text);
                } else {
                    mSim1Text.setText(R.string.nwm_sim1_text);
                }
            } else {
                mSim1Text.setText(title1);
            }
        } else {
            mSim1Text.setText(R.string.nwm_not_insert_sim_text);
        }
        if (NWM_Utils.getSim2Insert(NWM_MainActivity.this)) {
            String title2 = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(NWM_MainActivity.this, NWM_GlobalConfig.SIM2_INDEX);
            if(TextUtils.isEmpty(title2)) {
                mSim2Text.setText(R.string.nwm_sim2_text);
            } else {
                mSim2Text.setText(title2);
            }
        } else {
            mSim2Text.setText(R.string.nwm_not_insert_sim_text);
        }
    }

    /**
     * Records a tracking id, then opens the settings screen with month and day extras under
     * request code NETWORK_SETTING. onActivityResult has no case for this code, and the figures
     * are repainted by onResume on return.
     */
    public void showNetworkSetting() {
        Activity temp = getParent();
        if (temp == null) {
            temp = getParent();
        }

        mBS_WriteToSdcard.setBuryAcId6("0204");

        Intent intent = new Intent("com.zhuoyi.security.network.setting");
        intent.putExtra("month", mMonth);
        intent.putExtra("today", mToday);
        intent.setClass(this, NWM_SettingActivity.class);
        startActivityForResult(intent, NETWORK_SETTING);
    }

    /**
     * Records a tracking id and opens the per-app traffic screen for the SIM currently shown,
     * passed as the SIMCARD extra.
     */
    public void showNetworkDetail() {
        mBS_WriteToSdcard.setBuryAcId6("0201");

        Intent intent = new Intent();
        intent.setClass(this, NWM_DetailActivity.class);
        intent.putExtra("SIMCARD", mActiveSim);
        startActivity(intent);
    }

    /**
     * Shows a toast with the given text and duration, using the base context.
     */
    public void showToast(String text, int duration) {
        Toast.makeText(getBaseContext(), text, duration).show();
    }

    /**
     * Records a tracking id and opens the firewall screen for mActiveSim, passed as the SIMCARD
     * extra.
     */
    private void showNetworkManager() {
        mBS_WriteToSdcard.setBuryAcId6("0207");

        Intent intent = new Intent();
        intent.setClass(this, NWM_FireWallMainActivity.class);
        intent.putExtra("SIMCARD", mActiveSim);
        startActivity(intent);
    }

    /**
     * Turns periodic refresh back on and repaints at once, so returning from settings or another
     * screen shows current figures.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isShowUpdate = true;
        updateMobileView();
        updateWlanView();
    }

    /**
     * Stops timer ticks and queued UP_VIEW_MSG messages from repainting while the activity is in
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isShowUpdate = false;
    }

    /**
     * Listener for the flip rotation. It freezes the wave during the turn, and after the turn
     * decides whether the colour scheme must change. Until the swap at the very end, mActiveSim
     * still names the SIM shown before the fling.
     */
    class DisplayNextView implements Animation.AnimationListener {

        public void onAnimationStart(Animation animation) {
            // Setting isAnimate here blocks timer repaints and further flings for the whole
            // switch.
            isAnimate = true;
            mNetWorkWave.setWaveSilent(true);
            mBS_WriteToSdcard.setBuryAcId6("0200");
        }

        /**
         * When this runs, the circle text already shows the other SIM, painted halfway through the
         * rotation.
         */
        public void onAnimationEnd(Animation animation) {
            mNetWorkWave.setWaveSilent(false);
            if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
                // When the two levels differ, the wave moves from the old SIM's progress to the
                // new one's over 3500 ms. Equal levels need no motion.
                if (mHostProgressSim1 != mHostProgressSim2) {
                    mNetWorkWave.waveAnimateEffect(WAVE_ANIMITE_DURATION, mHostProgressSim1,mHostProgressSim2);
                }
                // The scheme animates only when the two SIMs fall in different colour groups.
                // Going from a not-set or enough SIM to a warn or little SIM uses the
                // bluetoredanimation resource. Two animators are inflated from the same resource
                // because each ObjectAnimator drives a single target, here mBackgroundImage and
                // mRootLayout.
                if ((mNetworkStatusSim1 == NetworkStatus.SUITE_NOT_SETTED || mNetworkStatusSim1 == NetworkStatus.MONTHLY_ENOUGH)
                        && (mNetworkStatusSim2 == NetworkStatus.MONTHLY_LITTLE || mNetworkStatusSim2 == NetworkStatus.MONTHLY_WARN)) {
                    ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater
                            .loadAnimator(getBaseContext(), R.animator.bluetoredanimation);
                    ObjectAnimator oa = (ObjectAnimator) AnimatorInflater.loadAnimator(getBaseContext(), R.animator.bluetoredanimation);
                    oa.setEvaluator(new ArgbEvaluator());
                    oa.setTarget(mRootLayout);
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // The root layout's listener pins its start and end colours to the two
                            // status colour resources, so the final colour does not depend on the
                            // animator's own values.
                            mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_bar_transparent_red_color));
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    });
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setTarget(mBackgroundImage);
                    // Only the background animator carries AnimatorListenerClass, so the SIM swap
                    // and the clearing of isAnimate happen once, when that animator ends or is
                    // cancelled.
                    objectAnimator.addListener(new AnimatorListenerClass());
                    objectAnimator.start();
                    oa.start();
                } else if ((mNetworkStatusSim2 == NetworkStatus.SUITE_NOT_SETTED || mNetworkStatusSim2 == NetworkStatus.MONTHLY_ENOUGH)
                        && (mNetworkStatusSim1 == NetworkStatus.MONTHLY_LITTLE || mNetworkStatusSim1 == NetworkStatus.MONTHLY_WARN))
                {
                    // The reverse case, from a warn or little SIM to a not-set or enough SIM, uses
                    // redtoblueanimation, with the root colours pinned the other way round.
                    ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater
                            .loadAnimator(getBaseContext(), R.animator.redtoblueanimation);
                    ObjectAnimator oa = (ObjectAnimator) AnimatorInflater.loadAnimator(getBaseContext(), R.animator.redtoblueanimation);
                    oa.setEvaluator(new ArgbEvaluator());
                    oa.setTarget(mRootLayout);
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_bar_transparent_red_color));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    });
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setTarget(mBackgroundImage);
                    objectAnimator.addListener(new AnimatorListenerClass());
                    objectAnimator.start();
                    oa.start();
                } else {
                    // Both SIMs are in the same colour group, so no colour animation runs. The
                    // switch to SIM2 and the end of isAnimate happen right here.
                    mActiveSim = NWM_GlobalConfig.SIM2_INDEX;
                    isAnimate = false;
                    updateNetworkStatus();
                    updateSimInfo();
                }
            } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
                // From SIM2 the wave moves from SIM2's level to SIM1's. The colour cases below
                // mirror the SIM1 branch with the animator resources swapped.
                if (mHostProgressSim1 != mHostProgressSim2) {
                    mNetWorkWave.waveAnimateEffect(WAVE_ANIMITE_DURATION, mHostProgressSim2, mHostProgressSim1);
                }
                if ((mNetworkStatusSim1 == NetworkStatus.SUITE_NOT_SETTED || mNetworkStatusSim1 == NetworkStatus.MONTHLY_ENOUGH)
                        && (mNetworkStatusSim2 == NetworkStatus.MONTHLY_LITTLE || mNetworkStatusSim2 == NetworkStatus.MONTHLY_WARN)) {
                    ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater
                            .loadAnimator(getBaseContext(), R.animator.redtoblueanimation);
                    ObjectAnimator oa = (ObjectAnimator) AnimatorInflater.loadAnimator(getBaseContext(), R.animator.redtoblueanimation);
                    oa.setEvaluator(new ArgbEvaluator());
                    oa.setTarget(mRootLayout);
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_bar_transparent_red_color));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    });
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setTarget(mBackgroundImage);
                    objectAnimator.addListener(new AnimatorListenerClass());
                    objectAnimator.start();
                    oa.start();
                } else if ((mNetworkStatusSim2 == NetworkStatus.SUITE_NOT_SETTED || mNetworkStatusSim2 == NetworkStatus.MONTHLY_ENOUGH)
                        && (mNetworkStatusSim1 == NetworkStatus.MONTHLY_LITTLE || mNetworkStatusSim1 == NetworkStatus.MONTHLY_WARN)) {
                    ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater
                            .loadAnimator(getBaseContext(), R.animator.bluetoredanimation);
                    ObjectAnimator oa = (ObjectAnimator) AnimatorInflater.loadAnimator(getBaseContext(), R.animator.bluetoredanimation);
                    oa.setEvaluator(new ArgbEvaluator());
                    oa.setTarget(mRootLayout);
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_background_color));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mRootLayout.setBackgroundColor(getResources().getColor(R.color.nwm_status_bar_transparent_red_color));
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    });
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setTarget(mBackgroundImage);
                    objectAnimator.addListener(new AnimatorListenerClass());
                    objectAnimator.start();
                    oa.start();
                } else {
                    // Same colour group again, so the switch back to SIM1 is completed without a
                    // colour animation.
                    mActiveSim = NWM_GlobalConfig.SIM1_INDEX;
                    isAnimate = false;
                    updateNetworkStatus();
                    updateSimInfo();
                }
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        @SuppressLint("NewApi")
        class AnimatorListenerClass implements Animator.AnimatorListener {
            public void onAnimationStart(Animator arg0) {
                mHightLightImage.setVisibility(View.INVISIBLE);
            }

            public void onAnimationEnd(Animator arg0) {
                isAnimate = false;
                if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
                    mActiveSim = NWM_GlobalConfig.SIM2_INDEX;
                } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
                    mActiveSim = NWM_GlobalConfig.SIM1_INDEX;
                }
                updateNetworkStatus();
                mHightLightImage.setVisibility(View.VISIBLE);
                updateSimInfo();
            }

            public void onAnimationCancel(Animator arg0) {
                // A cancelled animation still performs the swap, so mActiveSim agrees with the
                // text painted halfway through the flip.
                isAnimate = false;
                if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
                    mActiveSim = NWM_GlobalConfig.SIM2_INDEX;
                } else if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
                    mActiveSim = NWM_GlobalConfig.SIM1_INDEX;
                }
                updateNetworkStatus();
                updateSimInfo();
            }

            public void onAnimationRepeat(Animator arg0) {
            }
        }
    }

    /**
     * Turns the view about a vertical axis through the given centre, pushing it farthest from the
     * camera at the midpoint, and repaints the circle for the other SIM halfway through. A new
     * instance is made for each fling, so refresh starts false every time and the repaint happens
     * once per flip.
     */
    public class Rotate3dAnimation extends Animation {

        /**
         * Largest camera depth factor. The depth reaches 310 × 0.5 = 155 at interpolatedTime 0.5
         * and is 0 at both ends.
         */
        public static final float DEPTH_Z = 310.0f;
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private boolean refresh = false;

        private Camera mCamera;

        public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
                                 float centerY) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Android calls initialize before the first applyTransformation, so the camera exists
            // by the time frames are computed.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            // Angle grows linearly with the interpolated time, which AccelerateInterpolator keeps
            // slow at first.
            float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;
            final boolean over = interpolatedTime > 0.5f ? true : false;
            // Past halfway the view would show its back side, so 180 degrees are taken off to keep
            // the front face the right way round. For a right fling from 0 to 180, time 0.75 gives
            // 135 - 180 = -45 and time 1 gives 0. For a left fling from 360 to 180, time 1 also
            // gives 180 - 180 = 0.
            if (over) {
                degrees -= 180;
                if (!refresh) {
                    // The other SIM's text is painted right after the view passes edge-on, at 90
                    // or 270 degrees, so the swap is hard to see. mActiveSim itself changes later,
                    // in DisplayNextView.
                    if (mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
                        updateNetworkMobileText(NWM_GlobalConfig.SIM1_INDEX);
                    } else if (mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
                        updateNetworkMobileText(NWM_GlobalConfig.SIM2_INDEX);
                    }
                    refresh = true;
                }
            }

            // Example: at time 0.75 the depth is 310 × (0.5 - 0.25) = 77.5.
            final float depth = DEPTH_Z * (0.5f - Math.abs(interpolatedTime - 0.5f));
            final Matrix matrix = t.getMatrix();
            // save and restore leave the camera unchanged between frames. The pre and post
            // translations move the pivot to the centre: the point is shifted so the centre sits
            // at the origin, rotated, then shifted back.
            camera.save();
            camera.translate(0, 0, depth);
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

    }

    @Override
    protected void onDestroy() {
        isShowUpdate = false;
        // The static handler is cleared before the timer, so a later tick finds no handler and
        // posts nothing; a tick already past that check posts a refresh that isShowUpdate drops.
        if (UpdateHandler != null) {
            UpdateHandler = null;
        }

        // Cancelling the Timer stops its thread. The task is cancelled as well, and both fields
        // are cleared.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        // The wave is told to tear down before its reference is cleared. updateNetworkStatus
        // checks for null, so it does nothing after this.
        if (mNetWorkWave != null) {
            mNetWorkWave.toDestroy();
            mNetWorkWave = null;
        }
        if (mBS_WriteToSdcard != null) {
            mBS_WriteToSdcard = null;
        }

        network_titlebar = null;
        super.onDestroy();
    }

    /**
     * Handles the gestures that onTouch forwards from the circle view.
     */
    class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // On single-SIM devices a fling is consumed without flipping.
            if (NWM_Utils.isSingleSIMProject(NWM_MainActivity.this)) {
                return true;
            }
            // A leftward fling, where the start x is more than 20 px past the end x, turns from
            // 360 to 180 and keeps its final frame. A rightward fling turns from 0 to 180 without
            // fill-after. After the back-face correction, both end at an effective angle of 0.
            if (e1.getX() - e2.getX() > MINSTANCE) {
                if (Math.abs(velocityX) > MINVELOCITY) {
                    // A second fling during a switch is consumed without starting another
                    // rotation.
                    if (isAnimate) {
                        return true;
                    }
                    // Both SIMs' figures are reloaded before the turn, so the halfway repaint and
                    // DisplayNextView compare current statuses and progress.
                    updateNetworkInfo();
                    // The pivot is the centre of the circle layout in its own coordinates; a 400
                    // by 400 layout gives 200, 200.
                    float centerX = mCircleviewLayout.getWidth() / 2.0f;
                    float centerY = mCircleviewLayout.getHeight() / 2.0f;
                    Rotate3dAnimation rotation = new Rotate3dAnimation(360, 180,
                            centerX, centerY);
                    rotation.setDuration(ANIMITE_DURATION);
                    rotation.setFillAfter(true);
                    rotation.setInterpolator(new AccelerateInterpolator());
                    rotation.setAnimationListener(new DisplayNextView());

                    mCircleviewLayout.startAnimation(rotation);
                }
            } else if (e2.getX() - e1.getX() > MINSTANCE) {
                if (Math.abs(velocityX) > MINVELOCITY) {
                    if (isAnimate) {
                        return true;
                    }
                    updateNetworkInfo();
                    float centerX = mCircleviewLayout.getWidth() / 2.0f;
                    float centerY = mCircleviewLayout.getHeight() / 2.0f;
                    Rotate3dAnimation rotation = new Rotate3dAnimation(0, 180,
                            centerX, centerY);
                    rotation.setDuration(ANIMITE_DURATION);
                    rotation.setFillAfter(false);
                    rotation.setInterpolator(new AccelerateInterpolator());
                    rotation.setAnimationListener(new DisplayNextView());
                    mCircleviewLayout.startAnimation(rotation);
                }
            }
            // Short or slow flings return false, and so do flings that started a rotation.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap opens settings only while the shown SIM has no plan or no SIM inserted.
            if (mNetworkStatus == NetworkStatus.SUITE_NOT_SETTED) {
                showNetworkSetting();
            }
            return false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results act on the request code. NETWORK_MANUAL_ADJUST repaints the
        // mobile view, then passes the active SIM index to the service request.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case NETWORK_MANUAL_ADJUST:
                    updateMobileView();

                    // ask the service to reconnect the network for the active sim
                    Intent intent = C_SC_Service_Communication.getServiceIntent(6100);
                    intent.putExtra("simid", mActiveSim);
                    C_SC_Service_Communication.startServiceForIntent(this, intent);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the apps traffic button has a case; clicks on the circle fall through.
        switch (v.getId()) {
            case R.id.nwm_apps_traffic_button:
                showNetworkDetail();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int aciton = event.getAction();
        // The wave pauses while a finger is down on the circle and resumes when it lifts. Every
        // event goes on to the gesture detector, and its result decides whether the touch is
        // consumed.
        if (aciton == MotionEvent.ACTION_DOWN) {
            if (id == R.id.nwm_circle_imageView) {
                mNetWorkWave.setWaveSilent(true);
            }
        } else if (aciton == MotionEvent.ACTION_UP) {
            if (id == R.id.nwm_circle_imageView) {
                mNetWorkWave.setWaveSilent(false);
            }
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onCenterClick() {
        return;

    }

    @Override
    public void onRightClick() {
        showNetworkSetting();
    }

}
