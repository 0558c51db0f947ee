/*
 * Runs the app's main screen: a paged grid of feature shortcuts, a slide-out side menu, and a
 * round score widget with a chain of animations. onCreate records start timing, may open the guide
 * screen, and calls init, which binds views and has initData build the shortcut list and one
 * GridView per page on a worker thread before handing them to the ViewPager on the main thread.
 * The intro animation then enables the round button and posts GET_CURRENT_SCORE to mHandler, which
 * counts the shown number down to the stored score. Tapping the round button below 100 runs
 * scanner and ripple animations, stores the hour, and counts the score back up to 100;
 * mcurrentScore, mCountdownScore and the round button's enabled state are shared across these
 * steps.
 */
package com.jalvetra.securitycenter;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.buried.utils.BS_WriteToSdcard;
import com.tallalix.sc.common.logs.SC_Log;
import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.common.utils.C_GC_Util;
import com.tallalix.sc.common.view.C_DragLayout;
import com.tallalix.sc.common.view.C_DragRelativeLayout;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.common.view.C_Toast;
import com.jalvetra.securitycenter.util.SC_CommonUtil;
import com.jalvetra.securitycenter.util.SC_MemoryUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the title bar callback, where only the right button does anything, and as the click
 * listener for both the round button and every side-menu row.
 */
public class SC_MyNewLauncherActivity extends C_GlobalActivity implements C_TitleBar.CallBack, View.OnClickListener {

    /**
     * One grid entry, holding its label, a pre-rendered icon bitmap, the target package and class
     * (or an action when the package is empty), and the buried_id that is passed to setBuryAcId5
     * when the entry is tapped.
     */
    class FunctionMode {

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

        private String functionName;
        private String pkgName;
        private String clsName;
        private String buried_id;
        private Bitmap functionIcon;

    }

    /**
     * Adapter for a single ViewPager page, showing at most pageSize entries of the shared list.
     */
    public class MyGridViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<FunctionMode> Mydatas;


        private class Holder {
            LinearLayout lay;
            TextView tv;
            ImageView iv;
        }

        /**
         * Copies the slice from page * pageSize up to, but not including, the smaller of (page +
         * 1) * pageSize and the list size. For example, with 8 items and pageSize 6, page 1 takes
         * indices 6 and 7. With exactly 6 items, page 1 starts at 6 and gets an empty slice.
         */
        public MyGridViewAdapter(Context pContext, List<FunctionMode> data, int page) {
            this.mContext = pContext;
            Mydatas = new ArrayList<>();
            int length = data.size();
            int i = page * pageSize;
            int end = i + pageSize;
            while (i < length && i < end) {
                Mydatas.add(data.get(i));
                i++;
            }
        }

        @Override
        public int getCount() {
            return Mydatas.size();
        }

