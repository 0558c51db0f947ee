/*
 * Main screen for intercepted numbers, holding the list inside a sliding-up panel. On every
 * resume, and whenever a REJECT_CALL_ACTION broadcast arrives, a background task loads the
 * records, and mHandler either fills or refreshes the adapter or shows the empty hint.
 * setOnMoveTouchEvent switches the panel's sliding and the list's touch movement together, driven
 * by panel expand and collapse events and by the list scrolling back to its top. The empty hint is
 * centred using nullListHeight when the panel is collapsed and nullListExpandHeight when it is
 * expanded. Buttons open HI_BlackNumberMain or delete every record through HI_BlackNumberDao.
 */
package com.tallalix.sc.intercept;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.sc.common.buried.C_GlobalFragmentActivity;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.common.db.harassment.HI_HarassmentNumber;
import com.tallalix.sc.common.logs.HI_Log;
import com.tallalix.sc.common.utils.C_GC_Util;
import com.tallalix.sc.common.view.C_SlidingUpPanelLayout;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.intercept.adpater.HI_HarassmentAdapter;
import com.tallalix.sc.intercept.utils.HI_HarassmentUtil;
import com.tallalix.sc.intercept.utils.HI_Utils;
import com.tallalix.sc.intercept.utils.HI_Utils_Notification;
import com.tallalix.sc.intercept.view.HI_MyListView;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class HI_MainActivity extends C_GlobalFragmentActivity implements View.OnClickListener,C_TitleBar.CallBack{
	
	private HI_HarassmentAdapter harassmentAdapter;
	/**
	 * Records on screen; replaced by reference on each load and nulled in onDestroy.
	 */
	private List<HI_HarassmentNumber> list = new ArrayList<HI_HarassmentNumber>();
	private Button mBtnAddBlackList; // 添加黑名单按钮
	private HI_MyListView hi_listview_list; // 列表
	private ImageView hi_img_plane_id; // 圆形图片
	private TextView hi_listview_text_empty;// 全部删除
	private TextView hi_listview_text_null;// 列表为空时候的提示
	private C_SlidingUpPanelLayout mC_SlidingUpPanelLayout = null;
	private ImageView hi_plane_id;
	private ImageView hi_img_pane_guide;
	private C_TitleBar hi_ic_title_id;
	private int lastVisibleItemPosition;
	
	private HI_BlackNumberDao dao;

	private String TAG = "SL";
	private HI_HarassmentAsynctask mHI_HarassmentAsynctask = null;
	private RelativeLayout mHi_rl_sub = null;
	
	/**
	 * Both stay -1 until set: nullListHeight in hi_init from a dimension resource,
	 * nullListExpandHeight after the list's first layout pass.
	 */
	private int nullListHeight = -1;
	private int nullListExpandHeight = -1;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled, matching the message sent by HI_HarassmentAsynctask.
			if (msg.what == 1) {
				list = (List<HI_HarassmentNumber>) msg.obj;
				if (null != list && list.size() > 0) {
		
					UpdateShowListNull(false);
					
					// The adapter is built once; later loads swap its data through restDataSource.
					if (harassmentAdapter != null) {
						harassmentAdapter.restDataSource(list);
					} else {
						harassmentAdapter = new HI_HarassmentAdapter(HI_MainActivity.this, list);
						hi_listview_list.setAdapter(harassmentAdapter);
					}
				
				} else {
					
					// An empty result is still pushed to an existing adapter so old rows
					// disappear; a null result leaves the adapter's data unchanged.
					if (harassmentAdapter != null && null != list) {
						harassmentAdapter.restDataSource(list);
					}
					UpdateShowListNull(true);
				}

			}
		}
	};

	/**
	 * true means the list is empty: shows the empty layout, disables delete-all, and re-centres
	 * the hint for the current panel state; false hides it and enables delete-all.
	 */
	void UpdateShowListNull(boolean isVisible){
		
		if(null != mHi_rl_sub){
			mHi_rl_sub.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
		
		if(null != hi_listview_text_empty){
			hi_listview_text_empty.setEnabled(!isVisible);
		}
		
		if(null != mC_SlidingUpPanelLayout && isVisible){
			// Uses the expanded height when the panel is open, else the collapsed one.
			updateListviewNullLocation((mC_SlidingUpPanelLayout.isPanelExpanded() ? nullListExpandHeight : nullListHeight));
		}
	}
	
	// Centres the empty-list hint vertically within the given height
	synchronized void updateListviewNullLocation(int height) {
		
		// Moves the hint only when the list is empty; for a height of 600 and a hint of 40 px,
		// yValue is (600 - 40) / 2 = 280.
		if (null != list && list.size() == 0) {
			ViewPropertyAnimator.animate(hi_listview_text_null).setDuration(
					600);
			int yValue = (height - hi_listview_text_null
					.getHeight()) / 2;
			ViewPropertyAnimator.animate(hi_listview_text_null)
					.y(yValue);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hi_activity_main);
		HI_HarassmentUtil.getInstance();
		hi_init();
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy; the two must stay paired, since
		// unregistering a receiver that was never registered throws.
		filter.addAction(REJECT_CALL_ACTION);
		registerReceiver(receiver, filter);
	}

	private void hi_init() {
		mBtnAddBlackList = (Button) findViewById(R.id.hi_listview_button_addblacklist_id);
		mBtnAddBlackList.setOnClickListener(this);

		mC_SlidingUpPanelLayout = (C_SlidingUpPanelLayout) findViewById(R.id.hi_sliding_layout);
		// 禁止事件穿透
		mC_SlidingUpPanelLayout.setOnDragViewCanOnClick(false);
		mC_SlidingUpPanelLayout.setOnShowFadeColor(false);

		hi_listview_list = (HI_MyListView) findViewById(R.id.hi_listview_list);
		hi_listview_text_empty = (TextView) findViewById(R.id.hi_listview_text_empty);
		hi_listview_text_empty.setOnClickListener(this);
		
		hi_listview_text_null = (TextView) findViewById(R.id.hi_listview_text_null);
		mHi_rl_sub = (RelativeLayout) findViewById(R.id.hi_rl_sub);

		hi_img_plane_id = (ImageView) findViewById(R.id.hi_img_plane_id);
		setCircleImg();
		
		hi_plane_id = (ImageView) findViewById(R.id.hi_plane_id);
		setPlaneImg();
		
		hi_img_pane_guide = (ImageView) findViewById(R.id.hi_img_pane_guide);
		setGuideImg();
		

		hi_ic_title_id = (C_TitleBar) findViewById(R.id.hi_ic_title_id);
		hi_ic_title_id.setOnCallBack(this);
		
		// Both animations repeat forever from creation; they are not stopped anywhere in this
		// class.
		startAnimationScale(hi_plane_id);
		startAnimationCircle(hi_img_plane_id);
		
		hi_listview_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}

				});

		hi_listview_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				 // Once scrolling stops with the first item at the top, panel sliding and list
				 // movement are turned back on.
				 if (scrollState == SCROLL_STATE_IDLE) {
					 
					 if(hi_listview_list.getFirstVisiblePosition() == 0){
						 setOnMoveTouchEvent(true);
					 }
				    }
				
				 HI_Utils.Logd(TAG + " onScrollStateChanged isHasScroll = " + isHasScroll);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

		mC_SlidingUpPanelLayout
				.setPanelSlideListener(new C_SlidingUpPanelLayout.PanelSlideListener() {

					@Override
					public void onPanelSlide(View panel, float slideOffset) {
						HI_Utils.Logd(TAG + " onPanelSlide, offset " + slideOffset);
					}

					@Override
					public void onPanelExpanded(View panel) {
						HI_Utils.Logd(TAG
								+ " onPanelExpanded "
								+ hi_listview_list.isFastScrollAlwaysVisible());
						// With more than 8 records, expanding switches off both panel sliding and
						// list movement; with 8 or fewer they stay as they were.
						if (list != null && list.size() > 8) {
							HI_Utils.Logd(TAG + " false false");
							setOnMoveTouchEvent(false);
						}
						updateListviewNullLocation(nullListExpandHeight);
					}

					@Override
					public void onPanelCollapsed(View panel) {
						HI_Utils.Logd(TAG + " onPanelCollapsed");
						// Collapsing always turns both back on and re-centres the hint for the
						// collapsed height.
						setOnMoveTouchEvent(true);
						updateListviewNullLocation(nullListHeight);
					}

					@Override
					public void onPanelAnchored(View panel) {
						HI_Utils.Logd(TAG + " onPanelAnchored");
					}

					@Override
					public void onPanelHidden(View panel) {
						HI_Utils.Logd(TAG + " onPanelHidden");
					}
				});
		
		
		// The collapsed height comes from resources; the expanded height is measured below once
		// the list is laid out.
		nullListHeight = (int) getResources().getDimension(R.dimen.hi_null_height);
		ViewTreeObserver vto = hi_listview_list.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener on its first call records the height from the first layout
				// only.
				hi_listview_list.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				nullListExpandHeight = hi_listview_list.getHeight();
				HI_Utils.Logd(TAG + " OnGlobalLayoutListener()" + " nullListExpandHeight="
						+ nullListExpandHeight);
			}
		});
	}
	
	/**
	 * Gives panel and list the same value, calling each setter only when its current state
	 * differs.
	 */
	void setOnMoveTouchEvent(boolean value){
		if(null != mC_SlidingUpPanelLayout && value != mC_SlidingUpPanelLayout.isSlidingEnabled()){
			
			mC_SlidingUpPanelLayout.setSlidingEnabled(value);
		}
		
		if(null != hi_listview_list && value != hi_listview_list.isEnanbleTouchMove()){
			hi_listview_list.setEnableTouchMove(value);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		HI_Utils_Notification.resetCount(this);
		mHI_HarassmentAsynctask= new HI_HarassmentAsynctask(getApplicationContext());
		// A new task is created on every resume, so returning to the screen reloads the records.
		if(mHI_HarassmentAsynctask.getStatus() != AsyncTask.Status.RUNNING){
			mHI_HarassmentAsynctask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	void collapsePandel(){
		
		// Sliding is turned back on first, because onPanelExpanded or the scroll handling may have
		// switched it off.
		if(!mC_SlidingUpPanelLayout.isSlidingEnabled()) {
			mC_SlidingUpPanelLayout.setSlidingEnabled(true);
		}
		
		mC_SlidingUpPanelLayout.collapsePanel();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back collapses an expanded or anchored panel first; only a press with the panel
		// collapsed leaves the screen.
		if(mC_SlidingUpPanelLayout != null && (mC_SlidingUpPanelLayout.isPanelExpanded() || mC_SlidingUpPanelLayout.isPanelAnchored())){
			collapsePandel();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (R.id.hi_listview_button_addblacklist_id == id) {
			
			// Removing before posting means taps within 200 ms of each other open the screen once.
			mHandler.removeCallbacks(runResponseAdd);
			mHandler.postDelayed(runResponseAdd, 200);
			
		} else if (R.id.hi_listview_text_empty == id) {
			
			try {
				if (null == dao) {
					dao = new HI_BlackNumberDao(this);
				}
				// Clears the database first; the in-memory list and adapter are emptied only when
				// they held items, and any exception is logged with the screen unchanged.
				dao.removeAllHarassment();

				if (null != list && list.size() > 0) {
					// removeAll with itself empties the list in place, so the adapter, which holds
					// the same list, sees no rows.
					list.removeAll(list);
					harassmentAdapter.notifyDataSetChanged();
					UpdateShowListNull(true);
					setOnMoveTouchEvent(true);
				}

			} catch (Exception e) {
				HI_Log.logE("delete all record err:" + e.toString());
			}
		}
	}
	
	Runnable runResponseAdd = new Runnable() {
		
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(HI_MainActivity.this, HI_BlackNumberMain.class);
			intent.putExtra("show", true);
			// Starts HI_BlackNumberMain with "show" set; CLEAR_TOP reuses an instance already on
			// the stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	private void startAnimationCircle(View v) {
		
		// Fades from opaque to clear over 1400 ms and reverses, so one full pulse takes 2800 ms.
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1400);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		v.startAnimation(anim);
	}

	private void startAnimationScale(View v) {
		
		// Shrinks to 95% around the view's centre and back, with the same 1400 ms reversing cycle.
		Animation animScale = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animScale.setDuration(1400);
		animScale.setInterpolator(new LinearInterpolator());
		animScale.setRepeatCount(Animation.INFINITE);
		animScale.setRepeatMode(Animation.REVERSE);

		v.startAnimation(animScale);
	}

	private boolean isHasScroll = false;
	private boolean scrollFlag = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Releases the three bitmaps set in hi_init.
		cleanCircleImg();
		cleanPlaneImg();
		cleanGuideImg();
		
		if(null != list){
			list.clear();
			list = null;
		}
		
		if(null != mHandler){
			mHandler.removeCallbacksAndMessages(null);
		}
		// Nulling the handler makes onPostExecute drop a result that arrives after destruction.
		mHandler = null;
	}

	private void setCircleImg(){
		hi_img_plane_id.setImageBitmap(C_GC_Util.drawable2Bitmap(getResources().getDrawable(
		                R.drawable.hi_img_plane1)));
	}
	
	private void cleanCircleImg(){
		C_GC_Util.releaseImageViewMemory(hi_img_plane_id);
	}
	
	private void setPlaneImg(){
		hi_plane_id.setImageBitmap(C_GC_Util.drawable2Bitmap(getResources().getDrawable(
		                R.drawable.hi_img_plane)));
	}
	
	private void cleanPlaneImg(){
		C_GC_Util.releaseImageViewMemory(hi_plane_id);
	}
	
	private void setGuideImg(){
		hi_img_pane_guide.setImageBitmap(C_GC_Util.drawable2Bitmap(getResources().getDrawable(
		                R.drawable.hi_img_guide)));
	}
	
	private void cleanGuideImg(){
		C_GC_Util.releaseImageViewMemory(hi_img_pane_guide);
	}
	
	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onCenterClick() {

	}

	@Override
	public void onRightClick() {
		Intent intent = new Intent();
		intent.setClass(HI_MainActivity.this, HI_BlackNumberMain.class);
		startActivity(intent);
	}

	/**
	 * Broadcasts with this action trigger a reload through the receiver below.
	 */
	private String REJECT_CALL_ACTION = "com.zhuoyi.security.REJECT_CALL_ACTION";
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast starts a fresh load, so a newly rejected call appears while the
			// screen is open.
			mHI_HarassmentAsynctask = new HI_HarassmentAsynctask(getApplicationContext());
			if (mHI_HarassmentAsynctask.getStatus() != AsyncTask.Status.RUNNING) {
				mHI_HarassmentAsynctask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	};

	class HI_HarassmentAsynctask extends
			AsyncTask<Void, Void, List<HI_HarassmentNumber>> {

		private Context ctx = null;

		public HI_HarassmentAsynctask(Context context) {
			this.ctx = context;
		}

		@Override
		protected List<HI_HarassmentNumber> doInBackground(
				Void... params) {

			// Runs on a worker thread; the list is only touched on the main thread in
			// onPostExecute and mHandler.
			return  HI_HarassmentUtil.getInstance().getList(ctx);
		}

		@Override
		protected void onPostExecute(List<HI_HarassmentNumber> result) {
			super.onPostExecute(result);

			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = result;
			// After onDestroy mHandler is null, so the result is dropped instead of updating
			// released views.
			if(null != mHandler){
				mHandler.sendMessage(msg);
			}
			
		}
	}
}
