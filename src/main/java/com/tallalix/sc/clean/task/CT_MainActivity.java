/*
 * Scans installed apps, shows a memory gauge and two checkable lists (processes to stop and app
 * caches to clear), then hands the chosen package names to a cleaning back end and opens a result
 * screen. onCreate starts the gauge, a rising-number animation and a background task. The task
 * fills mAppPkgList and mAppProList; when isNewCleanTaskVersion is 3 it also requests each
 * package's size by reflection, and those callbacks fill mAppTrList and the static cachesize
 * total. Three volatile flags record that the gauge, the count animation and the size scan have
 * finished, and whichever of them completes last calls initListData to build the lists. Selection
 * state lives in proPkg, trPkg, checkProSize and checkCacheSize, which the row checkboxes and the
 * two select-all boxes keep in step.
 */
package com.tallalix.sc.clean.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.sc.clean.task.utils.CT_ClearTaskCilentUtil;
import com.tallalix.sc.clean.task.utils.CT_Utils;
import com.tallalix.sc.clean.task.view.CT_RiseNumberTextView;
import com.tallalix.sc.clean.task.view.CT_StretchedListView;
import com.tallalix.sc.clean.task.view.IndicatorView;
import com.tallalix.sc.common.db.cleantask.CT_ConfigUtils;
import com.tallalix.sc.common.db.cleantask.CT_SaveUtils;
import com.tallalix.sc.common.logs.CT_Log;
import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.common.utils.C_GC_Util;
import com.tallalix.sc.common.view.C_SlidingUpPanelLayout;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.common.view.C_Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class CT_MainActivity extends Activity{

	/**
	 * Rows for the process list, built by CT_Utils.getKillProName from a copy of mAppPkgList;
	 * getmProState 1 means the row is checked.
	 */
	private List<CT_AppInfo> mAppProList = new ArrayList<CT_AppInfo>();
	/**
	 * Rows for the cache list, appended by the size callbacks; the same object is the lock for
	 * those callbacks and for sizeNum.
	 */
	private List<CT_AppInfo> mAppTrList = new ArrayList<CT_AppInfo>();
	/**
	 * Every app returned by CT_Utils.getAppInfo; the background task reassigns it.
	 */
	private List<CT_AppInfo> mAppPkgList = new ArrayList<CT_AppInfo>();
	private AppListAdapter mAdapter, mTrAdapter;
	/**
	 * Package names of checked process rows, joined with commas when the clean button is pressed.
	 */
	private List<String> proPkg;
	private TextView mProNum, mCacheSize, mCacheTv;
	private TextView mTrCache,mTrCacheText;//垃圾清理数量显示
	private View mLineV; //垃圾清理上方的横线
	/**
	 * Running total of counted cache bytes. It is static, so onCreate resets it; it is added to
	 * under the mAppTrList lock and read on the main thread.
	 */
	private static long cachesize = 0;
	private Context mContext;
	public static String TAG = "CT_MainActivity";
	private CheckBox selAll, trSelAll;
	private ImageView ivPro, ivTr;
	private CT_StretchedListView mAppLv, mAppTr;
	private RelativeLayout mProLay, mTrLay;
	private Button mCleanBtn;
	private TextView mScanning, mInstallNum;
	private IndicatorView mPoint;
	private CT_RiseNumberTextView mScannNum, mFreeMem;
	/**
	 * Message codes handled by mHandler.
	 */
	private final int REFRESH_TEXT = 1;
	private final int REFRESH_PRO_LIST = 2;
	private final int LOAD_COM = 3;
	private final int DATA_SUCCESS = 4;
	/**
	 * Completion flags, each 0 or 1: load_trList for the size scan, load_ani for the gauge,
	 * ani_text for the scanned-count animation. They are written from different threads, hence
	 * volatile; initListData runs once all three are 1 and sets them back to 0.
	 */
	private volatile int load_trList = 0, load_ani = 0,ani_text = 0;
	private int sizeNum = 0;//已经返回大小(或请求失败)的应用个数
	/**
	 * Starts true and is cleared when a process row is found unchecked; it decides whether selAll
	 * starts checked.
	 */
	private boolean proCheckAll = true;
	private CT_ClearTaskCilentUtil ctUtil;
	private C_SlidingUpPanelLayout mZ_SlidingUpPanelLayout = null;
	/**
	 * Package names of checked cache rows; they reach clearCache only in the version 3 branch of
	 * the clean button.
	 */
	private List<String> trPkg = null;
	private int checkProSize = 0;//已经选中的进程的个数
	private long checkCacheSize = 0;//已经选中的缓存大小
	private ImageView memNum1, memNum2;
	private Bitmap memNum1Bitmap, memNum2Bitmap;
	private String memoryNum;
	private String randomNum;
	private RelativeLayout appLay,mPlaneLay;
	private Bitmap meterBgBitmap, pointerBitmap;
	private C_TitleBar titleBar;
	/**
	 * Gauge angle derived from the free-memory number; it also scales the animation durations.
	 */
	private float degrees = 0;
	private int isNewCleanTaskVersion = 0;//清理服务的版本类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_cleantask_main);//设置布局文件
		mContext = getApplicationContext();
		// Because cachesize is static, it would otherwise keep the total from an earlier instance.
		cachesize = 0;
		ctUtil = CT_ClearTaskCilentUtil.getInstance(mContext);
		// The result (3, 2 or any other value) decides which widgets show and how the cleaning is
		// done.
		isNewCleanTaskVersion = CT_Utils.isNewCleanTaskVersion("com.sc.cleantask", mContext);
		// initView must run first, because initData and the callbacks it starts use the views
		// found there.
		initView();
		initData();
		/**加载原生广告*/
		NativeExpressAdView mAdview = (NativeExpressAdView)findViewById(R.id.main_clear_native_adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdview.loadAd(adRequest);		
		// The first-tip dialog shows until it has been closed once.
		if (!CT_ConfigUtils.getInstance(mContext).getFistTipShow()) {
			startActivity(new Intent(this, CT_Dialog.class));
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView(){
		mZ_SlidingUpPanelLayout = (C_SlidingUpPanelLayout) this.findViewById(R.id.ct_sliding_layout);
		mZ_SlidingUpPanelLayout.setOnDragViewCanOnClick(false);
		mZ_SlidingUpPanelLayout.setOnShowFadeColor(false);
		mZ_SlidingUpPanelLayout.setDuplicateParentStateEnabled(false);
		mZ_SlidingUpPanelLayout.setOnHasInterceptTouchEvent(false);
		
		mZ_SlidingUpPanelLayout.setPanelSlideListener(new C_SlidingUpPanelLayout.PanelSlideListener() {
	        @Override
	        public void onPanelSlide(View panel, float slideOffset) {
	        	
	        }

	        @Override
	        public void onPanelExpanded(View panel) {
	        	mZ_SlidingUpPanelLayout.setSlidingEnabled(false);//过了初始位置不可以拖动
	        }

	        @Override
	        public void onPanelCollapsed(View panel) {
	        }

	        @Override
	        public void onPanelAnchored(View panel) {
	        }

	        @Override
	        public void onPanelHidden(View view) {
	        }
	    });
		
		titleBar = (C_TitleBar) this.findViewById(R.id.ct_titlebar);
		titleBar.setOnCallBack(new C_TitleBar.CallBack() {
			
			@Override
			public void onRightClick() {
				Intent intent = new Intent(CT_MainActivity.this,CT_Settings.class);
				// Opens settings with request code 0; onActivityResult only passes the result to
				// the superclass.
				startActivityForResult(intent, 0);
			}
			
			@Override
			public void onLeftClick() {
				CT_MainActivity.this.finish();
			}

			@Override
			public void onCenterClick() {}
		});
		
		mPoint = (IndicatorView) this.findViewById(R.id.point_view);
		mScanning = (TextView) this.findViewById(R.id.ct_scanning);
		mInstallNum = (TextView) this.findViewById(R.id.ct_ins_num);
		mTrCache = (TextView) this.findViewById(R.id.ct_tr_cache);//初始化垃圾清理是加载中...，随后是垃圾数量
		mTrCacheText = (TextView)this.findViewById(R.id.ct_tr_text);
		mLineV = this.findViewById(R.id.ct_line_2);
		// The cache total row and its divider show only for version 3, the only mode that measures
		// cache sizes.
		if(isNewCleanTaskVersion == 3){
			mTrCacheText.setVisibility(View.VISIBLE);
			mTrCache.setVisibility(View.VISIBLE);
			mLineV.setVisibility(View.VISIBLE);
		}else{
			mTrCacheText.setVisibility(View.GONE);
			mTrCache.setVisibility(View.GONE);
			mLineV.setVisibility(View.GONE);
		}
		mScannNum = (CT_RiseNumberTextView) this.findViewById(R.id.ct_scanning_num);
		mFreeMem = (CT_RiseNumberTextView) this.findViewById(R.id.ct_free_mem);
		
		proPkg = new ArrayList<String>();
		trPkg = new ArrayList<String>();
		mProNum = (TextView) this.findViewById(R.id.ct_pro_num);
		mCacheSize = (TextView) this.findViewById(R.id.ct_cache_size);
		mProLay = (RelativeLayout) this.findViewById(R.id.ct_appPro_lay);
		mTrLay = (RelativeLayout) this.findViewById(R.id.ct_trash_lay);
		ivPro = (ImageView) this.findViewById(R.id.ct_iv_proApp);
		ivTr = (ImageView) this.findViewById(R.id.ct_iv_trApp);
		mAppLv = (CT_StretchedListView) this.findViewById(R.id.ct_app_pro_list);
		mAppTr = (CT_StretchedListView) this.findViewById(R.id.ct_app_tr_list);
		selAll = (CheckBox) this.findViewById(R.id.ct_select_all);
		trSelAll = (CheckBox) this.findViewById(R.id.ct_trash_select_all);
		selAll.setOnClickListener(proSAllOnclick);
		trSelAll.setOnClickListener(trSAllOnclick);
		mProLay.setOnClickListener(proOnclick);
		mTrLay.setOnClickListener(trOnclick);
		mCleanBtn = (Button) this.findViewById(R.id.ct_clean_btn);
		mCleanBtn.setOnClickListener(cleanBtn);
		appLay = (RelativeLayout) this.findViewById(R.id.ct_appList);
		mCacheTv = (TextView) this.findViewById(R.id.ct_cache_tv);
		memNum1 = (ImageView) this.findViewById(R.id.ct_mem_num_one);
		memNum2 = (ImageView) this.findViewById(R.id.ct_mem_num_two);
		mPlaneLay = (RelativeLayout) this.findViewById(R.id.ct_plane_lay);
		
		meterBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ct_meter_bg);
		pointerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ct_pointer);
		mPlaneLay.setBackgroundResource(R.color.ct_activity_bg);//用于初始化主页背景的颜色
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initData(){
		// memoryNum is parsed as an int several times below, so formatAvailMemory must yield a
		// plain integer string.
		memoryNum = CT_Utils.formatAvailMemory(CT_Utils.getAvailMemory2(mContext));
		// For example, memoryNum "40" gives 2.25 * 40 = 90 degrees. The free-memory number then
		// counts up over 90 * 17 = 1530 ms, and the scanned count later runs over 900 ms.
		degrees = (float)(2.25 * Integer.parseInt(memoryNum));
		mPoint.setScore(Integer.parseInt(memoryNum));
		mPoint.start();
		// First of the three completion points; initListData runs here only if the size scan and
		// the count animation have already finished.
		mPoint.setOnFinishListener(new IndicatorView.PointListener() {
			
			@Override
			public void finished() {
				mScanning.setText(R.string.ct_scan_complete);
				load_ani = 1;
				if (load_trList==1&&ani_text==1) {
					initListData();
				}
			}
		});
		aniText(mFreeMem, Integer.parseInt(memoryNum), (long) (degrees * 17));
		
		// On Honeycomb and later the task runs on its own cached thread pool instead of the
		// default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AsyncTask_Data().executeOnExecutor(Executors.newCachedThreadPool(),
					getApplicationContext());
		} else {
			new AsyncTask_Data().execute(getApplicationContext());
		}
	}
	
	/**
	 * Counts v up to num over time milliseconds; the caller sets any end callback.
	 */
	private void aniText(final CT_RiseNumberTextView v,int num,long time){
		v.withNumber(num);
		v.setDuration(time);
		v.start();
	}
	
	/** 指针旋转到目标角度，结束后回摆 **/
	private void rotata(final View v, final float toDegrees){
		// The duration grows 17 ms per degree, so 90 degrees take 1530 ms. setFillAfter leaves the
		// pointer at toDegrees so that rotata2 starts its swing from there.
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(0f, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration((long) (17 * toDegrees));
		animationSet.addAnimation(rotateAnimation);
		animationSet.setFillAfter(true);
		v.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rotata2(v, toDegrees);
			}
		});
	}
	
	/** 指针来回摆动一次，结束后标记扫描完成 **/
	private void rotata2(View v, float fromDegrees){
		AnimationSet animationSet = new AnimationSet(true);
		// Swings 13 degrees back, then returns through one reverse repeat: two 300 ms legs, 600 ms
		// in all.
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, fromDegrees - 13,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setRepeatCount(1);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation.reset();
		animationSet.addAnimation(rotateAnimation);
		animationSet.setFillAfter(true);
		v.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Same completion step as the gauge's finished callback.
				mScanning.setText(R.string.ct_scan_complete);
				load_ani = 1;
				if (load_trList==1&&ani_text==1) {
					initListData();
				}
			}
		});
	}
	
	/**
	 * Created with the activity on the main thread, so every message runs on the UI thread,
	 * including those sent from binder callbacks.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int lenght;
			switch (msg.what) {
			case REFRESH_TEXT:
				// obj carries the running cachesize, boxed as a Long by the size callback.
				long size = (Long)msg.obj;
				if (size == 0) {
					mTrCache.setText("0");
				}else {
					mTrCache.setText(Formatter.formatFileSize(mContext, size));
				}
				
				break;
			case REFRESH_PRO_LIST:
				// Rebuilds the process list from a fresh copy of mAppPkgList and recounts the
				// checked rows from zero.
				checkProSize = 0;
				proCheckAll = true; 
				mAppProList = new ArrayList<CT_AppInfo>(mAppPkgList);
				mAppProList = CT_Utils.getKillProName(mContext, mAppProList );
	
				mAdapter = new AppListAdapter(mAppProList, 0);
				mAppLv.setAdapter(mAdapter);
				lenght = mAppProList.size();
				int i = 0;
				while (i < lenght) {
					if (mAppProList.get(i).getmProState() == 0) {
						/** 设置进程是否全选状态改变 **/
						proCheckAll = false;
					}else {
						checkProSize = checkProSize + 1;
					}
					i++;
				}
				mProNum.setText("(" + checkProSize + ")");
				if (proCheckAll) {
					selAll.setChecked(true);
				}else {
					selAll.setChecked(false);
				}
				// The clean button looks enabled only while something is selected in either list.
				if(checkProSize <= 0 && checkCacheSize <= 0){
					mCleanBtn.setBackgroundResource(R.drawable.c_btn_disable_bg_state);
				}else{
					mCleanBtn.setBackgroundResource(R.drawable.c_btn_enable_bg_state);
				}
				break;
			case LOAD_COM:
				// Sent by the size callback that completes the scan; the other two flags are
				// checked again here on the UI thread.
				if (load_ani == 1&&ani_text == 1) {
					initListData();
				}
				break;
			case DATA_SUCCESS:
				// Posted when the background task ends: shows the app count, then animates the
				// scanned number up to it over degrees * 10 ms. This is the second completion
				// point.
				lenght = mAppPkgList.size();
				mInstallNum.setText(" / "+lenght);
				aniText(mScannNum, lenght, (long)(degrees * 10));
				mScannNum.setOnEnd(new CT_RiseNumberTextView.EndListener() {
					
					@Override
					public void onEndFinish() {
						ani_text=1;//用于加载...结束
						if (load_trList==1&&load_ani==1) {
							initListData();
						}
					}
				});
				break;
			}
		};
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggling the box fires the OnCheckedChangeListener that getView set on this row, so
			// tapping a row updates the counts the same way as tapping its box.
			CheckBox box = (CheckBox) view.findViewById(R.id.ct_select);
			box.setChecked(box.isChecked() ? false : true);
		}
	};

	// 点击切换
	View.OnClickListener proOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A header tap shows or hides the process list and flips the arrow icon.
			if (mAppLv.getVisibility() == View.GONE) {
				ivPro.setBackgroundResource(R.drawable.c_state_bottom);
				mAppLv.setVisibility(View.VISIBLE);
			} else {
				ivPro.setBackgroundResource(R.drawable.c_state_above);
				mAppLv.setVisibility(View.GONE);
			}
		}
	};

	View.OnClickListener trOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same show and hide toggle for the cache list.
			if (mAppTr.getVisibility() == View.GONE) {
				ivTr.setBackgroundResource(R.drawable.c_state_bottom);
				mAppTr.setVisibility(View.VISIBLE);
			} else {
				ivTr.setBackgroundResource(R.drawable.c_state_above);
				mAppTr.setVisibility(View.GONE);
			}
		}
	};

	/** 全选 */
	View.OnClickListener proSAllOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing until initListView has created the adapter.
			if (mAdapter != null) {
				int lenght = 0;
				if (mAppProList != null) {
					lenght = mAppProList.size();
				}
				
				// A click listener runs after the box has toggled, so isChecked is the new state.
				// setChecked calls made from code do not reach this listener, so the row handlers
				// can update selAll without rerunning this loop.
				if (selAll.isChecked()) {
					if(checkProSize == 0 && checkCacheSize == 0){//当全选按钮选中时，Button变成亮起状态
						mCleanBtn.setBackgroundResource(R.drawable.c_btn_enable_bg_state);
					}
					// Every row counts as selected; proPkg gains only names it lacks, so repeated
					// clicks add no duplicates.
					checkProSize = lenght;
					mProNum.setText("(" + checkProSize + ")");
					for ( int i = 0; i < lenght; i++) {
						mAppProList.get(i).setmProState(1);
						if (!proPkg.contains((mAppProList.get(i)).getmPkgName())) {
							proPkg.add(mAppProList.get(i).getmPkgName());
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					checkProSize = 0;
					mProNum.setText("(0)");
					for ( int i = 0; i < lenght; i++) {
						mAppProList.get(i).setmProState(0);
						if (proPkg.contains((mAppProList.get(i))
								.getmPkgName())) {
							proPkg.remove(mAppProList.get(i).getmPkgName());
						}
					}
					mAdapter.notifyDataSetChanged();
					if(checkProSize == 0 && checkCacheSize == 0){//当取消当前的全选按钮时，若另一个也没全选，Button可以变成灰色
						mCleanBtn.setBackgroundResource(R.drawable.c_btn_disable_bg_state);
					}
				}
			}
		}
	};

	View.OnClickListener trSAllOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing until the cache adapter exists.
			if (mTrAdapter != null) {
				int lenght = mAppTrList.size();
				if (trSelAll.isChecked()) {
					if(checkProSize == 0 && checkCacheSize == 0){
						mCleanBtn.setBackgroundResource(R.drawable.c_btn_enable_bg_state);
					}
					checkCacheSize = cachesize;
					if (cachesize == 0) {
						mCacheSize.setText("(0)");
					}else {
						mCacheSize.setText("(" + Formatter.formatFileSize(mContext, cachesize)+ ")");
					}
					
					// Marks every row of the trash list and adds it to trPkg. The displayed size
					// is reset to the full cachesize.
					for (int i = 0; i < lenght; i++) {
						mAppTrList.get(i).setmState(1);
						if (!trPkg.contains((mAppTrList.get(i)).getmPkgName())) {
							trPkg.add(mAppTrList.get(i).getmPkgName());
						}
					}
					mTrAdapter.notifyDataSetChanged();
				} else {
					// Unselecting all sets the selected size to zero and removes every listed
					// package from trPkg.
					checkCacheSize = 0;
					mCacheSize.setText("(0)");
					for (int i = 0; i < lenght; i++) {
						mAppTrList.get(i).setmState(0);
						if (trPkg.contains((mAppTrList.get(i)).getmPkgName())) {
							trPkg.remove(mAppTrList.get(i).getmPkgName());
						}
						
					}
					mTrAdapter.notifyDataSetChanged();
					if(checkProSize == 0 && checkCacheSize == 0){
						mCleanBtn.setBackgroundResource(R.drawable.c_btn_disable_bg_state);
					}
				}
			}
		}
	};

	View.OnClickListener cleanBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each joined string stays null when its list is empty.
			String proPkgName = null,trPkgName = null;
			int i = 0;
			int proLenght = proPkg == null ? 0 : proPkg.size();
			int trLenght = trPkg == null ? 0 : trPkg.size();
			// Nothing happens while no row in either list is checked.
			if(proLenght > 0 || trLenght > 0){
				// Joins the names with commas: [a, b, c] gives "a,b,c".
				while (i < proLenght) {
					if (i == 0) {
						proPkgName = proPkg.get(i);
					} else {
						proPkgName = proPkgName + ","
								+ proPkg.get(i);
					}
					i++;
				}
				i = 0;
				while (i < trLenght) {
					if (i == 0) {
						trPkgName = trPkg.get(i);
					} else {
						trPkgName = trPkgName + ","
								+ trPkg.get(i);
					}
					i++;
				}
				
    			// Version 3 clears memory and caches through ctUtil. Version 2 only broadcasts the
    			// process names. Any other value kills processes through CT_Utils. trPkgName is
    			// used only in the version 3 branch.
    			if(isNewCleanTaskVersion == 3){
    				ctUtil.clearMemory(mContext, proPkgName, false);
    				ctUtil.clearCache(mContext, trPkgName, false);
    			}else if(isNewCleanTaskVersion == 2){
    				Intent killIntent = new Intent("com.tyd.security.clean.task_ALL_KILL");
    				killIntent.putExtra("packageName", proPkgName);
    				try {
    					mContext.sendBroadcast(killIntent);
    				} catch (Exception e) {
    					CT_Log.logI(getClass().getSimpleName()+"---e-"+e);
    				}
    			}else{
    				CT_Utils.killBgProcess(mContext, proPkgName);
    			}	
				/** 跳转到清理完成界面 **/
				Intent intent = new Intent(CT_MainActivity.this,
						CT_CleanOkActivity.class);
				// Passes the selected cache size, the free-memory string and the number shown by
				// the digit images.
				intent.putExtra("ct_cachesize", checkCacheSize);
				intent.putExtra("ct_memory", memoryNum);
				intent.putExtra("ct_randomNum", randomNum);
				startActivity(intent);
				CT_Log.logI("cachesize="+cachesize+"\t memory="+memoryNum);
				// The clean time is stored as text in the form yyyy-MM-dd HH:mm:ss.
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
				Date curDate =  new Date(System.currentTimeMillis());
				String dateStr = formatter.format(curDate);
				CT_SaveUtils.setCtTime(mContext,dateStr);
				CT_MainActivity.this.finish();
			}
		}
	};

	/**
	 * Serves both lists. Type 0 shows process rows with memory size and hint, tied to proPkg,
	 * checkProSize and selAll. Type 1 shows cache rows with cache size, tied to trPkg,
	 * checkCacheSize and trSelAll. It works on the list it was given, so row state changes land in
	 * the activity's own lists.
	 */
	private class AppListAdapter extends BaseAdapter {
		private int mType;
		private List<CT_AppInfo> mAppList;

		public AppListAdapter(List<CT_AppInfo> mList, int type) {
			this.mAppList = mList;
			this.mType = type;
		}

		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public CT_AppInfo getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache holder;
			// Final copy of the position, used by the checkbox listener for this binding.
			final int mPos = position;
			// Rows are recycled, and ViewCache keeps the looked-up child views in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ct_cleantask_list_item, parent, false);
				holder = new ViewCache();
				holder.icon = (ImageView) convertView.findViewById(R.id.ct_icon);
				holder.appName = (TextView) convertView.findViewById(R.id.ct_app_name);
				holder.appHint = (TextView) convertView.findViewById(R.id.ct_app_hint);
				holder.appSpace = (TextView) convertView.findViewById(R.id.ct_app_space);
				holder.box = (CheckBox) convertView.findViewById(R.id.ct_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewCache) convertView.getTag();
			}
			Drawable drawable = mAppList.get(position).getmIcon();
			holder.icon.setImageDrawable(drawable);
			holder.appName.setText(mAppList.get(position).getmAppName());
			// Removes the listener from the row's previous binding first; otherwise setChecked
			// below would fire it and change the counts for a row nobody tapped.
			holder.box.setOnCheckedChangeListener(null);
			if (mType == 0) {
				if (mAppList.get(position).getmAppHint() == null) {
					holder.appHint.setVisibility(View.GONE);
				} else {
					holder.appHint
							.setText(mAppList.get(position).getmAppHint());
				}
				holder.appSpace.setText(mAppList.get(position)
						.getmMemSpace(mContext));
				// Drawing a checked row also records its package, so proPkg fills as rows are
				// shown.
				if (mAppList.get(position).getmProState() == 1) {
					holder.box.setChecked(true);
					if (!proPkg.contains(mAppList.get(position).getmPkgName())) {
						proPkg.add(mAppList.get(position).getmPkgName());
					}
				} else {
					holder.box.setChecked(false);
				}
			} else if (mType == 1) {
				holder.appHint.setVisibility(View.GONE);
				holder.appSpace.setText(mAppList.get(position).getmSpace(
						mContext));
				if (mAppList.get(position).getmState() == 1) {
					holder.box.setChecked(true);
					if (!trPkg.contains(mAppList.get(position).getmPkgName())) {
						trPkg.add((mAppList.get(position)).getmPkgName());
					}
				} else {
					holder.box.setChecked(false);
				}
			}
			
			holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					boolean checkAll = true;
					if (isChecked) {
						// The test runs before any count is raised, so the button lights up only
						// on the first selection.
						if (checkProSize == 0 && checkCacheSize == 0) {
							mCleanBtn.setBackgroundResource(R.drawable.c_btn_enable_bg_state);
						}
						int lenght = mAppList.size();
						if (mType == 0) {
							checkProSize = checkProSize + 1;
							mProNum.setText("(" + checkProSize + ")");
							mAppList.get(mPos).setmProState(1);
							// selAll becomes checked only when no row with state 0 is left.
							for (int i = 0; i < lenght; i++) {
								if (mAppList.get(i).getmProState() == 0) {
									checkAll = false;
									break;
								}
							}
							if (!proPkg.contains((mAppList.get(mPos))
									.getmPkgName())) {
								proPkg.add(mAppList.get(mPos).getmPkgName());
							}
							if (checkAll) {
								selAll.setChecked(true);
							}
						} else {
							// Adds this row's cache bytes; for example, 2 MB already selected plus
							// a 512 KB row shows 2.5 MB.
							checkCacheSize = checkCacheSize + mAppList.get(mPos).getmSpace();
							if (checkCacheSize==0) {
								mCacheSize.setText("(0)");
							}else {
								mCacheSize.setText("("+ Formatter.formatFileSize(mContext, checkCacheSize) + ")");
							}
							mAppList.get(mPos).setmState(1);
							for (int i = 0; i < lenght; i++) {
								if (mAppList.get(i).getmState() == 0) {
									checkAll = false;
									break;
								}
								
							}
							if (!trPkg.contains((mAppList.get(mPos)).getmPkgName())) {
								trPkg.add(mAppList.get(mPos).getmPkgName());
							}
							if (checkAll) {
								trSelAll.setChecked(true);
							}
						}
					} else {
						if (mType == 0) {
							checkProSize = checkProSize - 1;
							mProNum.setText("(" + checkProSize + ")");
							mAppList.get(mPos).setmProState(0);
							if (proPkg.contains((mAppList.get(mPos))
									.getmPkgName())) {
								proPkg.remove(mAppList.get(mPos).getmPkgName());
							}
							// Any unchecked row means select-all no longer holds.
							selAll.setChecked(false);
						} else {
							checkCacheSize = checkCacheSize - mAppList.get(mPos).getmSpace();
							if (checkCacheSize==0) {
								mCacheSize.setText("(0)");
							}else {
								mCacheSize.setText("("+ Formatter.formatFileSize(mContext, checkCacheSize) + ")");
							}
							mAppList.get(mPos).setmState(0);
							if (trPkg.contains((mAppList.get(mPos)).getmPkgName())) {
								trPkg.remove(mAppList.get(mPos).getmPkgName());
							}
							trSelAll.setChecked(false);
						}
						// The button greys out once the last selection in both lists is gone.
						if (checkProSize == 0 && checkCacheSize == 0) {
							mCleanBtn.setBackgroundResource(R.drawable.c_btn_disable_bg_state);
						}
					}
				}
			});
			return convertView;
		}

		class ViewCache {
			ImageView icon;
			TextView appName, appSpace,appHint;
			CheckBox  box;
		}
	}

	/**** 耗时间的任务 ***/
	private class AsyncTask_Data extends AsyncTask<Context, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Context... params) {
			// Runs on a worker thread. The size requests are only started here and answer later
			// through callbacks, so this task can end before the scan does.
			mAppPkgList = CT_Utils.getAppInfo(mContext);
			int lenght = mAppPkgList.size();
			List<CT_AppInfo> mAppList = new ArrayList<CT_AppInfo>(mAppPkgList);//先新建mAppList副本备用
			mAppProList = CT_Utils.getKillProName(mContext, mAppList);
			// Only version 3 measures cache sizes; the other versions mark the trash scan done at
			// once.
			if(isNewCleanTaskVersion == 3){
				 for ( int i = 0; i < lenght; i++ ) { 
				        try { 
				            getPkgSize(mContext, mAppPkgList.get(i), i+1); 
				        } catch (Exception e) { 
				            e.printStackTrace(); 
				            // A failed request gets no callback, so it is counted as answered here.
				            synchronized (mAppTrList) {
				                if (++sizeNum == lenght) {
				                    load_trList = 1;
				                }
				            }
				        } 
				}
				// With no apps, no callback would ever arrive, so the scan must be marked done
				// here.
				if(lenght == 0){//没有扫描到应用时
					load_trList=1;
				}
			}else{
				load_trList=1;
			}
			return null;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread and starts the scanned-count animation.
			mHandler.sendEmptyMessage(DATA_SUCCESS);
		}
	}

	/**
	 * Calls PackageManager.getPackageSizeInfo(String, IPackageStatsObserver) by reflection. Lookup
	 * and invoke failures are thrown to the caller, which counts them as answered.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getPkgSize(Context context, final CT_AppInfo info, final int id) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException{
       final PackageManager pm = context.getPackageManager();
       Class[] getPackageParam = new Class[2];
       getPackageParam[0] = String.class;
       getPackageParam[1] = IPackageStatsObserver.class;
       Method getSize = PackageManager.class.getMethod("getPackageSizeInfo", getPackageParam);
       Object[] params = new Object[2];
       params[0] = info.getmPkgName();
       params[1] = new IPackageStatsObserver.Stub() {
               public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                       // The cache size is stored on the row even when the row is not listed.
                       info.setmSpace(pStats.cacheSize);
                       // Callbacks come on binder threads, in any order; one at a time updates the
                       // list, the total and the count of answered packages.
                       synchronized (mAppTrList) {
                       if(C_C_Util.isAndroidSdk_api_23_plus()){//android 6.0判断是否包含缓存
                                // On Android 6.0 and later only caches over 12 * 1024 = 12288
                                // bytes count, for both the list and the total; a 4096-byte cache
                                // is skipped.
                                if (pStats.cacheSize > 12*1024) {//大于12k，排除存在缓存目录
                                	mAppTrList.add(info);//加入到mAppTrList中
                                	cachesize = cachesize + pStats.cacheSize;
                                }
                       }else {
                    	   // Before 6.0 any nonzero cache is listed; a zero size adds nothing to
                    	   // the total.
                    	   if (pStats.cacheSize != 0) {//不为0时
                    		   mAppTrList.add(info);//加入到mAppTrList中
                    	   }
                    	   cachesize = cachesize + pStats.cacheSize;
     				}
                       if (mHandler != null) {
                    	   Message message = new Message();
                    	   message.what = REFRESH_TEXT;
                    	   // Sends the running total to the UI thread, so the label grows as
                    	   // answers arrive.
                    	   message.obj = cachesize;
                       	   mHandler.sendMessage(message);
				}
                       // The answer that brings the answered count to the number of scanned
                       // packages marks the trash scan done. It asks the handler to build the lists
                       // only if both animations have already finished.
                       if (++sizeNum == mAppPkgList.size()) {
                   			load_trList=1;
					
					if (load_ani==1&&ani_text==1) {
						mHandler.sendEmptyMessage(LOAD_COM);
					}
     				
				}
                       }
               }
       };
       getSize.invoke(pm, params);
    }
	
	private void initListData() {
		// Resetting the flags first means a later completion signal cannot run this again unless
		// all three are set anew.
		load_trList=0;
		load_ani=0;
		ani_text=0;
		// Bound to the calling thread's looper; used for the delayed panel expansion or the
		// delayed finish.
		Handler h = new Handler();
		int proAppLenght = 0;
		int trAppLenght = 0;
		if (mAppProList != null) {
			proAppLenght = mAppProList.size();
		} 
		
		if (mAppTrList != null) {
			trAppLenght = mAppTrList.size();
		} 
		// When getCtTimeInit returns false, or both lists are empty, a toast shows and the
		// activity closes after 3 s.
		boolean ctTime = CT_SaveUtils.getCtTimeInit(mContext);
		if (ctTime) {
			if (proAppLenght > 0 || trAppLenght > 0) {
				initListView(proAppLenght, trAppLenght);
				// The panel opens one second after the lists are filled.
				h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mZ_SlidingUpPanelLayout != null)
                            mZ_SlidingUpPanelLayout.expandPanel();
                    }
                }, 1000L);
			}else {
				toastTv(h);
			}
		}else {
			toastTv(h);
		}
	}
	
	/** 弹出toast **/
	private void toastTv(Handler han){
		// The toast and the delayed finish both use 3000 ms.
		C_Toast.show(mContext, mContext.getResources().getString(R.string.ct_cleantask_text),false , 3000);
		han.postDelayed(new Runnable() {
			@Override
			public void run() {
				CT_MainActivity.this.finish();
			}
		}, 3000l);
	}

	@SuppressWarnings("deprecation")
	private void initListView(int prSize, int trSize) {

		// Cache rows start fully selected: the selected size equals the whole total, and trSelAll
		// is checked.
		if (trSize > 0) {
			mTrLay.setVisibility(View.VISIBLE);
			checkCacheSize = cachesize;
			if (cachesize==0) {
				mCacheSize.setText("(0)");
			}else {
				mCacheSize.setText("("+ Formatter.formatFileSize(mContext, cachesize)+ ")");
			}
			trSelAll.setChecked(true);
			// Sorted with the largest cache first.
			Collections.sort(mAppTrList,new Comparator<CT_AppInfo>() {
						public int compare(CT_AppInfo s, CT_AppInfo s2) {
							if (s2.getmSpace() != s.getmSpace()) {
								return (int) (s2.getmSpace() - s.getmSpace());
							} else {
								return 0;
							}
						}
					});
			mTrAdapter = new AppListAdapter(mAppTrList, 1);
			mAppTr.setAdapter(mTrAdapter);
			mAppTr.setOnItemClickListener(itemClick);
		} else {
			mTrLay.setVisibility(View.GONE);
		}

		if (prSize > 0) {
			mProLay.setVisibility(View.VISIBLE);
			// Counts the rows already in state 1; selAll is checked only when every row is.
			for (int i = 0; i < prSize; i++) {
				if (mAppProList.get(i).getmProState()==0) {
					proCheckAll = false;
				}else {
					checkProSize = checkProSize + 1;
				}
			}
			if (proCheckAll) {
				selAll.setChecked(true);
			}
			mProNum.setText("(" + checkProSize + ")");
			mAdapter = new AppListAdapter(mAppProList, 0);
			mAppLv.setAdapter(mAdapter);
			mAppLv.setOnItemClickListener(itemClick);
		} else {
			mProLay.setVisibility(View.GONE);
		}
		// Version 2 hides the cache text. Version 3 shows the freed size, or a fixed text when the
		// total is zero. Other versions leave the text as laid out.
		if (isNewCleanTaskVersion == 2) {
			mCacheTv.setVisibility(View.INVISIBLE);
		}else if(isNewCleanTaskVersion == 3){
			mCacheTv.setVisibility(View.VISIBLE);
			if (cachesize == 0) {
				mCacheTv.setText(R.string.ct_cleantask_list_text);
			}else {
				mCacheTv.setText(mContext.getResources().getString(R.string.ct_release) + 
							 Formatter.formatFileSize(mContext, cachesize) + mContext.getResources().getString(R.string.ct_cache));
			}
		}
		// The number is split across the two digit images: "57" shows 5 then 7. The split needs at
		// least two characters.
		randomNum = ""+ CT_Utils.getRandom(Integer.parseInt(memoryNum));
		memNum1Bitmap = BitmapFactory.decodeResource(getResources(), imgNum(Integer.parseInt(randomNum.substring(0, 1))));
		memNum2Bitmap = BitmapFactory.decodeResource(getResources(), imgNum(Integer.parseInt(randomNum.substring(1))));
		memNum1.setImageBitmap(memNum1Bitmap);
		memNum2.setImageBitmap(memNum2Bitmap);
		hideImageAnimated(appLay);
		if (checkCacheSize <= 0 && checkProSize <= 0) {
			mCleanBtn.setBackgroundResource(R.drawable.c_btn_disable_bg_state);
		}else {
			mCleanBtn.setBackgroundResource(R.drawable.c_btn_enable_bg_state);
		}
	}
	
	private int imgNum(int num){
		// Digits 0 to 9 map to their images; any other value falls back to the zero image.
		return num == 0 ? R.drawable.ct_zero : num == 1 ? R.drawable.ct_one : num == 2 ? R.drawable.ct_two :
			   num == 3 ? R.drawable.ct_three : num == 4 ? R.drawable.ct_four : num == 5 ? R.drawable.ct_five :
			   num == 6 ? R.drawable.ct_six : num == 7 ? R.drawable.ct_seven : num == 8 ? R.drawable.ct_eight :
				   num == 9 ? R.drawable.ct_nine : R.drawable.ct_zero;
	}
	
	/**
	 * Fades iv in from alpha 0 to 1 over 2000 ms and makes it VISIBLE when the fade ends.
	 */
	private void hideImageAnimated(final View iv){ 
		   Animation alpha = new AlphaAnimation(0f, 1f); 
		   alpha.setDuration(2000); 
		   alpha.setAnimationListener(new Animation.AnimationListener() { 
		     
		    @Override 
		    public void onAnimationStart(Animation arg0) {}  
		       
		    @Override 
		    public void onAnimationRepeat(Animation arg0) {} 
		       
		    @Override 
		    public void onAnimationEnd(Animation arg0) { 
		    	iv.setVisibility(View.VISIBLE);
		    } 
		   }); 
		   iv.startAnimation(alpha); 
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the two digit images and empties the three lists.
		releaseImageView();
		if (mAppProList != null) {
			mAppProList.clear();
		}
		if (mAppTrList != null) {
			mAppTrList.clear();
		}
		if (mAppPkgList != null) {
			mAppPkgList.clear();
		}
		
	}

	private void releaseImageView(){
		C_GC_Util.releaseImageViewMemory(memNum1);
		C_GC_Util.releaseImageViewMemory(memNum2);

	}
}