        @Override
        public Object getItem(int position) {
            return Mydatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View cv, ViewGroup parent) {
            Holder holder;
            // Standard view recycling: the Holder is inflated and tagged once per new row view,
            // and reused rows skip the findViewById lookups.
            if (cv == null) {
                holder = new Holder();
                cv = LayoutInflater.from(mContext).inflate(R.layout.sc_activity_my_new_launcher_gridview_item, null);
                holder.lay = (LinearLayout) cv.findViewById(R.id.sc_icon_layout);
                holder.tv = (TextView) cv.findViewById(R.id.sc_tv_tv);
                holder.iv = (ImageView) cv.findViewById(R.id.sc_iv_icon);
                cv.setTag(holder);
            } else {
                holder = (Holder) cv.getTag();
            }
            // The position here is the index within this page, not the index in the full list.
            // Backgrounds therefore restart at index 0 on every page, and position must stay below
            // f_icon_bg.length, which pageSize (6) keeps true.
            holder.lay.setBackgroundResource(f_icon_bg[position]);
            holder.tv.setText(Mydatas.get(position).getFunctionName());
            holder.iv.setImageBitmap(Mydatas.get(position).getFunctionIcon());
            // The listener is set again on every bind so that it captures this row's current
            // position, not the position from the row's earlier use.
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isFastMultipleClick returns true, the tap is dropped and nothing is
                    // recorded or launched.
                    if (C_C_Util.isFastMultipleClick()) {
                    } else {
                        try {
                            // Entries with an empty buried_id are launched without a setBuryAcId5
                            // call.
                            if (!TextUtils.isEmpty(Mydatas.get(position).getBuried_id())) {
                                mBS_WriteToSdcard.setBuryAcId5(Mydatas.get(position).getBuried_id());
                            }
                            Intent intent = new Intent();
                            // A non-empty package gives an explicit component. Otherwise the class
                            // name string is used as an intent action. initData always fills the
                            // package with this app's own package name, so the six built-in
                            // entries take the explicit path.
                            if (!TextUtils.isEmpty(Mydatas.get(position).getPkgName())) {
                                intent.setComponent(new ComponentName(Mydatas.get(position).getPkgName(), Mydatas.get(position).getClsName()));
                            } else {
                                intent.setAction(Mydatas.get(position).getClsName());
                            }
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            SC_Log.logE(e.toString());
                        }
                    }
                }
            });
            return cv;
        }

    }

    /**
     * Serves GridViews that were already built and kept in mGridViews. Each page's key object is
     * the view itself, which is why isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<GridView> mLists;

        public MyViewPagerAdapter(Context context, List<GridView> array) {
            this.mLists = array;
        }

        @Override
        public int getCount() {
            return mLists.size();
        }

        /**
         * Attaches the prebuilt grid for this position and returns that same grid as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mLists.get(position));
            return mLists.get(position);
        }

        /**
         * Only detaches the view. The grid stays in mLists, so paging back re-adds the same
         * instance with its adapter intact.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One GridView per page, filled by initData and emptied in releaseGridView.
     */
    List<GridView> mGridViews = new ArrayList<GridView>();
    /**
     * The full list of FunctionMode entries in display order, built on the worker thread in
     * initData.
     */
    List<FunctionMode> datas = new ArrayList<FunctionMode>();
    /**
     * Number of shortcuts per page. It drives the slicing in MyGridViewAdapter and the page count
     * in initData.
     */
    final int pageSize = 6;
    Context mContext = null;
    ViewPager mViewPager = null;
    MyViewPagerAdapter adapter = null;
    LinearLayout s_ll_point = null;
    /**
     * Recomputed in initData as the ceiling of entries divided by pageSize.
     */
    int PageCount = 1;
    int currentIndex = 0;
    ImageView dots[] = null;
    C_TitleBar mC_TitleBar = null;
    //----------------- function variate  start------------
    int f_name[] = new int[]{
            R.string.sc_channel_clean_task,
            R.string.sc_channel_newwork_manager,
            R.string.sc_channel_smart_permission,
            R.string.sc_channel_apk_installation,
            R.string.sc_channel_harassment,
            R.string.sc_channel_light};
    /**
     * f_name, f_icon, f_icon_bg, f_buried_id and f_action are parallel tables: entry i of each
     * describes the same shortcut. The loop in initData runs over f_name.length, so the other
     * tables must have at least that many entries.
     */
    int f_icon[] = new int[]{
            R.drawable.sc_icon_ct,
            R.drawable.sc_icon_gprs,
            R.drawable.sc_icon_permission,
            R.drawable.sc_icon_virus,
            R.drawable.sc_icon_hi,
            R.drawable.sc_icon_light
    };

    /**
     * Indexed by position within a page, not by global entry index (see getView).
     */
    int f_icon_bg[] = new int[]{
            R.drawable.sc_icon_ct_item_bg,
            R.drawable.sc_icon_gprs_item_bg,
            R.drawable.sc_icon_permission_item_bg,
            R.drawable.sc_icon_apk_item_bg,
            R.drawable.sc_icon_hi_item_bg,
            R.drawable.sc_icon_light_item_bg
    };
    /**
     * Passed as-is through FunctionMode to setBuryAcId5 when the matching shortcut is tapped. Its
     * order follows f_name.
     */
    String f_buried_id[] = new String[]{"01", "02", "03", "08", "04", "07"};


    /**
     * Only the second column, the class name, is read. The package used for launching comes from
     * getPackageName instead.
     */
    String f_action[][] = {
            {"com.jalvetra.securitycenter", "com.tallalix.sc.clean.task.CT_MainActivity"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.network.monitor.NWM_MainActivity"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.smart.permission.SP_Activity_Launcher"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.virus.scanner.VS_MainActivity"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.intercept.HI_MainActivity"},
            {"com.jalvetra.securitycenter", "com.tallalix.sc.light.Light_SnowActivity"}
    };
    //----------------- function variate  end---------------
    BS_WriteToSdcard mBS_WriteToSdcard = null;
    /**
     * Round widget views: mRoundMain is animated as a whole, mRoundImgTran takes the taps, and the
     * scanner and both ring images stay hidden until an optimization run.
     */
    RelativeLayout mRoundMain = null;
    ImageView mRoundImgTran = null;
    ImageView mScanner = null;
    ImageView mRoundScale = null;
    ImageView mRoundScale2 = null;
    /**
     * Shows mCountdownScore while counting down and mcurrentScore while counting up.
     */
    TextView mScore = null;
    /**
     * The target score. It is read from storage by GET_CURRENT_SCORE and raised to 100 by jia
     * after an optimization run.
     */
    private int mcurrentScore = 100;
    /**
     * The number currently shown during the countdown. It starts at 100 so the first read always
     * animates downward from 100.
     */
    private int mCountdownScore = 100;

    /**
     * Message codes handled by mHandler. The two counting codes re-post themselves once per step
     * until they reach their target.
     */
    private final int GET_CURRENT_SCORE = 1;
    private final int ROUND_ONCLICK = 2;
    private final int SET_TEST_SCORE = 3;
    private final int SET_SCORE_OPTIMIZED = 4;
    RelativeLayout sc_rl_sliding_menu;
    C_DragLayout mDragLayout;
    private LinearLayout mMenuLLSettings, mMenuLLSoftLock, mMenuLLVisitor, mMenuLLUntrouble, mMenuLLBpm, mMenuLLFPhone;
    /**
     * Key in the system settings table read by isCustomerModelState. A value of 1 there hides the
     * visitor menu row.
     */
    private static final String VISTOR_MODE_STATE = "tydtech_vistor_mode_state";

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so
     * every message, and every view change it makes, runs on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reads the stored score time, then the score string for it. Integer.parseInt
                // throws NumberFormatException if that string is not an integer, and nothing here
                // catches it. The countdown starts right after.
                case GET_CURRENT_SCORE:
                    scoreTime = SC_MemoryUtils.getScoreTime(getApplicationContext());
                    String s = SC_MemoryUtils.getScore(SC_MyNewLauncherActivity.this, scoreTime);
                    mcurrentScore = Integer.parseInt(s);
                    mHandler.sendEmptyMessage(SET_TEST_SCORE);
                    break;
                // Once an optimization run finishes, mcurrentScore is 100, so a later tap only
                // shows the toast until the score is read again below 100.
                case ROUND_ONCLICK:
                    if (mcurrentScore < 100) {
                        mBS_WriteToSdcard.setBuryAcId6("0100");
                        alphaAnimation(mC_TitleBar, 1, 0f, 500);
                        initAnimationOnClick(mRoundMain);
                    } else {
                        C_Toast.show(SC_MyNewLauncherActivity.this, getString(R.string.sc_optimizeing_ok), false, Toast.LENGTH_LONG);
                    }
                    break;
                // Each step re-posts the same code with no delay, so the count advances one step
                // per pass through the message queue rather than in one tight loop.
                case SET_SCORE_OPTIMIZED:
                    jia();
                    break;
                case SET_TEST_SCORE:
                    jian();
                    break;
            }
        }
    };

    /**
     * Timing is recorded before the layout is set. DelayKillSecurityCenterRemove here and
     * DelayKillSecurityCenterAdd in onDestroy are both keyed by this instance's hashCode, so each
     * creation pairs with its own destruction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStartRemeber(true);
        long s_dt = System.currentTimeMillis();
        setStartTime(s_dt);
        mBS_WriteToSdcard = BS_WriteToSdcard.getInstance(getApplicationContext());
        mBS_WriteToSdcard.DelayKillSecurityCenterRemove(this.hashCode());
        mBS_WriteToSdcard.setBuryAcId12(1, s_dt, 0, 0);
        // The guide is started before setContentView, so this activity still builds its whole
        // screen underneath the guide.
        if (isFistRunGuide()) {
            Intent guideIntent = new Intent();
            guideIntent.setClass(this, SC_GuideActivity.class);
            startActivity(guideIntent);
        }
        setContentView(R.layout.sc_activity_my_new_launcher);
        mContext = SC_MyNewLauncherActivity.this;

        init();
    }

    /**
     * Handles taps on the round button and on the side-menu rows. The isFastMultipleClick check
     * drops rapid repeats, just as the grid does.
     */
    @Override
    public void onClick(View v) {
        if (C_C_Util.isFastMultipleClick()) {
        } else {
            int id = v.getId();
            // The round button does not animate directly. It posts ROUND_ONCLICK, and the handler
            // decides between an optimization run and a toast.
            if (id == R.id.sc_round_img_tran) {
                if (null != mHandler)
                    mHandler.sendEmptyMessage(ROUND_ONCLICK);
            } else {
                // Menu rows each record their own setBuryAcId5 or setBuryAcId6 value, then fill
                // either an explicit component in this package or an implicit action for the
                // system to resolve.
                String pkg = "com.jalvetra.securitycenter";
                Intent intent = new Intent();
                if (id == R.id.sc_menu_layout_settings) {
                    mBS_WriteToSdcard.setBuryAcId6("0001");
                    intent.setComponent(new ComponentName(pkg, "com.jalvetra.securitycenter.SC_SettingActivity"));
                } else if (id == R.id.sc_menu_layout_softlock) {
                    mBS_WriteToSdcard.setBuryAcId5("06");
                    intent.setComponent(new ComponentName(pkg, "com.tallalix.sc.soft.lock.SL_SetPassWord"));
                } else if (id == R.id.sc_menu_layout_visitor) {
                    mBS_WriteToSdcard.setBuryAcId5("09");
                    intent.setAction("com.tallalix.action.ACTION_VISITOR_MODE");
                } else if (id == R.id.sc_menu_layout_untrouble) {
                    mBS_WriteToSdcard.setBuryAcId5("10");
                    intent.setAction("com.tallalix.action.ACTION_HOLIDAY_MODE");
                } else if (id == R.id.sc_menu_layout_bpm) {
                    mBS_WriteToSdcard.setBuryAcId5("11");
                    intent.setComponent(new ComponentName(pkg, "com.tallalix.sc.pure.background.PB_PureBackgroundActivity"));
                }
                // A launch that fails is logged and otherwise ignored.
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    SC_Log.logE(e.toString());
                }
            }
        }
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onCenterClick() {

    }

    @Override
    public void onRightClick() {
        // close or open the dragLayout
        if (C_C_Util.isFastMultipleClick()) {
        } else {
            // Any state other than Close, including the middle of a drag, closes the drawer. Only
            // Close opens it.
            if (mDragLayout.getStatus() != C_DragLayout.Status.Close) {
                mDragLayout.close(true);
            } else if (mDragLayout.getStatus() != C_DragLayout.Status.Open) {
                mDragLayout.open(true);
            }
        }
    }

    /**
     * Called once from onCreate after setContentView. It must run before any view field is used by
     * the handler or by the animations.
     */
    void init() {
        mContext = SC_MyNewLauncherActivity.this;
        s_ll_point = (LinearLayout) findViewById(R.id.sc_ll_point);
        mViewPager = (ViewPager) findViewById(R.id.sc_vp_main);
        mC_TitleBar = (C_TitleBar) findViewById(R.id.sc_tb_title);
        mC_TitleBar.setOnCallBack(this);

        // initData's worker thread queues its UI step to the main thread, which is still running
        // this method. That step therefore runs only after mRoundMain and the other views assigned
        // below are set.
        initData();
        mDragLayout = (C_DragLayout) findViewById(R.id.base_sc_rl_root);
        mDragLayout.setDragListener(mDragListener);
        C_DragRelativeLayout mMainView = (C_DragRelativeLayout) findViewById(R.id.sc_rl_main);
        mMainView.setDragLayout(mDragLayout);
        mMainView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns true, consuming the touch, only while the drawer is in the Close
                        // state. In every other state it returns false and lets the event go on.
                        if (mDragLayout.getStatus() != C_DragLayout.Status.Draging && mDragLayout.getStatus() == C_DragLayout.Status.Close) {

                            return true;
                        } else {
                            return false;
                        }
                    }
                }
        );

        //init menu item
        sc_rl_sliding_menu = (RelativeLayout) findViewById(R.id.sc_rl_sliding_menu_id);
        mMenuLLSettings = (LinearLayout) findViewById(R.id.sc_menu_layout_settings);
        mMenuLLSoftLock = (LinearLayout) findViewById(R.id.sc_menu_layout_softlock);
        mMenuLLVisitor = (LinearLayout) findViewById(R.id.sc_menu_layout_visitor);
        mMenuLLUntrouble = (LinearLayout) findViewById(R.id.sc_menu_layout_untrouble);
        mMenuLLBpm = (LinearLayout) findViewById(R.id.sc_menu_layout_bpm);
        mMenuLLFPhone = (LinearLayout) findViewById(R.id.sc_menu_layout_fphone);

        mMenuLLSettings.setOnClickListener(this);
        mMenuLLSoftLock.setOnClickListener(this);
        mMenuLLVisitor.setOnClickListener(this);
        mMenuLLUntrouble.setOnClickListener(this);
        mMenuLLBpm.setOnClickListener(this);
        mMenuLLFPhone.setOnClickListener(this);

        // On API 19 and later, the title and the sliding menu are pushed down by the status bar
        // height dimension, so content does not sit under the status bar.
        if (C_C_Util.isAndroidSDK_api_19_plus()) {
            int sc_status_bar_height = (int) getResources().getDimension(R.dimen.sc_status_bar_height);
            RelativeLayout mMainTitleView = (RelativeLayout) findViewById(R.id.sc_rl_main_title);

            setViewMargins(mMainTitleView, 0, sc_status_bar_height, 0, 0);
            setViewMargins(sc_rl_sliding_menu, 0, sc_status_bar_height, 0, 0);
        }

        mRoundImgTran = (ImageView) findViewById(R.id.sc_round_img_tran);
        mRoundImgTran.setOnClickListener(this);
        // Stays disabled until the intro scale animation ends, so a tap cannot start an
        // optimization run before the score has been loaded.
        mRoundImgTran.setEnabled(false);
        mRoundMain = (RelativeLayout) findViewById(R.id.sc_round_main);
        mScanner = (ImageView) findViewById(R.id.sc_scanner);
        // The scanner and both rings stay invisible until the optimization animations make them
        // visible.
        mScanner.setVisibility(View.INVISIBLE);
        mRoundScale = (ImageView) findViewById(R.id.sc_round_scale);
        mRoundScale.setVisibility(View.INVISIBLE);
        mRoundScale2 = (ImageView) findViewById(R.id.sc_round_scale_2);
        mRoundScale2.setVisibility(View.INVISIBLE);
        mScore = (TextView) this.findViewById(R.id.sc_score);
        blue_height_bg = (ImageView) findViewById(R.id.blue_height_bg);
        blue_bg= (ImageView) findViewById(R.id.blue_bg);

    }

    /**
     * Replaces all four margins and requests a new layout. A view whose layout params are not
     * MarginLayoutParams is left unchanged.
     */
    private void setViewMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Builds the entries and the page grids on a worker thread, then moves to the main thread only
     * to set the pager adapter and start the intro animation.
     */
    void initData() {
        new Thread() {
            @Override
            public void run() {
                int length = f_name.length;
                for (int i = 0; i < length; i++) {
                    FunctionMode f = new FunctionMode();
                    f.setFunctionName(getString(f_name[i]));
                    f.setFunctionIcon(drawable2Bitmap(getResources().getDrawable(f_icon[i])));
                    f.setPkgName(mContext.getPackageName());
                    f.setClsName(f_action[i][1]);
                    f.setBuried_id(f_buried_id[i]);
                    datas.add(f);
                }

                // Float division rounds pages up. For example, 6 entries give 6 / 6f = 1.0, which
                // is 1 page, and 7 entries would give about 1.17, which rounds up to 2 pages.
                PageCount = (int) Math.ceil(length / (float) pageSize);
                for (int i = 0; i < PageCount; i++) {
                    // The grid is taken out of its inflated parent on the next line, because a
                    // view that already has a parent cannot be added to the ViewPager. addView
                    // would throw IllegalStateException.
                    final GridView gv = (GridView) LayoutInflater.from(mContext).inflate(R.layout.sc_activity_my_new_launcher_gridview, null).findViewById(R.id.grid_view);
                    ((ViewGroup) gv.getParent()).removeView(gv);
                    gv.setAdapter(new MyGridViewAdapter(mContext, datas, i));
                    // A transparent selector removes the default press highlight, leaving each
                    // item's own background drawable visible.
                    gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    mGridViews.add(gv);
                }

                // The pager adapter and the animation touch views, so they are set on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new MyViewPagerAdapter(mContext, mGridViews);
                        mViewPager.setAdapter(adapter);
                        initAnimation(mRoundMain);
                    }
                });
            }
        }.start();
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap, and returns null for a null
     * drawable. Bitmap.createBitmap throws for a width or height of 0 or less, which is what
     * drawables without an intrinsic size report.
     */
    private Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            return null;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which has no alpha and uses 2 bytes per pixel. Anything
        // else keeps transparency with ARGB_8888, which uses 4 bytes per pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns true, meaning the visitor row should be hidden, when the visitor package is not
     * installed or the settings value is 1. It returns false only when the package is installed
     * and the value is anything else; a missing value counts as 0.
     */
    private boolean isCustomerModelState() {
        String visitorPN = "com.tallalix.visitormode";
        PackageInfo visitorPackage = null;
        try {
            visitorPackage = getPackageManager().getPackageInfo(visitorPN, 0);
        } catch (PackageManager.NameNotFoundException e) {
            SC_Log.logD("hasVisitorMode e=" + e.toString());
        }
        SC_Log.logD("hasVisitorMode=" + visitorPackage);
        if (visitorPackage == null || TextUtils.isEmpty(visitorPackage.packageName)) {
            return true;
        } else if (Settings.System.getInt(getContentResolver(), VISTOR_MODE_STATE, 0) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Checked on every resume, so installing or removing the package, or changing the setting
     * while away, is reflected on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMenuLLVisitor != null) {
            mMenuLLVisitor.setVisibility(isCustomerModelState() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Closes the timing record with the end time and getPageCount, then releases views and the
     * grid icons.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBS_WriteToSdcard.setBuryAcId12(2, getStartTime(), System.currentTimeMillis(), getPageCount());
        pageClean();
        mC_TitleBar.toDestroy();
        releaseGridView();
        System.gc();
        // During a configuration change, such as rotation, a new instance is created at once, so
        // the delayed-kill entry is only added on a real finish.
        if (!isChangingConfigurations()) {
            mBS_WriteToSdcard.DelayKillSecurityCenterAdd(this.hashCode());
        }
    }

    /**
     * Back closes an open or dragging drawer first. Only a closed drawer lets the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (mDragLayout.getStatus() != C_DragLayout.Status.Close) {
            mDragLayout.close(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases grid images before clearing the lists, because the grids must still be reachable.
     * The tables are nulled afterward, so initData cannot run again on this instance.
     */
    void releaseGridView() {
        for (int i = 0; i < mGridViews.size(); i++) {
            releaseImageViewForGridView(mGridViews.get(i));
        }
        f_icon = null;
        f_name = null;
        f_action = null;
        datas.clear();
        mViewPager.removeAllViews();
        mGridViews.clear();
    }

    /**
     * Expects each grid child to be a RelativeLayout whose first child may be an ImageView; a
     * different root type would throw ClassCastException. Non-ImageView first children are
     * skipped.
     */
    void releaseImageViewForGridView(GridView gv) {
        int length = gv.getChildCount();
        for (int i = 0; i < length; i++) {
            View v = ((RelativeLayout) gv.getChildAt(i)).getChildAt(0);
            if (v instanceof ImageView)
                C_GC_Util.releaseViewMemory(v);
        }
    }

    /**
     * Cross-fades the two background images over 500 ms: true fades blue_bg out and blue_height_bg
     * in, and false does the reverse.
     */
    private void setbg(boolean red) {//true ;red  ,false :blue
        if (red) {
            alphaAnimation(blue_bg, 1, 0f, 500);
            alphaAnimation(blue_height_bg, 0f, 1f, 500);
        } else {
            alphaAnimation(blue_height_bg, 1, 0f, 500);
            alphaAnimation(blue_bg, 0f, 1f, 500);
        }
    }

    /**
     * Lowers the shown number by 2 per message while it is above mcurrentScore, clamping on the
     * last step. From 100 to 85: 98, 96 … 86, then 84, which is clamped to 85. The next message
     * finds the values equal and stops. A final value below 70, such as 65, also switches the
     * background.
     */
    private void jian() {
        if (mCountdownScore > mcurrentScore) {
            mCountdownScore = mCountdownScore - 2;
            if (mCountdownScore <= mcurrentScore) {
                mCountdownScore = mcurrentScore;
                if (70 > mCountdownScore) {
                    setbg(true);
                }
            }
            mScore.setText(mCountdownScore + "");
            // Re-posts on the clamping step too. That extra message ends the loop because the
            // values are then equal.
            mHandler.sendEmptyMessageDelayed(SET_TEST_SCORE, 0);
        }
    }

    private void jia() {
        // Counts mcurrentScore itself up 2 per message and clamps at 100. mCountdownScore is not
        // changed here, so it still holds the value the countdown ended on.
        if (mcurrentScore < 100) {
            // From 85 this shows 87, 89 … 99, then 101, which is clamped to 100, and the following
            // message stops because the value is no longer below 100.
            mcurrentScore = mcurrentScore + 2;
            if (mcurrentScore >= 100) {
                mcurrentScore = 100;
                // mCountdownScore still holds the value where the countdown ended, so the
                // background switches back only if jian had switched it (an end below 70).
                if (70 > mCountdownScore) {
                    setbg(false);
                }
            }
            mScore.setText(mcurrentScore + "");
            mHandler.sendEmptyMessageDelayed(SET_SCORE_OPTIMIZED, 0);
        }
    }


    /**
     * Shrinks the round widget to 75% and back: 300 ms in, then 300 ms reversed. When it ends, it
     * enables the round button and starts the score read.
     */
    private void initAnimation(final View iv) {
        Animation mScaleAnimation;
        mScaleAnimation = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(1);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        mScaleAnimation.reset();
        mScaleAnimation.setFillAfter(true);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRoundImgTran.setEnabled(true);
                if (null != mHandler) {
                    mHandler.sendEmptyMessage(GET_CURRENT_SCORE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(mScaleAnimation);
    }

    /**
     * Disables the round button first so a second tap cannot restart the sequence mid-run, then
     * clears any leftover animation on the widget.
     */
    private void initAnimationOnClick(final View iv) {
        mRoundImgTran.setEnabled(false);
        iv.clearAnimation();
        Animation mScaleAnimation;
        Animation alpha;
        AnimationSet mAnimationSet;
        mScaleAnimation = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(1);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        alpha = new AlphaAnimation(1.0f, 0.0f);
        // The 700 ms fade runs alongside the 600 ms scale in one set, and fill-after keeps the
        // widget transparent until endAnimation fades it back in.
        alpha.setDuration(700);

        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(alpha);
        mAnimationSet.setFillAfter(true);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // When the scale finishes, the scanner spin starts and the first ring begins to
            // expand.
            @Override
            public void onAnimationEnd(Animation animation) {
                startScannerAni(mScanner);
                scaleAnimation1(mRoundScale, 1.0f, 1.4f, 600, 0.5f, 0.2f, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(mAnimationSet);
    }


    /**
     * Spins the scanner four times (one run plus 3 repeats) at 700 ms each, with a linear
     * interpolator for even speed. The alpha is held at 0.5.
     */
    private void startScannerAni(final View v) {

        v.setVisibility(View.VISIBLE);
        v.clearAnimation();
        Animation rotateAnimation;
        Animation alpha;
        AnimationSet mAnimationSet;
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(3);

        alpha = new AlphaAnimation(0.5f, 0.5f);
        alpha.setDuration(700);

        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(rotateAnimation);
        mAnimationSet.addAnimation(alpha);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // The broadcast is sent when the spin starts, with both extras set to false.
                Intent cleanIntent = new Intent("android.intent.action.CLEAN_TASK_ZHUOYI_RECEIVER");
                cleanIntent.putExtra("Open_Animation", false);
                cleanIntent.putExtra("ShowToast", false);
                sendBroadcast(cleanIntent);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both rings are looping forever from scaleAnimation2, so they have to be cleared
                // and hidden here, or they would keep pulsing.
                mRoundScale.clearAnimation();
                mRoundScale.setVisibility(View.INVISIBLE);
                mRoundScale2.clearAnimation();
                mRoundScale2.setVisibility(View.INVISIBLE);

                endScannerAni(mScanner);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(mAnimationSet);
    }

    /**
     * Runs a final 1300 ms scanner turn while fading from 0.7 to 1.0 over 1200 ms. Each part has
     * its own end listener.
     */
    private void endScannerAni(final View v) {
        v.setVisibility(View.VISIBLE);
        v.clearAnimation();
        Animation rotateAnimation;
        Animation alpha;
        AnimationSet mAnimationSet;
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        alpha = new AlphaAnimation(0.7f, 1.0f);
        alpha.setDuration(1200);
        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(rotateAnimation);
        mAnimationSet.addAnimation(alpha);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The rotation ends 100 ms after the fade, and this is where the scanner is
                // finally removed from the layout.
                mScanner.clearAnimation();
                mScanner.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade ends first. It brings the title bar back and starts the widget's return
                // animation.
                alphaAnimation(mC_TitleBar, 0, 1.0f, 500);
                endAnimation(mRoundMain);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(mAnimationSet);
    }

    /**
     * Scales one view and fades it from initNum to toNum. The fade lasts 100 ms longer than the
     * scale. The state flag picks the end action: true starts both looping rings, false hides
     * them. The only call shown passes true.
     */
    private void scaleAnimation1(final View iv, float fromSize, float toSize, int time, float initNum, float toNum, final boolean state) {
        iv.clearAnimation();
        Animation mScaleAnimation;
        Animation alpha;
        AnimationSet mAnimationSet;
        mScaleAnimation = new ScaleAnimation(fromSize, toSize, fromSize, toSize, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(time);
        alpha = new AlphaAnimation(initNum, toNum);
        alpha.setDuration(time + 100);
        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(alpha);
        mScaleAnimation.setFillAfter(true);
        if (state) {
            mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The second ring starts at 1.4, where the first ring's expansion just ended,
                    // so the two rings pulse at staggered sizes.
                    scaleAnimation2(mRoundScale, 1.0f, 1.7f, 700, 0.5f, 0);
                    scaleAnimation2(mRoundScale2, 1.4f, 1.7f, 700, 0.2f, 0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRoundScale.clearAnimation();
                    mRoundScale.setVisibility(View.INVISIBLE);
                    mRoundScale2.clearAnimation();
                    mRoundScale2.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        iv.startAnimation(mAnimationSet);
    }

    /**
     * Makes the view visible and loops its scale and fade forever. The loop only stops when
     * startScannerAni's end clears it.
     */
    private void scaleAnimation2(final View iv, float fromSize, float toSize, int time, float initNum, float toNum) {
        iv.setVisibility(View.VISIBLE);
        iv.clearAnimation();
        Animation mScaleAnimation;
        Animation alpha;
        AnimationSet mAnimationSet;
        mScaleAnimation = new ScaleAnimation(fromSize, toSize, fromSize, toSize, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(time);
        alpha = new AlphaAnimation(initNum, toNum);
        alpha.setDuration(time + 100);
        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(alpha);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatCount(Animation.INFINITE);
        mAnimationSet.setFillAfter(true);
        iv.startAnimation(mAnimationSet);
    }

    /**
     * Fades the round widget back in while growing it from 70% to 120% over 300 ms, then runs a
     * separate 300 ms settle from 120% to 100%.
     */
    private void endAnimation(final View iv) {
        iv.clearAnimation();
        Animation mScaleAnimation;
        Animation mScaleAnimationend;
        Animation alpha;
        AnimationSet mAnimationSet;
        alpha = new AlphaAnimation(0f, 1.0f);
        alpha.setDuration(300);
        mScaleAnimation = new ScaleAnimation(0.7f, 1.2f, 0.7f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimationend = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimationend.setDuration(300);
        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(alpha);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.setFillAfter(true);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv.startAnimation(mScaleAnimationend);
                if (null != mHandler) {
                    // Minutes and seconds are written as the literal 00, so a time of 14:37 is
                    // stored as 14:00:00.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
                    Date curDate = new Date(System.currentTimeMillis());
                    SC_MemoryUtils.setScoreLastTime(getApplicationContext(), formatter.format(curDate));
                    mHandler.sendEmptyMessage(SET_SCORE_OPTIMIZED);
                }
                // Re-enabled only here, at the very end of the sequence that initAnimationOnClick
                // started by disabling it.
                mRoundImgTran.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iv.startAnimation(mAnimationSet);
    }

    /**
     * Makes the view visible first so that a fade-in can be seen. Fill-after keeps the final
     * alpha, so a fade to 0 leaves the view visible but fully transparent.
     */
    private void alphaAnimation(View iv, float initNum, float toNum, int time) {
        iv.setVisibility(View.VISIBLE);
        iv.clearAnimation();
        Animation alpha;
        alpha = new AlphaAnimation(initNum, toNum);
        alpha.setDuration(time);
        alpha.setFillAfter(true);
        iv.startAnimation(alpha);
    }

    /**
     * Returns true while the stored guide version is below GUIDE_VERSION. A missing value counts
     * as 0, so a fresh install always sees the guide. This method only reads the value.
     */
    private boolean isFistRunGuide() {
        boolean r = false;
        SharedPreferences preferences = SC_MyNewLauncherActivity.this.getSharedPreferences(SC_CommonUtil.PREFS_NAME, Context.MODE_PRIVATE);
        int showed_version = preferences.getInt(SC_CommonUtil.SHOWED_GUIDE_VERSION, 0);
        if (showed_version < SC_CommonUtil.GUIDE_VERSION) {
            r = true;
        }
        return r;
    }

    ImageView base_iv_icon;
    ImageView blue_height_bg;
    ImageView blue_bg;
    /**
     * Set by GET_CURRENT_SCORE and passed to getScore.
     */
    private int scoreTime;
    /**
     * Fades the title bar out over 200 ms when the drawer opens, and back in when it closes.
     */
    C_DragLayout.OnDragListener mDragListener = new C_DragLayout.OnDragListener() {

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

        @Override
        public void onStartOpen(C_DragLayout.Direction direction) {
        }
    };
}
