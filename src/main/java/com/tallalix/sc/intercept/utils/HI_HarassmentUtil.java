/*
 * Records blocked calls and builds sorted contact lists for a call-interception feature.
 * addHarassmentRecord stores the caller's number in a shared field and, unless another call was
 * accepted within the last 4000 ms, posts a message. The handler then may show a notification,
 * saves the number with the current time through the black-number DAO and broadcasts a refresh
 * action. getPhoneContacts and getSimContacts append entries to a caller-supplied list, each
 * tagged with a sort letter taken from the first pinyin letter of its name, and sortLetters orders
 * that list. All callers share one holder-class instance, so incoming_number, mCtx and
 * lastClickTime are shared state.
 */
package com.tallalix.sc.intercept.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDataFile;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberUtil;
import com.tallalix.sc.common.db.harassment.HI_HarassmentNumber;
import com.tallalix.sc.common.logs.HI_Log;
import com.tallalix.sc.intercept.adpater.HI_ContactModel;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HI_HarassmentUtil implements Serializable{
	
	private static final long serialVersionUID = 8367764949137117788L;
	/**
	 * Cached DAO, created on the first getList call and reused after that; handleMessage builds
	 * its own local DAO instead.
	 */
	private HI_BlackNumberDao dao = null;
	
	private String TAG = HI_HarassmentUtil.class.getSimpleName();
	//讯息提醒
	public static final int MSG_ADD_HARASS = 101 ;
	
	/**
	 * Built without a looper, so it binds to the looper of the thread that first creates the
	 * singleton, and handleMessage runs there. The handler reads incoming_number when the message
	 * is handled, not when it is sent, so a number stored in the meantime replaces the earlier
	 * one.
	 */
	Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;

			if(MSG_ADD_HARASS == what){
                // The notification is gated by the stored switch and is sent before the database
                // insert.
                if(HI_BlackNumberDataFile.getNotificationSwitch(mCtx)){
                    HI_Utils_Notification.sendNotification(mCtx);
                }
				
				//插入数据库内容
				if(!TextUtils.isEmpty(incoming_number)){
					// This local DAO shadows the cached field.
					HI_BlackNumberDao dao = new HI_BlackNumberDao(mCtx);
					dao.addharassment(incoming_number, System.currentTimeMillis());

					//监听黑名单拦截的广播
					Intent intentRefresh = new Intent("com.zhuoyi.security.REJECT_CALL_ACTION");
					// Sent after the insert so that receivers of this action can reload the stored
					// records.
					mCtx.sendBroadcast(intentRefresh);

					HI_Utils.Loge(TAG+"  handleMessage->  incoming_number = "+incoming_number);
				}
            }
        };
	};
	
	public void sendMsg(){
		// The message carries no number; the handler reads the shared incoming_number field
		// instead.
		Message msg = Message.obtain();
		msg.what = MSG_ADD_HARASS;
		mHandler.sendMessage(msg);
	}
	
    private String incoming_number;
    private Context mCtx ;
    /**
     * mCtx is kept from the first call only, and contexts passed on later calls are ignored. The
     * number is stored before the throttle check, so a call that is suppressed still overwrites
     * incoming_number.
     */
    public void addHarassmentRecord(Context context,String number) {

		if (mCtx == null) {
			mCtx = context;
		}

    	HI_Utils.Loge(TAG+"  addHarassmentRecord->  number = "+number+"\t time = "+System.currentTimeMillis());
		
		incoming_number = number;
		boolean isFastMulti = isFastMultipleCall();
		if(!isFastMulti){
			sendMsg();
		}
    }
 
    //避免拨出太快,事件太快
	private long lastClickTime = -1;
	/**
	 * Returns true when 0 < elapsed ≤ 4000 ms since the last accepted call. A suppressed call does
	 * not move lastClickTime, so the window counts from the last accepted call. Example: calls
	 * accepted at t=0 are followed by calls at 3000 (suppressed, gap 3000) and 5000 (accepted, gap
	 * 5000). The first call, measured against -1, is accepted, and so is a non-positive gap.
	 */
	public boolean isFastMultipleCall() {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    if ( timeD > 0 && timeD <= 4000 ) {
	    	HI_Utils.Logd("isFastMultipleClick() result = true 4000ms");
	        return true;
	    }else {      
	    	lastClickTime = time;
	    	HI_Utils.Logd("isFastMultipleClick() result = false 4000ms");
	        return false;
	    }   
	}

	public static HI_HarassmentUtil getInstance(){
		return HI_HarassmentUtilHolder.INSTANCE ;
	}

	private HI_HarassmentUtil(){

	}

	/**
	 * 根据电话获取联系人,没有联系人,返回号码
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public static String getContactNameByPhoneNumber(Context context, String phone) {
		return HI_BlackNumberUtil.getNameAndNumFromPhone(context, phone);
	}

	/**
	 * 根据电话获取联系人名称
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public static String getContactNameByPhoneNumber2(Context context, String phone) {
		// The raw number is appended to the phone filter URI. Only the first matching row's
		// display name is used, and the method returns null when nothing matches or the query
		// yields no cursor.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phone);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
		String name = null;
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			}
		}
		if(cursor!=null){
			try {
				cursor.close();
			} catch (Exception e) {
				HI_Utils.Loge(" error "+e.toString());
			}
		}
		return name;
	}

	/**
	 * Loads every stored record and puts a contact name on each entry that has one. A null or
	 * empty list is returned unchanged.
	 */
	public List<HI_HarassmentNumber> getList(Context ctx) {

		if(dao==null){
			dao = new HI_BlackNumberDao(ctx);
		}
		List<HI_HarassmentNumber> list = dao.getAllHarassment();
		HI_Utils.Logi("----HI_HarassmentUtil-----HI_HarassmentAsynctask----doInBackground---list=="+list);
		if(list != null && list.size()>0){
			HI_Utils.Logi("----HI_HarassmentUtil-----HI_HarassmentAsynctask----doInBackground---list.size()=="+list.size());
			for (int i = 0; i < list.size(); i++) {
				String number = list.get(i).getNumber();
				list.get(i).setNumber(number);
				
				String display_name = HI_BlackNumberUtil.getNameFromPhone(ctx,number);
				
				// When no contact name is found, the entry's existing display_name is left
				// unchanged.
				if(display_name != null ){
					list.get(i).setDisplay_name(display_name);
				}
			}

			HI_Utils.Logi("----HI_HarassmentUtil-----HI_HarassmentAsynctask----doInBackground--while---list=="+list);
		}
		return list ;
	}

	/**
	 * Column order must match the two index constants below, which both contact readers use.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };
	// 联系人显示名字
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;

	//获取手机联系人
	public void getPhoneContacts(Context context,List<HI_ContactModel> contactList) {

		// Appends to contactList without clearing it. Rows with an empty number are skipped. Any
		// exception is logged, and rows added before the failure stay in the list.
		ContentResolver cr = context.getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = null;
		try {
			cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);
			if(cursor != null){
				while (cursor.moveToNext()) {
					HI_ContactModel model = new HI_ContactModel();

					// 取得联系人名字
					String display_name = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
					// An empty name or empty pinyin leaves the name and letter unset, so the
					// number branch below falls back to "#".
					if (!TextUtils.isEmpty(display_name)) {
						String pinyin = hi_CharacterParser.getSelling(display_name);
						if (!TextUtils.isEmpty(pinyin)) {
							// Example: pinyin "zhang" gives "Z", while pinyin starting with a
							// digit or symbol, such as "1abc", fails the [A-Z] test and keeps "#".
							String sortString = pinyin.substring(0, 1).toUpperCase();
							String sortLetter = "#";
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								sortLetter = sortString.toUpperCase();
							}
							model.setDisplay_name(display_name);
							model.setSortLetters(sortLetter);
						}
					}

					// 取得电话号码
					String num = cursor.getString(PHONES_NUMBER_INDEX);
					if (!TextUtils.isEmpty(num)) {
						if(TextUtils.isEmpty(model.getSortLetters())){
							model.setSortLetters("#");
						}
						model.setPhoneNum(num);
						contactList.add(model);
						HI_Log.logI(TAG+"\t" +
								" model = "+model+", display_name = "+display_name+",num = "+num);
					}else{
						HI_Log.logE(TAG+" "+display_name+": number is null");
					}
				}
				HI_Log.logI(TAG+"\t mContactList = "+contactList);
			}
			 
		} catch (Exception e) {
			HI_Log.logE("HI_HarassmentUtil->getPhoneContacts err:"+e.toString());
		}finally{
			// Closing happens in finally so that the cursor is released on the exception path too.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		
	}
	
	//获取SIM卡联系人
	public void getSimContacts(Context context,List<HI_ContactModel> contactList){
		ContentResolver cr = context.getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = null ;
		try {
			Uri uri = Uri.parse("content://icc/adn");
			cursor = cr.query(uri, PHONES_PROJECTION, null, null, null);
			if(cursor != null){
				while (cursor.moveToNext()) {
					
					HI_ContactModel model = new HI_ContactModel();

					// 取得联系人名字
					String display_name = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
					if(!TextUtils.isEmpty(display_name)){
						String pinyin = hi_CharacterParser.getSelling(display_name);
						if (!TextUtils.isEmpty(pinyin)) {
							String sortString = pinyin.substring(0, 1).toUpperCase();
							String sortLetter = "#";
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								sortLetter = sortString.toUpperCase();
							}
							model.setDisplay_name(display_name);
							model.setSortLetters(sortLetter);
						}
					}
					
					// 取得电话号码
					String num = cursor.getString(PHONES_NUMBER_INDEX);
					if(!TextUtils.isEmpty(num)){
						if(TextUtils.isEmpty(model.getSortLetters())){
							model.setSortLetters("#");
						}
						model.setPhoneNum(num);
					}
					contactList.add(model);
					HI_Log.logI(TAG+"\t model = "+model);
				}
				HI_Log.logI(TAG+"\t mContactList = "+contactList);
			}
		} catch (Exception e) {
			HI_Log.logE(TAG+"\t getSimContacts->err:"+e.toString());
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		
		
	}
	
	/**
	 * Used by both contact readers to turn names into pinyin for the sort letter.
	 */
	private HI_CharacterParser hi_CharacterParser = HI_CharacterParser.getInstance();

	/**
	 * 根据首字母排序
	 * @param list
	 */
	public void sortLetters(Context context,List<HI_ContactModel> list){
		// 根据a-z进行排序源数据
		PinYinComparator pinyinComprartor = new PinYinComparator();

		// Collections.sort is stable, so contacts with the same letter keep the order in which
		// they were read.
		Collections.sort(list, pinyinComprartor);
	}
	
	/**
	 * "@" sorts before every other letter and "#" after every other letter; the remaining letters
	 * compare alphabetically, and equal letters compare equal.
	 */
	class PinYinComparator implements Comparator<HI_ContactModel> {

		@Override
		public int compare(HI_ContactModel lhs, HI_ContactModel rhs) {
			// Example: "A" vs "#" gives -1, "#" vs "B" gives 1, and "B" vs "A" falls through to
			// compareTo, which gives a positive value.
			if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
				return 0;
			} else if (lhs.getSortLetters().equals("@")|| rhs.getSortLetters().equals("#")) {
	            return -1;
	        } else if (lhs.getSortLetters().equals("#")|| rhs.getSortLetters().equals("@")) {  
	            return 1;
	        } else {//根据字母排序
	        	return lhs.getSortLetters().compareTo(rhs.getSortLetters());
	        }
		}

	}
	
	/**
	 * The instance is created when this holder class is first loaded, which happens inside
	 * getInstance.
	 */
	private static class HI_HarassmentUtilHolder{
		private static HI_HarassmentUtil INSTANCE  = new HI_HarassmentUtil();
	}
	
}
