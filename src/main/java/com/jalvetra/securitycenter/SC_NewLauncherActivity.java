/*
 * Runs the home screen: a swipeable banner pager whose first page shows available memory inside a
 * pulsing circle, plus a second pager holding a grid of feature shortcuts that launch other
 * activities. onCreate calls init, which builds the banner pages, requests an ad and starts the
 * pulse animator, then calls initData, which builds the grid on a worker thread and hands the
 * pager adapter back to the UI thread. onResume starts a background auto-scroll thread that posts
 * SCROLL messages to mHandler, refreshes the memory figure and recolours the background; onPause
 * stops both. viewList, indicatorList and adsAdapter share one page list, and dots are indexed by
 * page position, so the two lists must grow together. onDestroy reports timing and drops grid
 * images, arrays and views.
 */
package com.jalvetra.securitycenter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.sc.clean.task.CT_MainActivity;
import com.tallalix.sc.clean.task.utils.CT_Utils;
import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.buried.utils.BS_WriteToSdcard;
import com.tallalix.sc.common.logs.CT_Log;
import com.tallalix.sc.common.logs.SC_Log;
import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.common.utils.C_GC_Util;
import com.tallalix.sc.common.view.C_DragLayout;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.soft.lock.SL_SetPassWord;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jalvetra.securitycenter.util.SC_CommonUtil;
import com.jalvetra.securitycenter.views.LineGridView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SC_NewLauncherActivity extends C_GlobalActivity
        implements C_TitleBar.CallBack, View.OnClickListener {
    /**
     * 广告的ViewPager
     **/
    ViewPager adsViewpager = null;
    /**
     * Pages of the banner pager. setData stores this same list object in adsAdapter, so adding a
     * view here changes the adapter's data once notifyDataSetChanged is called.
     */
    List<View> viewList = new ArrayList<View>();
    MyAdsViewPagerAdapter adsAdapter = null;
    LinearLayout indicator = null;
    /**
     * One indicator dot per banner page, read by page position in onPageSelected and
     * resetIndicator.
     */
    List<ImageView> indicatorList = new ArrayList<ImageView>();
    View bannerViewMain;
    View bannerViewAds;
    View bannerViewlock;
    ImageView animCircle;
    ImageView animCircle2;
    ImageView animCircle3;
    RelativeLayout scoreRl;
    private NativeExpressAdView mAdView;
    private Button mAppLock;

    /**
     * One entry per grid page, backing MyViewPagerAdapter; filled in initData and cleared in
     * releaseGridView.
     */
    List<RelativeLayout> mGridViews = new ArrayList<RelativeLayout>();
    /**
     * Filled on the worker thread in initData, one FunctionMode per f_name entry, then split into
     * pages of pageSize.
     */
    List<FunctionMode> datas = new ArrayList<FunctionMode>();
    /**
     * Items per grid page; with the six shown functions, initData gets ceil(6 / 6) = 1 page.
     */
    private final int pageSize = 6;
    Context mContext = null;
    ViewPager mViewPager = null;
    MyViewPagerAdapter adapter = null;
    LinearLayout s_ll_point = null;
    int PageCount = 1;// 当前Page页的数量
    int currentIndex = 0;// 当前选中的Page
    ImageView[] dots = null; // 点的图片

    C_TitleBar mC_TitleBar = null;
    BS_WriteToSdcard mBS_WriteToSdcard = null;

    ValueAnimator anim;
    TextView mScore = null;
    TextView mScoreState = null;
    private ImageView blue_bg;
    private ImageView blue_height_bg;
    private int mcurrentScore = 100;
    private int mCountdownScore = 100;
    private LineGridView mGridView = null;

    private RelativeLayout gridVLayout = null;// mGridView的上一层layout

    ImageView base_iv_icon;
    private boolean lastScoreTime = false;
    private int scoreTime;

    private long availMemoryBefore = 0;
    private long availMemoryClean = 0;

    /**
     * Passed as the int op argument of the reflective setMode call in checkAppUsageStats, while
     * the checks there use the string op name.
     */
    private final int OP_GET_USAGE_STATS = 43;

    /**
     * The guide is launched before the layout is set; its result reaches onActivityResult, which
     * closes this screen unless it is RESULT_OK. The start time saved here is reported again from
     * onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStartRemeber(true);
        long s_dt = System.currentTimeMillis();
        setStartTime(s_dt);
        mBS_WriteToSdcard = BS_WriteToSdcard.getInstance(getApplicationContext());
        // Paired with DelayKillSecurityCenterAdd(hashCode()) in onDestroy, keyed by this
        // instance's hash code.
        mBS_WriteToSdcard.DelayKillSecurityCenterRemove(hashCode());
        mBS_WriteToSdcard.setBuryAcId12(1, s_dt, 0, 0);
        if (isFistRunGuide()) {
            Intent guideIntent = new Intent();
            guideIntent.setClass(this, SC_GuideActivity.class);
            startActivityForResult(guideIntent, RequestCode);
        }
        setContentView(R.layout.sc_activity_new_launcher);
        mContext = this;
        // init creates adsViewpager and adsAdapter, so it has to run before initAdsData, which
        // installs listeners on them.
        init();
        initAdsData();

    }

    /**
     * Cleared by onPause and set by onResume; the scroll thread checks it at the top of each pass.
     */
    private boolean mAutoScroll = true;
    /**
     * The newest scroll thread; a thread that finds another one stored here stops without posting
     * a scroll.
     */
    private volatile Thread mScrollThread;

    /**
     * Clearing mAutoScroll lets the running scroll thread end after its current wait; the animator
     * is ended here and started again in onResume.
     */
    public void onPause() {
        mAutoScroll = false;
        super.onPause();
        super.onStop();
        anim.end();
    }

    /**
     * What-code for scroll messages; it must differ from MSG_Ads_Loaded (0).
     */
    private final int SCROLL = 0x64;
    /**
     * Grows by one each auto-scroll and never wraps; the handler maps it onto a page with modulo
     * viewList.size().
     */
    private int mPosition;
    /**
     * Built with no looper argument while the activity is constructed on the main thread, so both
     * message cases run there and may touch views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL:
                    // Example: with three pages and mPosition 4, 4 % 3 = 1 selects the second
                    // page.
                    int curpos = mPosition % viewList.size();
                    Log.d("tagdev", "==========position=======" + curpos);
                    adsViewpager.setCurrentItem(mPosition % viewList.size());
                    break;
                // The ad page is appended to viewList, the same list object the adapter holds, on
                // the first load only; a later load refreshes the ad view in place. One dot is
                // added with it so that indicatorList stays as long as viewList, because
                // onPageSelected and resetIndicator index dots by page position.
                case MSG_Ads_Loaded:
                    Log.d("tagdev", "==============ads loadsuccess 02==");
                    if (viewList.contains(bannerViewAds)) break;
                    viewList.add(bannerViewAds);
                    adsAdapter.setData(viewList);
                    for (int i = 0; i < 1; i++) {
                        ImageView imgIndicator = new ImageView(mContext);
                        imgIndicator.setImageResource(R.drawable.feature_point);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(20, 0, 20, 0);
                        imgIndicator.setLayoutParams(params);
                        indicatorList.add(imgIndicator);
                        indicator.addView(imgIndicator);
                    }
                    // Runs again so the pager is notified of the larger list; because
                    // getItemPosition returns POSITION_NONE, every page is rebuilt and the ad page
                    // shows.
                    initAdsData();
                    break;
            }
        }
    };
    /**
     * Set by the banner touch listener and read by the scroll thread, which restarts its 5 s wait
     * while it is true.
     */
    private boolean mOnTouch;
    /**
     * Settings.System key read by isCustomerModelState, defaulting to 0 when unset.
     */
    private static final String VISTOR_MODE_STATE = "tydtech_vistor_mode_state";
    /**
     * Package whose presence isCustomerModelState checks through the package manager.
     */
    private String visitorPN = "com.tallalix.visitormode";

    /**
     * Builds the banner with two pages, the main score page and the lock page; the ad page is
     * inflated here but only added once an ad has loaded.
     */
    void init() {
        // 拿到ViewPager
        adsViewpager = (ViewPager) findViewById(R.id.sc_main_ads_view_pager);
        // 准备要添加的数据源
        bannerViewMain = LayoutInflater.from(mContext).inflate(R.layout.sc_activity_new_viewpager_view0, null);
        adsAdapter = new MyAdsViewPagerAdapter();
        viewList.add(bannerViewMain);
        bannerViewlock = LayoutInflater.from(mContext).inflate(R.layout.sc_activity_new_viewpager_view2, null);
        viewList.add(bannerViewlock);
        adsAdapter.setData(viewList);
        adsViewpager.setAdapter(adsAdapter);

        bannerViewAds = LayoutInflater.from(mContext).inflate(R.layout.sc_activity_new_viewpager_view3_ad, null);

        indicator = (LinearLayout) findViewById(R.id.indicator);
        mAdView = (NativeExpressAdView) bannerViewAds.findViewById(R.id.adView);

        // One dot per current page, two at this point; the first page starts selected, so dot 0
        // gets the current-page image.
        for (int i = 0; i < viewList.size(); i++) {
            ImageView imgIndicator = new ImageView(mContext);
            imgIndicator.setImageResource(R.drawable.feature_point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(20, 0, 20, 0);
            imgIndicator.setLayoutParams(params);
            indicatorList.add(imgIndicator);
            indicator.addView(imgIndicator);
        }
        indicatorList.get(0).setImageResource(R.drawable.feature_point_cur);

        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("tagdev", "==============ads loadsuccess 01==");
                // Posts to mHandler instead of changing viewList here, so the page list and dots
                // are only changed from the handler.
                mHandler.sendEmptyMessage(MSG_Ads_Loaded);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("tagdev", "=====failed=====" + errorCode);
            }
        });

        // Inflated without a parent; each grid page added in initData refers to this one layout.
        gridVLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.sc_activity_my_new_launcher_gridview, null);
        mGridView = (LineGridView) gridVLayout.findViewById(R.id.grid_view);

        s_ll_point = (LinearLayout) findViewById(R.id.sc_ll_point);
        mViewPager = (ViewPager) findViewById(R.id.sc_vp_main);
        mC_TitleBar = (C_TitleBar) findViewById(R.id.sc_tb_title);
        mC_TitleBar.setOnCallBack(this);
        // From API 19 the status bar is translucent and the content draws beneath it, so the title
        // bar is pushed down by the status bar height.
        if (C_C_Util.isAndroidSDK_api_19_plus()) {
            int status_bar_height = (int) getResources().getDimension(R.dimen.sc_status_bar_height);
            setViewMargins(mC_TitleBar, 0, status_bar_height, 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        animCircle = (ImageView) bannerViewMain.findViewById(R.id.sc_score_anim_circle);
        animCircle.setOnClickListener(this);
        animCircle2 = (ImageView) bannerViewMain.findViewById(R.id.sc_score_anim_circle_2);
        animCircle3 = (ImageView) bannerViewMain.findViewById(R.id.sc_score_anim_circle_3);
        scoreRl = (RelativeLayout) bannerViewMain.findViewById(R.id.sc_score_rl);

        // The animator's listener scales animCircle, animCircle2, animCircle3 and scoreRl, so
        // these must be found before initAnim starts it.
        initAnim();

        mScore = (TextView) bannerViewMain.findViewById(R.id.sc_score);
        mScoreState = (TextView) bannerViewMain.findViewById(R.id.sc_score_state);
        blue_height_bg = (ImageView) findViewById(R.id.blue_height_bg);
        blue_bg = (ImageView) findViewById(R.id.blue_bg);
        // initData reads mGridView and mViewPager, so it runs after both have been found.
        initData();
    }

    /**
     * Called from onCreate and after each first ad load; each call replaces the touch and page
     * listeners rather than stacking them.
     */
    void initAdsData() {

        adsViewpager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN)
                    mOnTouch = true;
                else { // 手指抬起
                    if (action == MotionEvent.ACTION_CANCEL
                            || action == MotionEvent.ACTION_UP) {
                        mOnTouch = false;
                    }
                }

                // Returning false leaves the event to the ViewPager, so manual swiping still works
                // while touches are tracked.
                return false;
            }
        });
        adsViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // resetIndicator clears viewList.size() dots, so indicatorList must be at least
                // that long before this index is used.
                resetIndicator();
                indicatorList.get(position).setImageResource(R.drawable.feature_point_cur);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adsAdapter.notifyDataSetChanged();
    }

    /**
     * Sets every dot back to the plain image; the caller then marks the selected one.
     */
    void resetIndicator() {
        for (int i = 0; i < viewList.size(); i++) {
            indicatorList.get(i).setImageResource(R.drawable.feature_point);
        }
    }

    /**
     * Fades the title bar out over 200 ms when the drag layout opens and back in when it closes.
     */
    C_DragLayout.OnDragListener mDragListener = new C_DragLayout.OnDragListener() {
        public void onStartOpen(C_DragLayout.Direction direction) {
        }

        @Override
        public void onOpen() {
            alphaAnimation(mC_TitleBar, 1f, 0f, 200);
        }

        @Override
        public void onDrag(float percent) {
        }

        @Override
        public void onClose() {
            alphaAnimation(mC_TitleBar, 0f, 1f, 200);
        }
    };

    /**
     * Each pass waits 50 checks of 100 ms, about 5 s, and resets the count whenever mOnTouch is
     * set. The banner therefore advances only after 5 s without a touch. The thread ends when it
     * finds mAutoScroll false at the top of the outer loop, which is after a full wait, or, without
     * advancing, when a wait ends after a later resume has started a newer thread.
     */
    private void startAutoScroll() {
        Thread scroll = new Thread() {
            public void run() {
                while (mAutoScroll) {
                    int delay = 0;
                    // 每100ms检查一次, 触摸时重新计时
                    while (delay < 50) {
                        delay++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mOnTouch) {
                            delay = 0;
                        }
                    }
                    if (mScrollThread != this) break;
                    mPosition++;
                    Log.d("tagdev", "=======mposition===" + mPosition);
                    Message msg = mHandler.obtainMessage(SCROLL,
                            mPosition, 0);
                    mHandler.sendMessage(msg);
                }
            }
        };
        // Stored before start() so that the thread's own check against mScrollThread matches when
        // it runs.
        mScrollThread = scroll;
        scroll.start();
    }

    /**
     * What-code for the ad-loaded message, distinct from SCROLL (0x64).
     */
    private final static int MSG_Ads_Loaded = 0x00;

    /**
     * A new scroll thread is started on every resume; older ones end through the mScrollThread
     * check.
     */
    protected void onResume() {
        super.onResume();
        mAutoScroll = true;
        startAutoScroll();
        // The formatted available-memory text is shown as the score and then parsed to pick the
        // background colour.
        String score = CT_Utils.formatAvailMemory(CT_Utils.getAvailMemory2(mContext));
        mScore.setText(score);
        mScoreState.setText(R.string.sc_ram);

        if (!"".equals(score)) {
            // parseInt needs the formatted text to be a plain integer; other non-empty text throws
            // NumberFormatException.
            int score_v = Integer.parseInt(score);
            // 根据内存占用来设置背景颜色
            if (score_v < 60) {
                blue_bg.setBackgroundColor(getResources().getColor(R.color.c_main_activity_bg_green));
            } else if (score_v < 80) {
                blue_bg.setBackgroundColor(getResources().getColor(R.color.c_main_activity_bg));
            } else {
                blue_bg.setBackgroundColor(getResources().getColor(R.color.c_main_activity_bg_red));
            }
        }
        anim.start();
    }

    /**
     * Scales a view equally on both axes around its pivot.
     */
    public void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Drives one pulse cycle from 1 to 49 over 2000 ms, repeating forever, linear, so each step is
     * about 42 ms. The main circle and score hold at 1.0, grow 1% per step to 1.06 at 11, then 1 +
     * 0.02 * (14 - v) gives 1.04 at 12 and 0.96 at 16, then grow back to about 1.0 at 42. Each
     * outer ring stays hidden, then grows 2% per step while its alpha rises 0.045 per step to
     * 0.45, then fades 0.02 per step; the third ring runs the same curve nine steps behind the
     * second.
     */
    public void initAnim() {
        anim = ValueAnimator.ofInt(1, 49).setDuration(2000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (value <= 5) {
                    setScale(animCircle, 1f);
                    setScale(scoreRl, 1f);
                } else if (value <= 11) {
                    setScale(animCircle, 1f + 0.01F * (value - 5));
                    setScale(scoreRl, 1f + 0.01F * (value - 5));
                } else if (value <= 16) {
                    setScale(animCircle, 1f + 0.02F * (14 - value));
                    setScale(scoreRl, 1f + 0.02F * (14 - value));
                } else if (value <= 42) {
                    setScale(animCircle, 0.96F + 0.00154F * (value - 16));
                    setScale(scoreRl, 0.96F + 0.00154F * (value - 16));
                } else if (value <= 48) {
                    setScale(animCircle, 1f);
                    setScale(scoreRl, 1f);
                }
                if (value <= 11) {
                    setScale(animCircle2, 1f);
                    animCircle2.setAlpha(0f);
                } else if (value <= 21) {
                    setScale(animCircle2, 1f + 0.02F * (value - 11));
                    animCircle2.setAlpha(0.045F * (value - 11));
                } else if (value <= 34) {
                    // Scale keeps growing as the second ring fades, reaching 1 + 0.02 * 23 = 1.46
                    // at step 34 with alpha 0 just before the reset.
                    setScale(animCircle2, 1f + 0.02F * (value - 11));
                    animCircle2.setAlpha(0.02F * (34 - value));
                } else if (value <= 48) {
                    setScale(animCircle2, 1f);
                    animCircle2.setAlpha(0f);
                }
                if (value <= 20) {
                    setScale(animCircle3, 1f);
                    animCircle3.setAlpha(0f);
                } else if (value <= 30) {
                    setScale(animCircle3, 1f + 0.02F * (value - 20));
                    animCircle3.setAlpha(0.045F * (value - 20));
                } else if (value <= 43) {
                    setScale(animCircle3, 1f + 0.02F * (value - 20));
                    // At step 43 the third ring reaches scale 1.46 and alpha 0, matching the
                    // second ring at step 34.
                    animCircle3.setAlpha(0.02F * (43 - value));
                } else if (value <= 48) {
                    setScale(animCircle3, 1f);
                    animCircle3.setAlpha(0f);
                }
            }
        });
        anim.start();
    }

    /**
     * Opens the password-setting screen for the clicked view.
     */
    public void myOnClick(View v) {
        Intent intent = new Intent(this, SL_SetPassWord.class);
        startActivity(intent);
    }

    /**
     * Margins change only when the view's layout params support them; otherwise the call leaves
     * the view as it is.
     */
    private void setViewMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Title bar callbacks required by C_TitleBar.CallBack; all three are left empty.
     */
    public void onLeftClick() {
    }

    public void onCenterClick() {
    }

    public void onRightClick() {
    }

    /**
     * Request code for the guide screen launched from onCreate.
     */
    private final int RequestCode = 6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any guide result other than RESULT_OK, including RESULT_CANCELED from backing out,
        // closes this screen as well.
        if (requestCode == RequestCode && resultCode != Activity.RESULT_OK) {
            onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Repeated clicks within C_C_Util's fast-click window are ignored; only the score circle opens
     * the task-cleaning screen.
     */
    public void onClick(View v) {
        if (C_C_Util.isFastMultipleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.sc_score_anim_circle:
                startActivity(new Intent(mContext, CT_MainActivity.class));
                break;
        }
    }

    /**
     * One grid shortcut: label, icon bitmap, the package and class of the screen it opens, and an
     * id that is logged on click.
     */
    class FunctionMode {
        // 添加一些简单的属性
        private String functionName;
        private Bitmap functionIcon;
        private String pkgName;
        private String clsName;
        private String buried_id;

        public String getFunctionName() {
            return functionName;
        }

        public void setFunctionName(String functionName) {
            this.functionName = functionName;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getClsName() {
            return clsName;
        }

        public void setClsName(String clsName) {
            this.clsName = clsName;
        }

        public String getBuried_id() {
            return buried_id;
        }

        public void setBuried_id(String buried_id) {
            this.buried_id = buried_id;
        }

        public Bitmap getFunctionIcon() {
            return functionIcon;
        }

        public void setFunctionIcon(Bitmap functionIcon) {
            this.functionIcon = functionIcon;
        }
    }

    /**
     * Parallel arrays, where index i in each describes the same function; initData loops over
     * f_name.length, so the others it reads need at least that many entries.
     */
    int[] f_name = {
            R.string.sc_channel_clean_task,
            R.string.sc_channel_soft_lock,
            R.string.sc_channel_newwork_manager,
            R.string.ip_c_title_string,
            R.string.sc_channel_harassment,
            R.string.sc_setting,
    };

    int[] f_icon = {
            R.drawable.sc_icon_ct, R.drawable.sc_icon_lock,
            R.drawable.sc_icon_gprs,
            R.drawable.sc_icon_apk,
            R.drawable.sc_icon_hi, R.drawable.sc_icon_settings,
    };
    int[] f_icon_bg = {R.drawable.sc_icon_ct_item_bg,
            R.drawable.sc_icon_lock_item_bg,
            R.drawable.sc_icon_gprs_item_bg,
            R.drawable.sc_icon_apk_item_bg,
            R.drawable.sc_icon_hi_item_bg,
            R.drawable.sc_icon_light_item_bg
    };
    String[] f_buried_id = {
            "01", "02", "03", "08", "04",
            "06"
    };
    /**
     * initData reads only the class name in column 1; the package comes from getPackageName().
     */
    String[][] f_action = {
            // 用于放置包名和action
            {"com.jalvetra.securitycenter", "com.tallalix.sc.clean.task.CT_MainActivity"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.soft.lock.SL_SetPassWord"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.network.monitor.NWM_MainActivity"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.installation.IP_ListApkActivity"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.intercept.HI_MainActivity"},
            {"com.jalvetra.securitycenter", "com.jalvetra.securitycenter.SC_SettingActivity"},
    };

    /**
     * Icon decoding and list building run off the UI thread; only the adapter hand-off is posted
     * back with runOnUiThread. checkAppUsageStats then runs on this worker thread.
     */
    void initData() {
        new Thread() {
            public void run() {

                FunctionMode f;
                int functionNum = f_name.length;
                for (int i = 0; i < functionNum; i++) {
                    f = new FunctionMode();
                    f.setFunctionName(getString(f_name[i]));
                    f.setFunctionIcon(drawable2Bitmap(getResources().getDrawable(f_icon[i])));
                    f.setPkgName(mContext.getPackageName());
                    f.setClsName(f_action[i][1]);
                    f.setBuried_id(f_buried_id[i]);
                    datas.add(f);
                }
                // Example: six functions give ceil(6 / 6.0) = 1 page; seven would give 2.
                PageCount = (int) Math.ceil((double) functionNum / pageSize);// 计算PageCount
                for (int i = 0; i < PageCount; i++) {
                    mGridView.setAdapter(new MyGridViewAdapter(mContext, datas, i));
                    mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    mGridViews.add(gridVLayout);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter = new MyViewPagerAdapter(mContext, mGridViews);
                        mViewPager.setAdapter(adapter);
                    }
                });

                checkAppUsageStats();
            }
        }.start();
    }

    /**
     * Returns null for a null drawable; otherwise draws it at its intrinsic size. An intrinsic
     * size of -1 or 0, as for drawables without one, makes createBitmap throw
     * IllegalArgumentException.
     */
    private Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            return null;
        }
        // 取drawable的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // 取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应的bitmap
        bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应的bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        // 把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns false only when the visitor package is installed and the stored setting is not 1. If
     * the package is missing, or the setting is 1, it returns true.
     */
    private boolean isCustomerModelState() {
        boolean hasVisitorMode = true;
        PackageInfo pi;
        try {
            pi = getPackageManager().getPackageInfo(visitorPN, 0);
        } catch (PackageManager.NameNotFoundException e) {
            SC_Log.logD("hasVisitorMode e=" + e.toString());
            pi = null;
        }
        SC_Log.logD("hasVisitorMode=" + pi);
        if (pi == null || TextUtils.isEmpty(pi.packageName)) {
            hasVisitorMode = false;
        }
        if (hasVisitorMode
                && (Settings.System.getInt(getContentResolver(), VISTOR_MODE_STATE,
                0) != 1)) {
            return false;
        }
        return true;
    }

    /**
     * Serves prebuilt page views: instantiateItem attaches the stored view and returns it as its
     * key, and isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * 持有当前创建的视图的引用集合
         */
        private List<RelativeLayout> mLists;

        /**
         * 构造函数
         */
        public MyViewPagerAdapter(Context context, List<RelativeLayout> array) {
            mLists = array;
        }

        /**
         * 返回页卡的数量
         */
        public int getCount() {
            return mLists.size();
        }

        /**
         * 判断返回的视图, 是否是指定的对象
         */
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * 根据指定位置, 创建一个View, 作为page页卡
         */
        public Object instantiateItem(View container, int position) {
            // 把当前的页卡, 添加到 ViewPager容器中
            ((ViewPager) container).addView(mLists.get(position));
            return mLists.get(position);
        }

        /**
         * 删除一个给定位置的View
         */
        public void destroyItem(View container, int position, Object obj) {
            ((ViewPager) container).removeView((View) obj);
        }
    }

    /**
     * Banner pager adapter. setData keeps the caller's list reference rather than a copy, which is
     * how additions to viewList reach it.
     */
    private class MyAdsViewPagerAdapter extends PagerAdapter {

        private List<View> mViews = new ArrayList<View>();

        public void setData(List<View> viewList) {
            mViews = viewList;
        }

        /**
         * 返回页卡的数量
         */
        public int getCount() {
            return mViews.size();
        }

        /**
         * 根据指定位置, 创建一个View, 作为page页卡
         */
        public Object instantiateItem(View container, int position) {
            // 把当前的页卡, 添加到 ViewPager容器中
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        /**
         * 删除一个给定位置的View
         */
        public void destroyItem(View container, int position, Object obj) {
            ((ViewPager) container).removeView((View) obj);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-instantiate every page on
            // notifyDataSetChanged, so pages added to the list appear.
            return POSITION_NONE;
        }

        /**
         * 判断返回的视图, 是否是指定的对象
         */
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

    }

    /**
     * Takes the slice of data for one page, indexes page * pageSize up to but not including (page
     * + 1) * pageSize, clipped to the list size; example: page 1 of 8 items holds items 6 and 7.
     */
    public class MyGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<FunctionMode> Mydatas;// 特色功能集合数据对象

        public MyGridViewAdapter(Context pContext, List<FunctionMode> data,
                                 int page) {
            this.mContext = pContext;
            Mydatas = new ArrayList<FunctionMode>();
            int dataNum = data.size();
            // 为Mydatas变量赋值
            for (int i = page * pageSize, end = page * pageSize + pageSize;
                 i < dataNum && i < end; i++) {
                Mydatas.add(data.get(i));
            }
        }

        public int getCount() {
            return Mydatas.size();
        }

        public Object getItem(int position) {
            return Mydatas.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        private class Holder {
            ImageView iv;
            TextView tv;
            LinearLayout lay;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;

            // Holder pattern: the child views are looked up once per inflated row and reused when
            // convertView is recycled.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.sc_activity_my_new_launcher_gridview_item, null);
                holder.lay = (LinearLayout) convertView
                        .findViewById(R.id.sc_icon_layout);
                holder.tv = (TextView) convertView.findViewById(R.id.sc_tv_tv);
                holder.iv = (ImageView) convertView.findViewById(R.id.sc_iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // 得到了view和holder之后就可以设置值了

            holder.tv.setText((Mydatas.get(position)).getFunctionName());
            holder.iv.setImageBitmap((Mydatas.get(position)).getFunctionIcon());
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (C_C_Util.isFastMultipleClick()) {
                        return;
                    }
                    try {
                        // An empty id skips the click report but still opens the screen.
                        if (!TextUtils.isEmpty((Mydatas.get(position)).getBuried_id())) {
                            mBS_WriteToSdcard.setBuryAcId5(Mydatas.get(position).getBuried_id());
                        }
                        Intent intent = new Intent();
                        // With a package the class name forms an explicit component; without one,
                        // the class name is used as an intent action.
                        if (!TextUtils.isEmpty((Mydatas.get(position)).getPkgName())) {
                            intent.setComponent(new ComponentName(
                                    (Mydatas.get(position)).getPkgName(),
                                    (Mydatas.get(position)).getClsName()));
                        } else {
                            intent.setAction(
                                    Mydatas.get(position).getClsName());
                        }
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        SC_Log.logE(e.toString());
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Reports the close event with the start time from onCreate, then releases the title bar and
     * grid resources.
     */
    protected void onDestroy() {
        super.onDestroy();

        mBS_WriteToSdcard.setBuryAcId12(2, getStartTime(),
                System.currentTimeMillis(), getPageCount());

        pageClean();

        mC_TitleBar.toDestroy();

        releaseGridView();

        // The delayed-kill registration is skipped during a configuration change, when the
        // activity is recreated at once.
        if (!isChangingConfigurations()) {
            mBS_WriteToSdcard.DelayKillSecurityCenterAdd(hashCode());
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    // 释放资源
    void releaseGridView() {
        for (int i = 0; i < mGridViews.size(); i++) {
            releaseImageViewForGridView((GridView) (mGridViews.get(i)
                    .findViewById(R.id.grid_view)));
        }
        f_icon = null;
        f_name = null;
        f_action = null;
        datas.clear();
        mViewPager.removeAllViews();
        mGridViews.clear();
    }

    // 释放GridView中特色功能主界面的加载图片资源
    void releaseImageViewForGridView(GridView gv) {
        final int length = gv.getChildCount();
        for (int i = 0; i < length; i++) {
            // 取每个item布局的第一个子View
            View firstChild = ((RelativeLayout) gv.getChildAt(i)).getChildAt(0);
            if (firstChild instanceof ImageView) {
                C_GC_Util.releaseViewMemory(firstChild);
            }
        }
    }

    /**
     * Crossfades the two background images over 500 ms; true shows blue_height_bg and hides
     * blue_bg.
     */
    private void setbg(boolean red) {
        if (red) {
            alphaAnimation(blue_bg, 1f, 0f, 500);
            alphaAnimation(blue_height_bg, 0f, 1f, 500);
        } else {
            alphaAnimation(blue_height_bg, 1f, 0f, 500);
            alphaAnimation(blue_bg, 0f, 1f, 500);
        }
    }

    /**
     * The view is made visible first so that a fade-in is seen. clearAnimation stops an earlier
     * fade, and fillAfter keeps the final alpha drawn after the animation ends.
     */
    private void alphaAnimation(View iv, float initNum, float toNum, int time) {
        iv.setVisibility(View.VISIBLE);
        iv.clearAnimation();
        Animation alpha = new AlphaAnimation(initNum, toNum);
        alpha.setDuration(time);
        alpha.setFillAfter(true);
        iv.startAnimation(alpha);
    }

    /**
     * MODE_MULTI_PROCESS makes the preferences reload changes written by other processes. A
     * missing key reads as 0 and is compared with the current guide version.
     */
    private boolean isFistRunGuide() {
        SharedPreferences p = getSharedPreferences(SC_CommonUtil.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        int show_version = p.getInt(SC_CommonUtil.SHOWED_GUIDE_VERSION, 0);
        if (show_version < SC_CommonUtil.GUIDE_VERSION) {
            return true;
        }
        return false;
    }

    /**
     * From API 21, checks usage-stats access for this app. If it is not allowed, setMode is looked
     * up by reflection and called with OP_GET_USAGE_STATS, this uid, this package and
     * MODE_ALLOWED, and the mode is checked and logged again. Any exception, including reflection
     * failures, is logged instead of thrown.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void checkAppUsageStats() {
        if (C_C_Util.isAndroidSdk_api_21_plus()) {
            AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                int mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), getPackageName());
                CT_Log.logE("checkAppUsageStats() mode = " + mode);
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    Method method = aom.getClass().getMethod("setMode", C_C_Util.getParameterTypes(aom.getClass(), "setMode"));
                    method.invoke(aom, OP_GET_USAGE_STATS, Process.myUid(), getPackageName(), AppOpsManager.MODE_ALLOWED);
                    int mode2 = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            Process.myUid(), getPackageName());
                    CT_Log.logE("checkAppUsageStats() mode2 = " + mode2);
                }
            } catch (Exception e) {
                CT_Log.logE("checkAppUsageStats() error: " + e.toString());
            }

        }
    }

}
