/*
 * Shows the stored list of blocked numbers and lets the user add or remove entries. On start, a
 * background thread reads every stored number, looks up a name for each and fills the shared
 * blacknumbers list. It then posts one message to handler, which builds the adapter and shows
 * either the list or the empty-state image. Numbers are added through a bottom popup in three
 * ways: the call-history picker, the contacts picker (both answered in onActivityResult) or manual
 * entry. Each way checks dao.find before dao.add, appends to blacknumbers and refreshes the
 * adapter. Duplicates and failed adds are collected in two sets, turned into text by
 * AsyncToastTask and shown as a long toast through mHandler.
 */
package com.tallalix.sc.intercept;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDataFile;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberUtil;
import com.tallalix.sc.common.utils.C_GC_Util;
import com.tallalix.sc.common.view.C_LoadingDialog;
import com.tallalix.sc.common.view.C_SwitchButton;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.common.view.C_Toast;
import com.tallalix.sc.intercept.adpater.HI_BlackNumber;
import com.tallalix.sc.intercept.adpater.HI_ContactModel;
import com.tallalix.sc.intercept.utils.HI_Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HI_BlackNumberMain extends C_GlobalActivity implements View.OnClickListener, Animation.AnimationListener, C_TitleBar.CallBack {
	public static final String TAG = "HI_BlackNumberMain";
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches on them to choose
	 * how the returned data is read.
	 */
	public static final int FROM_CALLHISTORY = 1000;
	public static final int FROM_PHONEBOOK = 1001;
	
	
	private static final int ADD_SINGLE_NUMBER = 1;
	private static final int FROM_ADDSINGLE = 1002;
	/**
	 * LOAD_DATA_FINISH is sent only to handler and MSG_TOAST_WHAT only to mHandler. Each handler
	 * checks its own code, so the two codes never meet.
	 */
	private static final int LOAD_DATA_FINISH = 40;
	private static final int MSG_TOAST_WHAT = 1;
	
	//是否显示添加号码窗口
	private boolean mShow = false;
	
	// 黑名单列表显示LISTVIEW
	private ListView mBlacknumberList;
	
	private BlackNumberAdapter adpater;
	private LinearLayout mPopMenu;
	/**
	 * Shared by the loader thread, the adapter and every add or delete path. The adapter is
	 * created only after the loader's LOAD_DATA_FINISH message arrives, so the list is fully
	 * filled before the ListView first reads it.
	 */
	private List<HI_BlackNumber> blacknumbers = new ArrayList<>();
	//add number button
	private Button mAddButton;
	private HI_BlackNumberDao dao;
	//pop add windows
	private PopupWindow pw;
	private LinearLayout mAddFromCallHistory;
	private LinearLayout mAddFromPhoneBook;
	private LinearLayout mAddSingleManual;
	private EditText mAddSingleEdit;
	private Button mAddSingleOk;
	private C_TitleBar hi_blacknum_title_id;
	private ImageView hi_blacknumber_null_img;
	private Animation bottomIn;
	private TranslateAnimation bottomOut;
	/**
	 * Created lazily by showMyDialog and set back to null by hideMyDialog, so each later show
	 * builds a new dialog.
	 */
	private C_LoadingDialog mAlertDialog = null;
	private C_SwitchButton mInterceptremindSwitch = null;
	/**
	 * Created while the activity is being constructed on the UI thread, so its messages run where
	 * the views may be touched. The loader thread reports to it once it has finished.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_DATA_FINISH:
					hideMyDialog();
					adpater = new BlackNumberAdapter();
					mBlacknumberList.setAdapter(adpater);
					mBlacknumberList.setVisibility(View.VISIBLE);
					if (adpater.getCount() > 0) {
						findViewById(R.id.hi_blacknumber_null_imageview)
								.setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.hi_blacknumber_null_imageview)
								.setVisibility(View.VISIBLE);
						
						setNullImg();
					}
					// The "show" extra read in onCreate asks for the add popup to open as soon as
					// the list is ready, unless the screen was closed first (onDestroy nulls mHandler).
					if(mShow && mHandler != null){
						showPopWindow();
					}
					break;
				default:
					break;
			}
		}
		
	};

	private void showMyDialog(){
		if(mAlertDialog == null){
			mAlertDialog = new C_LoadingDialog(this);
		}
		mAlertDialog.show();
	}
	
	/**
	 * Setting the field to null makes a second call do nothing, which matters because both the
	 * load-finished message and onDestroy call it.
	 */
	private void hideMyDialog(){
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}
	
	public void startCallHistory(){
		
		// 跳转到通话记录界面
		Intent intent=new Intent();
		intent.setClass(this, HI_PhoneCallHistoryActivity.class);
		
		// 发起 startActivityForResult，而非 startActivity
		startActivityForResult(intent, FROM_CALLHISTORY);
	}
	
	public void startPhonebook(){
		
		// 跳转到通讯录界面,并且要拿回结果，所以用startActivityForResult
		Intent intent = new Intent();
		intent.setClass(this, HI_ContactListActivity.class);
		startActivityForResult(intent, FROM_PHONEBOOK);
	}
	
	/**
	 * Dims the activity window to 30% alpha once the popup has had 300 ms to appear. The pw check
	 * skips the dim when the popup has already been dropped.
	 */
	Runnable myRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(pw != null){
				WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		        lp.alpha = 0.3f; 
		        getWindow().setAttributes(lp); 
			}
		}
	};
	
	/**
	 * Posted with a 200 ms delay from the add button's click handler.
	 */
	Runnable runnable_addBlack = new Runnable() {
		
		@Override
		public void run() {

			showPopWindow();
		}
	};
	
	/**
	 * Only a showing popup is dismissed and dropped. A popup that exists but is not showing is
	 * kept, and showPopWindow reuses it.
	 */
	public void destoryPopWindow() {
	
		if (pw != null && pw.isShowing()) {
				pw.dismiss();
				pw = null;
		}
	}
	
	/**
	 * A showing popup is dismissed first, so that showAtLocation places it again at the bottom.
	 * Its dismiss listener undoes the dim, and the runnable posted at the end applies it again.
	 */
	public void showPopWindow() {

		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
		// The view tree is inflated only when pw is null, which is after a cancel, a destroy or
		// the first call. mAddSingleEdit and mAddSingleOk are then rebound to the new views, which
		// the text watcher and the OK listener read.
		if (pw == null) {
			View myView = getLayoutInflater().inflate(R.layout.hi_add_blacknumber_main, null);
			pw = new PopupWindow(myView);

			pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.hi_blacknumber_popwindow_bg)); //设置背景后，点击Popupwindow以外的区域会自动消失。  
			pw.setAnimationStyle(R.style.hi_AnimBottom);

			// These locals hide the fields with the same names; the listeners are attached to the
			// locals only.
			LinearLayout mAddFromCallHistory = (LinearLayout) myView.findViewById(R.id.hi_fromcallhistory_id);
			LinearLayout mAddFromPhoneBook = (LinearLayout) myView.findViewById(R.id.hi_fromphonebook_id);
			RelativeLayout layout1 = (RelativeLayout) myView.findViewById(R.id.hi_fromaddsingle_id);
			mAddSingleEdit = (EditText) myView.findViewById(R.id.hi_single_balcknumber_edit);
			mAddSingleOk = (Button) myView.findViewById(R.id.hi_add_single_number_ok_id);

			Button cancelmenu = (Button) myView.findViewById(R.id.hi_cancel_menu_id);
			mAddSingleEdit.addTextChangedListener(new EditChangedListener());

			// 通话记录
			mAddFromCallHistory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCallHistory();
				}
			});
			// 通讯录
			mAddFromPhoneBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPhonebook();
				}
			});
			//手动添加：确认键
			mAddSingleOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The raw text is passed on unchanged; unlike the contacts path, it does not
					// go through getFilterNumber.
					addSingleBlackNumber(mAddSingleEdit.getText().toString());
				}
			});
			//取消
			cancelmenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dropping pw makes the next showPopWindow inflate a new popup.
					if (pw != null && pw.isShowing()) {
						pw.dismiss();
						pw = null;
					}
				}
			});
			
			
			// Restores full window alpha and cancels a dim still pending, so a popup closed within
			// 300 ms does not leave the screen dimmed afterwards.
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = HI_BlackNumberMain.this.getWindow().getAttributes(); 
			        lp.alpha = 1f; 
			        HI_BlackNumberMain.this.getWindow().setAttributes(lp); 
			        mHandler.removeCallbacks(myRunnable);
				}
			});
		}
		// The anchor view serves only to find the window; the popup's position comes from the
		// gravity, at the bottom centre.
		pw.showAtLocation((View) findViewById(R.id.hi_bottom_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Removing before posting leaves at most one dim pending, however many times the popup is
		// shown.
		mHandler.removeCallbacks(myRunnable);
		mHandler.postDelayed(myRunnable, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This must run before mHandler is set to null: dismissing fires the dismiss listener, and
		// that listener calls mHandler.removeCallbacks.
		destoryPopWindow();
		
		if (mHandler != null) {
			// Drops any pending dim, delayed popup opening and queued toast. The null value then
			// tells handler and AsyncToastTask that the screen is gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		// A load still running would leave the dialog on the closed screen.
		hideMyDialog();
		
		cleanNullImg();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key's key-up also closes the popup, in addition to onBackPressed below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				destoryPopWindow();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		destoryPopWindow();
	}

	/**
	 * The empty-state bitmap is built only when the list is empty; cleanNullImg frees it in
	 * onDestroy.
	 */
	private void setNullImg(){
		hi_blacknumber_null_img.setImageBitmap(C_GC_Util.drawable2Bitmap(getResources().getDrawable(R.drawable.hi_blacknumberlist_null)));
	}
	
	private void cleanNullImg(){
		C_GC_Util.releaseImageViewMemory(hi_blacknumber_null_img, true);
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hi_blacknumber_main);
		
		// Stays visible until handler receives LOAD_DATA_FINISH from the loader thread started at
		// the end of this method.
		showMyDialog();
		
		mShow = getIntent().getBooleanExtra("show", false);
		
		dao = new HI_BlackNumberDao(this);
		
		// 黑名单列表显示
		mBlacknumberList = (ListView) findViewById(R.id.hi_blacknumber_listview);
		// Hidden until the loaded data has been bound, so an empty list does not flash before
		// loading ends.
		mBlacknumberList.setVisibility(View.INVISIBLE);
		
		// add black number button
		mAddButton = (Button) findViewById(R.id.hi_addblacknumber_button);
		mAddButton.setOnClickListener(this);
		
		hi_blacknum_title_id = (C_TitleBar)findViewById(R.id.hi_blacknum_title_id);
		hi_blacknum_title_id.setOnCallBack(this);
		
		// 屏幕中间空提示信息
		hi_blacknumber_null_img = (ImageView) findViewById(R.id.hi_blacknumber_null_img);
		
		//开关按钮
		mInterceptremindSwitch = (C_SwitchButton)findViewById(R.id.hi_interceptremind_switch);
		// The stored value is applied before the listener is attached, so setting the initial
		// state is not written back.
		boolean isOn = HI_BlackNumberDataFile.getNotificationSwitch(this);
		mInterceptremindSwitch.setChecked(isOn);
		mInterceptremindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HI_BlackNumberDataFile.setNotificationSwitch(HI_BlackNumberMain.this, isChecked);
			}
		});
		
		findViewById(R.id.hi_blacknumber_null_imageview).setVisibility(View.INVISIBLE);
		
		bottomOut = (TranslateAnimation)AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.push_buttom_out);
		bottomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		// Reads from the database and looks up one name per number off the UI thread. For example,
		// three stored numbers give three name lookups and then a single LOAD_DATA_FINISH message.
		new Thread(){
			@Override
			public void run() {
				List<String> numbers = dao.findAll();
				for (int i=0;i<numbers.size();i++) {
					HI_BlackNumber blackNumber = new HI_BlackNumber();
					blackNumber.setNumber(numbers.get(i));
					blackNumber.setName(HI_BlackNumberUtil.getNameFromPhone(HI_BlackNumberMain.this,numbers.get(i)));
					blacknumbers.add(blackNumber);
				}
				Message msg = Message.obtain();
				msg.what = LOAD_DATA_FINISH;
				handler.sendMessage(msg);
			}}.start();

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = (int) info.id;
		int itemId = item.getItemId();

		return super.onContextItemSelected(item);
	}

	/*
	 * 从contactId得到手机号码
	 */
	private String getPhoneNumberFromContactId(long contactId) {
		String phonenumbers = "";
		Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
		while (phone.moveToNext()) {
			String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			if (phoneNumber != null && phoneNumber.length() > 0) {
				phonenumbers = phonenumbers + phoneNumber + ",";
			}
		}
		if (phone != null) {
			phone.close();
		}
		return phonenumbers;
	}

	/*
	 * 从CallLogId得到手机号码
	 */
	private String getPhoneNumberFromCallLogId(String calllogId) {
		String phonenumbers = "";
		Cursor phone = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, calllogId, null, null);
		while (phone.moveToNext()) {
			String phoneNumber = phone.getString(phone.getColumnIndex(CallLog.Calls.NUMBER));
			if (phoneNumber != null && phoneNumber.length() > 0) {
				phonenumbers = phonenumbers + phoneNumber + ",";
			}
		}
		if (phone != null) {
			phone.close();
		}
		return phonenumbers;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both sets collect entries across the whole batch. Being sets, they report a number
		// picked twice only once.
		HashSet<String> setExistNum = new HashSet<>();
		HashSet<String> setAddFail = new HashSet<>();
		// Any result other than RESULT_OK skips all adding, but the popup is still closed at the
		// end of the method.
		if (resultCode == RESULT_OK) {

			if (requestCode == FROM_PHONEBOOK) {

				List<HI_ContactModel> dataList = (List<HI_ContactModel>) data
						.getSerializableExtra("Contacts");
				HI_Utils.Logi("onActivityResult data = " + data + "\t dataList = " + dataList);
				if (dataList != null && dataList.size() > 0) {
					int addnum = 0;
					for (HI_ContactModel model : dataList) {
						HI_BlackNumber blackNumber = new HI_BlackNumber();
						String display_name = model.getDisplay_name();
						if (!TextUtils.isEmpty(display_name)){
							blackNumber.setName(display_name);
						}
						// The contacts path stores the filtered form of the number, so the
						// duplicate check and the stored value both use that form.
						String phoneFormat = HI_BlackNumberUtil.getFilterNumber(model.getPhoneNum());
						if (!TextUtils.isEmpty(phoneFormat)) {
							// A number already stored is reported as existing and is not added a
							// second time.
							boolean exist = dao.find(phoneFormat);
							if (exist) {
								setExistNum.add(phoneFormat);
								continue;
							}
							boolean result = dao.add(phoneFormat);
							if (result) { // 添加成功
									addnum++;
									blackNumber.setNumber(phoneFormat);
									blacknumbers.add(blackNumber);
							} else {
								setAddFail.add(phoneFormat);
							}
						}else{
							// When filtering gave null, the contact is reported by its display
							// name. For example, contact "Ann" becomes "Ann" in the failure set.
							// An empty string from the filter is reported as it stands.
							if(phoneFormat == null){
								phoneFormat = display_name;
							}
							setAddFail.add(phoneFormat);
						}
					}
					// The list is refreshed only when at least one number was added; the refresh
					// also updates the empty-state image.
					if (addnum > 0) {
						adpater.notifyDataSetChanged();
					}
				}else{
					C_Toast.show(this,getResources().getString(R.string.hi_blackbumber_unchoice_string), false, Toast.LENGTH_SHORT);
				}
				HI_Utils.Logi("onActivityResult setExistNum = " + setExistNum + "\t setAddFail = " + setAddFail);
				// The toast text is built off the UI thread, because each reported number needs a
				// name lookup.
				if (setExistNum.size() > 0 || setAddFail.size() > 0) {
					AsyncToastTask asyncToast = new AsyncToastTask();
					asyncToast.execute(setExistNum, setAddFail);
				}

			} else if (requestCode == FROM_CALLHISTORY) {

				int addlognumber = 0;

				// 直接返回选中的电话号码
				String[] calllognumbers = data.getStringArrayExtra(HI_PhoneCallHistoryActivity.RESULT_SELECT);
				// Call-history numbers are stored exactly as returned, without getFilterNumber,
				// and an empty entry is counted as a failure.
				if (calllognumbers != null) {
					for (int i = 0; i < calllognumbers.length; i++) {
						if (!TextUtils.isEmpty(calllognumbers[i])) {
												
								// 判断是否已经添加
								boolean exist = dao.find(calllognumbers[i]);
								if (exist) {
									setExistNum.add(calllognumbers[i]);
									continue;
								}
								// add database
								boolean result = dao.add(calllognumbers[i]);
								if (result) { // 添加成功
									addlognumber++;
									HI_BlackNumber blacknumber = new HI_BlackNumber();
									blacknumber.setNumber(calllognumbers[i]);
									// The name is looked up on the UI thread, one query per added
									// number.
									String name = HI_BlackNumberUtil.getNameFromPhone(this,
											calllognumbers[i]);
									blacknumber.setName(name);
									blacknumbers.add(blacknumber);
								} else {
									setAddFail.add(calllognumbers[i]);
								}
						}else{
							setAddFail.add(calllognumbers[i]);
						}

					}

					if (addlognumber > 0) {
						adpater.notifyDataSetChanged();
					}
				}else{
					C_Toast.show(this, getString(R.string.hi_blackbumber_unchoice_string), false, Toast.LENGTH_SHORT);
				}
				if (setExistNum.size() > 0 || setAddFail.size() > 0) {
					AsyncToastTask asyncToast = new AsyncToastTask();
					asyncToast.execute(setExistNum, setAddFail);
				}
			}
		}

		// Runs for every result, including cancelled pickers, so the add popup never stays open
		// after returning.
		destoryPopWindow();
	}

	/**
	 * If number is empty, a toast is shown. If it is already stored, a different toast is shown.
	 * If dao.add succeeds, the entry is appended and the popup closes. If dao.add returns false,
	 * nothing changes and the popup stays open.
	 */
	public void addSingleBlackNumber(String number) {
		
		
		if (number.isEmpty()) {
			C_Toast.show(this, getString(R.string.hi_blackbumber_isempty_string), false, Toast.LENGTH_SHORT);
		} else {
			//检测是否已经在黑名单中
			boolean exist = dao.find(number);
			if (exist) {
				C_Toast.show(this, getString(R.string.hi_blackbumber_isexisted_string), false, Toast.LENGTH_SHORT);
			
			} else {
				boolean result = dao.add(number);
				if (result) {
					HI_BlackNumber blacknumber = new HI_BlackNumber();
					blacknumber.setNumber(number);
					String name = HI_BlackNumberUtil.getNameFromPhone(this, number);
					blacknumber.setName(name);
					blacknumbers.add(blacknumber);
					
					adpater.notifyDataSetChanged();
					
					destoryPopWindow();
				}
			}
		}
	
	}
	
	/**
	 * Changes the OK button's text colour depending on whether the field holds text. Its label
	 * switches to the confirm string when the text length reaches 1 and back to the add string
	 * when it returns to 0.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String mstring = mAddSingleEdit.getEditableText().toString();
			if (mstring.length() > 0) {
				mAddSingleOk.setTextColor(0xff2cb3de);
			} else {
				mAddSingleOk.setTextColor(0xff798890);
			}

			// The label changes only when the length is exactly 1, so typing "5" switches it once
			// and "55" leaves it alone.
			if (s.length() == 1) {
				mAddSingleOk.setText(getResources().getString(R.string.hi_addsingle_sure_string));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				mAddSingleOk.setText(getResources().getString(R.string.hi_addsingle_string));
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.hi_addblacknumber_button:

			// Removing first means several taps within 200 ms open the popup only once.
			mHandler.removeCallbacks(runnable_addBlack);
			mHandler.postDelayed(runnable_addBlack, 200);
			break;

		default:
			break;
		}
	}
		
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	    Log.d("devtag", "onAnimationEnd");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	/**
	 * For each number, getNameAndNumFromPhone is called. When its result differs from the number,
	 * the first line is used as a name and the number is put in brackets, so "Ann\n123" for 123
	 * gives "Ann[123]". Each entry gets the already-exists suffix, and entries are joined by
	 * newlines in HashSet iteration order.
	 */
	private String getExistNums(HashSet<String> setExistNum){
		String sb = "";
		if (setExistNum != null && setExistNum.size() > 0) {

			for (String num : setExistNum) {
				String name = HI_BlackNumberUtil.getNameAndNumFromPhone(this, num);
				if(!name.equals(num)){
					num = name.split("\n")[0] +"["+num+"]";
				}
				// An empty entry becomes "[]" so it still shows as a line of its own.
				if (num.isEmpty()) {
					num = "["+num+"]";
				}
				if (sb.isEmpty()) {
					sb = num;
				} else {
					sb += "\n" + num;
				}
				sb += getResources().getString(R.string.hi_blackbumber_isexisted_string);
			}

		}

		return sb;
	}
	
	/**
	 * Built the same way as getExistNums, but each entry gets the add-failed suffix.
	 */
	private String getAddFailNums(HashSet<String> setAddFail){
		String sb = "";
		if (setAddFail != null && setAddFail.size() > 0) {
			for (String num : setAddFail) {
				String name = HI_BlackNumberUtil.getNameAndNumFromPhone(this, num);
				if(!name.equals(num)){
					num = name.split("\n")[0] +"["+num+"]";
				}
				if (num.isEmpty()) {
					num = "["+num+"]";
				}
				if (sb.isEmpty()) {
					sb = num;
				} else {
					sb += "\n" + num;
				}
				sb += getResources().getString(R.string.hi_blackbumber_addfail_string);
			}
		}
		
		return sb;
	}
	
	class AsyncToastTask extends AsyncTask<HashSet<String> ,Void , String >{

		@Override
		protected String doInBackground(HashSet<String>... params) {

			// The order of the arguments matters: execute is called with the existing set first
			// and the failed set second.
			HashSet<String> setExistNum = params[0];
			HashSet<String> setAddFail = params[1];
			HI_Utils.Logi("doInBackground setExistNum = "+setExistNum+"\t setAddFail = "+setAddFail);
			String result = "";
			String exist = getExistNums(setExistNum);
			String fail = getAddFailNums(setAddFail);
			// When both parts have text they are joined by a newline; otherwise one part is "" and
			// plain concatenation gives the other.
			if(!exist.isEmpty() && !fail.isEmpty()){
				result = getExistNums(setExistNum) + "\n" + getAddFailNums(setAddFail);
			}else{
				result = exist+fail;
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			Message msg = Message.obtain();
			msg.what = MSG_TOAST_WHAT;
			msg.obj = result;
			// mHandler is null once the screen is destroyed; the toast is then dropped.
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			
			HI_Utils.Logi("onPostExecute result = "+result);
			
			super.onPostExecute(result);
		}
		
		
		
	}
			
	
	 /**
	  * Holds the views of one row and is stored as the row's tag, so a recycled convertView skips
	  * the findViewById calls.
	  */
	 private static class ViewHolder {  
	     TextView hi_name;  
	     TextView hi_number;  
	     ImageButton hi_delete;  
	 }
  
	
	/**
	 * Carries both the delayed runnables (dim, popup opening) and the toast messages. onDestroy
	 * sets it to null, and the other code checks for that before using it.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == MSG_TOAST_WHAT) {
				C_Toast.show(HI_BlackNumberMain.this, (String)msg.obj, false, Toast.LENGTH_LONG);
			}
		}
	};
	
	/**
	 * Reads blacknumbers directly and uses the position as the item id.
	 */
	private class BlackNumberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return blacknumbers.size();
		}

		@Override
		public Object getItem(int position) {

			return blacknumbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			
			super.notifyDataSetChanged();
			
			if (getCount() > 0) {
				findViewById(R.id.hi_blacknumber_null_imageview)
						.setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.hi_blacknumber_null_imageview)
						.setVisibility(View.VISIBLE);
				
				setNullImg();
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The delete listener is set again on each bind, so a recycled row acts on the
			// position it now shows.
			final int pos = position;
			final ViewHolder holder;   
			  
				 if (convertView == null) {   
				     holder = new ViewHolder();   
				     convertView = View.inflate(getApplicationContext(), R.layout.hi_blacknumber_list_item, null);   
				     holder.hi_name = (TextView) convertView.findViewById(R.id.hi_blacknumber_name);   
				     holder.hi_number = (TextView) convertView.findViewById(R.id.hi_blacknumber_num);   
				     holder.hi_delete = (ImageButton) convertView.findViewById(R.id.hi_delete_button);  
				     convertView.setTag(holder);   
				 } else {   
				      holder = (ViewHolder) convertView.getTag();   
				 }   	

			final HI_BlackNumber blacknumber = blacknumbers.get(position);
			String name = blacknumber.getName();
			if (!TextUtils.isEmpty(name)) {
				holder.hi_name.setVisibility(View.VISIBLE);
				holder.hi_name.setText(name);
			} else {
				holder.hi_name.setVisibility(View.GONE);
			}
			final String num = blacknumber.getNumber();
			if (!TextUtils.isEmpty(num)) {
				holder.hi_number.setVisibility(View.VISIBLE);
				holder.hi_number.setText(num);
			} else {
				holder.hi_number.setVisibility(View.GONE);
			}

			holder.hi_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Deletes by number from the database, removes that entry object from the
					// list, then refreshes, which may reveal the empty-state image.
					if (adpater != null && adpater.getCount() > 0) {
						final HI_BlackNumber blackNumber = (HI_BlackNumber)adpater.getItem(pos);
						String number = blackNumber.getNumber();
						dao.delete(number);
						blacknumbers.remove(blackNumber);
						adpater.notifyDataSetChanged();
					}
				}
			});			
				
			// Shows the name in red while the delete button is pressed and black on release or
			// cancel. Returning false lets the click still reach the delete listener.
			holder.hi_delete.setOnTouchListener(new View.OnTouchListener() {
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						holder.hi_name.setTextColor(Color.RED);
					}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
						holder.hi_name.setTextColor(Color.BLACK);
					}
					
					return false;
				}
			});

			return convertView;
		}
	}

	@Override
	public void onLeftClick() {
		// The left title-bar button closes the screen.
		this.finish();
		
	}

	@Override
	public void onCenterClick() {
		
	}

	@Override
	public void onRightClick() {
		
	}


}
