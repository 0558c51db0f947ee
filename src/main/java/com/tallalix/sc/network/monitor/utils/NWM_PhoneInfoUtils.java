/*
 * Reads SIM details and the mobile-data SIM, switches mobile data on or off, and sends SMS,
 * choosing a per-platform path through reflection on telephony classes that the public SDK does
 * not expose. judeSoftWarePlatfrom classifies the device from the ro.hardware property and caches
 * the result in the static mPhoneType, which getSimImsi and getSimOperatorNames also write.
 * openMobileNetwork and sendMessageById read mPhoneType directly, so one of those calls must run
 * first or they take their fallback path. Several lookups come in pairs: an AndroidL method tries
 * int-based signatures and, when reflection throws, an AndroidL21 twin retries with long-based
 * signatures or the siminfo content table. Reflection failures are caught and printed, and the
 * result becomes -1, the input id or an empty string.
 */
package com.tallalix.sc.network.monitor.utils;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tallalix.sc.network.monitor.R;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NWM_PhoneInfoUtils {

	public static final String SYMBOL_COLON = ":";
	private final static String TAG = "NWM_PhoneInfoUtils";
	private final static String NETWORK_PERMISSIONS = "NETWORK_PERMISSIONS";
	public static final String TABLE_NAME = "siminfo";
	public static final String AUTHORITY = "telephony";
	/**
	 * The telephony provider's siminfo table, which getSubIdbySlotAndroidL21 queries with a sim_id
	 * selection.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://telephony/siminfo");
	/**
	 * -1 means the platform has not been detected yet. Otherwise it holds one of the
	 * NWM_GlobalConfig.PHONE_TYPE values. Every assignment in this class sets one of those values,
	 * so once set it never goes back to -1.
	 */
	private static int mPhoneType = -1;
	private static boolean isInit = false;
	static String[] MTK_PROPERTY_ICCID_SIM = {"ril.iccid.sim1","ril.iccid.sim2"};

	/**
	 * Returns null when the class is absent. Callers call getDeclaredMethod on the result inside
	 * their try, so a missing class becomes a NullPointerException that their catch blocks handle
	 * like any other reflection failure.
	 */
	private static Class getClass(String className){
		Class c = null;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		return c;
	}

	/**
	 * 根据subid(子卡id)获取卡槽id
	 * @param context 上下文
	 * @param subid 子卡id
	 */
	private static int getSoltIdIdbySubIdAndroidL(Context context, int subid) {
		// Stays -1 below API 21 and when getSlotId returns null.
		int slotid = -1;
		if (Build.VERSION.SDK_INT >= 21) {
			Class c = getClass("android.telephony.SubscriptionManager");
			try {
				// Looks up getSlotId(int) on a SubscriptionManager built with its Context
				// constructor. If either is missing, the exception routes to the long-based twin,
				// so for example subid 3 is retried as getSlotId(3L).
				Method getSlotIdMethod = c.getDeclaredMethod("getSlotId", int.class);
				Object obj = c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
				Object o=getSlotIdMethod.invoke(obj, subid);
				if(o!=null){

					// The result is parsed from its string form, so any boxed number that
					// getSlotId returns is accepted.
					slotid=Integer.valueOf(o.toString());
				}
			} catch (Exception e) {
				slotid=getSoltIdIdbySubIdAndroidL21(context,subid);
				e.printStackTrace();
			}
		}

		NWM_LogUtil.Logd(TAG, "getSoltIdIdbySubIdAndroidL slotid:" + slotid+",subid:"+subid);

		return slotid;
	}

	/**
	 * The retry path uses the no-argument constructor and getSlotId(long), widening the int subid.
	 * On any failure it logs and returns -1.
	 */
	private static int getSoltIdIdbySubIdAndroidL21(Context context, int subid) {
		int slotid=-1;
		Class c=getClass("android.telephony.SubscriptionManager");
		try {
			Method getSlotIdMethod=c.getDeclaredMethod("getSlotId", long.class);
			Object obj=c.getDeclaredConstructor().newInstance(new Object[]{});
			Object o=getSlotIdMethod.invoke(obj, (long)subid);
			if(o!=null){
				slotid=Integer.valueOf(o.toString());
			}
		} catch (Exception e) {
			Log.d("mobile_test", "error....");
			e.printStackTrace();
		}

		return slotid;
	}

	/**
	 * 根据slot(槽位)获取id(子卡id)
	 * @param context
	 * @param slotid 槽位id
	 */
	private static int getSubIdbySlotAndroidL(Context context, int slotid) {
		// Defaults to the slot itself, so below API 21, or when getSubId returns null, the slot
		// number comes back as the sub id.
		int subid = slotid;
		if (Build.VERSION.SDK_INT >= 21) {
			Class c = getClass("android.telephony.SubscriptionManager");
			try {
				Object obj = c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
				Method getSubIdMethod = c.getDeclaredMethod("getSubId", int.class);
				// getSubId returns an array. A single entry is used directly, and with several the
				// loop leaves the last one, so {5, 7} gives 7. An empty array leaves subid equal
				// to slotid.
				int[] subIds = (int[]) getSubIdMethod.invoke(obj, slotid);
				if(subIds!=null){

					if (subIds.length == 1) {
						subid=Integer.valueOf(subIds[0]);
					}else{

						for (int i = 0; i < subIds.length; i++) {
							subid=Integer.valueOf(subIds[i]);
						}
					}

					NWM_LogUtil.Logd(TAG, "getIdBySlot length"+subIds.length);

				}
			} catch (Exception e) {

				// On a reflection failure the siminfo table is queried instead, which yields -1
				// when no row matches.
				subid=getSubIdbySlotAndroidL21(context,slotid);
				e.printStackTrace();
			}
		}

		NWM_LogUtil.Logd(TAG, "getSubIdbySlot slotid:" + slotid+",subid:"+subid);
		return subid;
	}

	// 从siminfo表查询卡槽对应的子卡id
	private static int getSubIdbySlotAndroidL21(Context context, int slotid) {

		// Stays -1 when the query returns no cursor or no rows.
		int subid=-1;

		ContentResolver cr = context.getContentResolver();
		// Selects _id from rows whose sim_id equals the slot. When several rows match, the loop
		// below keeps the _id of the last one.
		Cursor cursor = cr.query(CONTENT_URI,
				new String[] { "_id" }, "sim_id=?",
				new String[] { String.valueOf(slotid) }, null);
		if(cursor != null)
		{
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs and the cursor is still closed.
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				subid = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return subid;
	}

	/**
	 * 根据slotid获取sim卡对应的imsi
	 * @param context
	 * @param slotid 槽位id
	 */
	private static String getSimIndicationAndroidL(Context context, int slotid) {
		// Stays empty when the resolved sub id is negative.
		String indication = "";
		Class c=getClass("android.telephony.TelephonyManager");
		try {
			// Resolves the slot's sub id and passes it to TelephonyManager.getSubscriberId(int).
			// If that int overload is missing, control goes to the long-based twin, which resolves
			// the sub id a second time.
			Method getSubscriberIdMethod=c.getDeclaredMethod("getSubscriberId", int.class);
			Object obj=c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
			int subid = getSubIdbySlotAndroidL(context, slotid);           //获取子卡id
			if(subid>=0){
				indication = (String) getSubscriberIdMethod.invoke(obj, subid);
			}

			NWM_LogUtil.Logd(TAG, "getSimIndicationAndroidL slotid:" + slotid+",subid:"+subid+",indication:"+indication);

		} catch (Exception e) {
			indication=getSimIndicationAndroidL21(context,slotid);
			e.printStackTrace();
		}

		return indication;
	}

	/**
	 * Same steps as the int version, but calls getSubscriberId(long). Any failure returns an empty
	 * string.
	 */
	private static String getSimIndicationAndroidL21(Context context, int slotid) {
		String indication="";
		Class c=getClass("android.telephony.TelephonyManager");
		try {
			Method getSubscriberIdMethod=c.getDeclaredMethod("getSubscriberId", long.class);
			Object obj=c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});

			int subid=getSubIdbySlotAndroidL(context, slotid);
			Log.d("sim_test_NWM_PhoneInfoUtils", "00000>>>subid="+subid);
			if(subid>=0){

				indication = (String) getSubscriberIdMethod.invoke(obj,(long)subid);
			}
		}catch(NoSuchMethodException e1)
		{
			Log.d("sim_test_NWM_PhoneInfoUtils", "getSimIndicationAndroidL21>>>"+"NoSuchMethodException"
			);
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return indication;
	}


	private static boolean getSimState(Context context, int slotid){

		// Calls TelephonyManager.getSimState(int) with the slot and treats any state above
		// SIM_STATE_ABSENT as present. SIM_STATE_UNKNOWN, SIM_STATE_ABSENT and the -1 left by a
		// failure all give false.
		int simstate=-1;
		Class c=getClass("android.telephony.TelephonyManager");

		try {
			Method getSimStateMethod= c.getDeclaredMethod("getSimState", int.class);
			Object obj=c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
			simstate=Integer.valueOf(getSimStateMethod.invoke(obj, slotid).toString());
			NWM_LogUtil.Logd(TAG, "getSimState slotid:" + slotid+",simstate:"+simstate);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return simstate>TelephonyManager.SIM_STATE_ABSENT?true:false;
	}


	/*
	 * MTK平台Android L之前，通过SimInfoManager由simId查出对应的卡槽号
	 */
	private static int getSlotById(Context context, int simId){

		// Passes the id through unchanged unless the platform is PHONE_TYPE_MTK below API 21, so
		// elsewhere the sim id is returned as the slot.
		int slotid = simId;
		if(judeSoftWarePlatfrom()==NWM_GlobalConfig.PHONE_TYPE_MTK &&Build.VERSION.SDK_INT < 21){

			Class c=getClass("com.mediatek.telephony.SimInfoManager");
			try {

				// The static getSimInfoById(Context, long) is invoked with a null receiver. The
				// returned record's mSimSlotId field is read by reflection, and an empty value
				// keeps simId.
				Method getSimInfoByIdMethod=c.getDeclaredMethod("getSimInfoById", Context.class,long.class);
				Object object=getSimInfoByIdMethod.invoke(null, context,(long)simId);

				Field slotIdField=object.getClass().getDeclaredField("mSimSlotId");
				if(slotIdField!=null){

					String strid=slotIdField.get(object).toString();
					if(!TextUtils.isEmpty(strid)) {

						slotid=Integer.valueOf(strid);
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		NWM_LogUtil.Logd(TAG, "getIdBySlot simId" + simId+",slotid:"+slotid);

		return slotid;
	}


	public static String getSimImsi(Context context, int simid){
		// Each platform branch first records the detected type in mPhoneType. From API 21 every
		// branch that reaches a lookup uses getSimIndicationAndroidL, and below 21 each one uses
		// its own vendor API.
		String imsi = "";

		// judeSoftWarePlatfrom is called once per else-if, but after the first call it only
		// returns the cached mPhoneType.
		if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_SC) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_SC;

			if (Build.VERSION.SDK_INT >= 21) {

				imsi = getSimIndicationAndroidL(context, simid);
			}else{
				try {
					// Below API 21 this platform exposes a service per slot named "phone" plus the
					// slot index, so simid 1 looks up "phone1".
					TelephonyManager t = (TelephonyManager) context
							.getSystemService("phone" + simid);

					imsi = t.getSubscriberId();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_QCOM) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_QCOM;

			if (Build.VERSION.SDK_INT >= 21) {

				imsi = getSimIndicationAndroidL(context, simid);
			}else{

				// Pre-21 path: builds MSimTelephonyManager with its Context constructor and calls
				// getSubscriberId(int) with simid as given, without converting it to a sub id.
				Class c=getClass("android.telephony.MSimTelephonyManager");
				try {
					Method getSubscriberIdMethod = c.getDeclaredMethod("getSubscriberId", int.class);
					Object obj = c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
					imsi = (String) getSubscriberIdMethod.invoke(obj, simid);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		} else if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_MTK) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_MTK;

			if (Build.VERSION.SDK_INT >= 21) {

				imsi = getSimIndicationAndroidL(context, simid);
			}else{

				// The static getSIMInfoBySlot returns a record for the slot. Its mICCId field
				// becomes the returned string, so on this path the result is that field rather
				// than a subscriber id.
				Class c=getClass("android.provider.Telephony$SIMInfo");
				try {

					Method getSimInfoBySlotMethod=c.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class);
					Object object=getSimInfoBySlotMethod.invoke(null, context,simid) ;
					if(object!=null){

						Field iccIdField=object.getClass().getDeclaredField("mICCId");
						imsi= iccIdField.get(object).toString();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} else {
			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_OTHER;
			// Single-SIM devices use the default TelephonyManager's subscriber id, falling back to
			// the SIM serial number when it is empty. If both are empty the result stays an empty
			// string, and simid is not used.
			if (NWM_Utils.isSingleSIMProject(context)) {

				TelephonyManager telephonyManager =
						(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				telephonyManager.getSimState();
				String imsisim =telephonyManager.getSubscriberId();
				String serialnumber = telephonyManager.getSimSerialNumber();
				if (TextUtils.isEmpty(imsisim)) {

					if(!TextUtils.isEmpty(serialnumber))
						imsi = serialnumber;

				}else{
					imsi = imsisim;
				}

			} else {

				if (Build.VERSION.SDK_INT >= 21) {

					// Multi-SIM devices on API 21 and above ask for the subscriber id only when
					// getSimState reports the slot as more than absent.
					if(getSimState(context, simid)){
						imsi=getSimIndicationAndroidL(context, simid);
					}
				} else {
					// Below API 21 on a multi-SIM device of this type, the default
					// TelephonyManager answers whatever simid is, with the same serial-number
					// fallback as the single-SIM case.
					TelephonyManager telephonyManager =
							(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManager.getSimState();
					String imsisim =telephonyManager.getSubscriberId();
					String serialnumber = telephonyManager.getSimSerialNumber();
					if (TextUtils.isEmpty(imsisim)) {

						if(!TextUtils.isEmpty(serialnumber))
							imsi = serialnumber;
					}else{
						imsi = imsisim;
					}
				}
			}
		}

		NWM_LogUtil.Logd(TAG, "getSimImsi simid:" + simid+",imsi:"+imsi);

		return imsi;
	}


	/**
	 * Reads getSimOperatorNameForSubscription(int) for the slot's sub id. Only when reflection
	 * throws does it turn to the gsm.sim.operator.alpha property.
	 */
	private static String getSimOperatorNamesAndroidL(Context context, int slotid) {
		String operatorname=""; 
		Class c=getClass("android.telephony.TelephonyManager");
		boolean isException=false;
		try {
			Method simOperatorNameMethod=c.getDeclaredMethod("getSimOperatorNameForSubscription", int.class);
			Object obj=c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
			int subid=getSubIdbySlotAndroidL(context, slotid);
			if(subid>=0){

				operatorname=(String)simOperatorNameMethod.invoke(obj, subid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isException=true;
		}

		if(isException){
			// The property holds one comma-separated name per slot: for "A,B", SIM1_INDEX takes
			// "A" and SIM2_INDEX takes "B". Any other slot, or a missing or empty entry, leaves
			// the result empty. A call that succeeded but returned an empty name does not reach
			// this fallback.
			String[] operatorarray=NWM_Utils.getReflectInfo("gsm.sim.operator.alpha").split(",");
			if(slotid==NWM_GlobalConfig.SIM1_INDEX){

				if(operatorarray!=null&&operatorarray.length>=1&&!TextUtils.isEmpty(operatorarray[0])) {

					operatorname=operatorarray[0];
				}
			}else if(slotid==NWM_GlobalConfig.SIM2_INDEX){

				if(operatorarray!=null&&operatorarray.length>=2&&!TextUtils.isEmpty(operatorarray[1])) {

					operatorname=operatorarray[1];
				}
			}
		}

		return operatorname;
	}

	private static String getSimOperatorNames(Context context, int simid) {

		// Mirrors getSimImsi's platform dispatch and also sets mPhoneType. Below API 21, SC reads
		// getNetworkOperatorName from the "phone" plus simid service, the QCOM branch calls
		// getSimOperatorName(int) on MSimTelephonyManager, and MTK reads the SIMInfo record's
		// mDisplayName.
		String operatorname = "";

		if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_SC) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_SC;

			if (Build.VERSION.SDK_INT >= 21) {

				operatorname=getSimOperatorNamesAndroidL(context, simid);

			}else{

				try {
					TelephonyManager t = (TelephonyManager) context
							.getSystemService("phone" + simid);

					operatorname = t.getNetworkOperatorName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_QCOM) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_QCOM;

			if (Build.VERSION.SDK_INT >= 21) {

				operatorname=getSimOperatorNamesAndroidL(context, simid);
			}else{

				Class c=getClass("android.telephony.MSimTelephonyManager");
				try {
					Method getSimOperatorNameMethod=c.getDeclaredMethod("getSimOperatorName", int.class);
					Object obj=c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
					operatorname = (String) getSimOperatorNameMethod.invoke(obj, simid);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		} else if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_MTK) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_MTK;

			if (Build.VERSION.SDK_INT >= 21) {

				operatorname=getSimOperatorNamesAndroidL(context, simid);
			}else{

				Class c=getClass("android.provider.Telephony$SIMInfo");
				try {

					Method getSimInfoBySlotMethod=c.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class);
					Object object=getSimInfoBySlotMethod.invoke(null, context,simid) ;
					if(object!=null){

						Field displayNameField=object.getClass().getDeclaredField("mDisplayName");
						operatorname = displayNameField.get(object).toString();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} else {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_OTHER;

			if (NWM_Utils.isSingleSIMProject(context)) {

				TelephonyManager telephonyManager =
						(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Single-SIM devices of any other platform read the default TelephonyManager, so
				// simid is not used.
				operatorname = telephonyManager.getSimOperatorName();
			} else {

				if (Build.VERSION.SDK_INT >= 21) {

					operatorname = getSimOperatorNamesAndroidL(context, simid);
				}else{

					// On this pre-21 path the default TelephonyManager's getSimOperatorName is
					// what runs, whatever simid is.
					TelephonyManager telephonyManager =
							(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (Build.VERSION.SDK_INT >= 21) {

						operatorname = getSimOperatorNamesAndroidL(context, simid);
					}else{

						operatorname = telephonyManager.getSimOperatorName();
					}
				}
			}
		}

		NWM_LogUtil.Logd(TAG, "getSimOperatorNames simid:" + simid+",operatorname:"+operatorname);

		return operatorname;
	}


	/**
	 * Reads a system property through SystemProperties.get(key, def). The system returns def when
	 * the key is unset, and this method returns null only if the reflective call fails.
	 */
	private static String judge_platform(String key, String def){
		//读property
		Class c=getClass("android.os.SystemProperties");
		String ret = null;

		try {

			Method getMethod=c.getDeclaredMethod("get", String.class,String.class);
			Object object=getMethod.invoke(null, key,def);

			if(object!=null){

				ret=object.toString();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Classifies ro.hardware by substring, in order: "sc", then "qcom", then "mt" or "MT". For
	 * example "qcom" gives PHONE_TYPE_QCOM and "abcmt" gives PHONE_TYPE_MTK. A value containing
	 * both "sc" and "mt" counts as SC, and the default "0" matches none and gives
	 * PHONE_TYPE_OTHER.
	 */
	public static int judeSoftWarePlatfrom() {

		if (mPhoneType != -1) {

			return mPhoneType;
		}

		// The property is read afresh for each test, up to four times on the first call. Later
		// calls return at the cache check above.
		if (judge_platform("ro.hardware", "0").contains("sc")) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_SC;
		} else if (judge_platform("ro.hardware", "0").contains("qcom")) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_QCOM;
		} else if (judge_platform("ro.hardware", "0").contains("mt") || judge_platform("ro.hardware", "0").contains("MT")) {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_MTK;
		} else {

			mPhoneType = NWM_GlobalConfig.PHONE_TYPE_OTHER;
		}

		return mPhoneType;
	}

	/**
	 * When the platform lookup returns empty, takes the first five characters of the SIM1 or SIM2
	 * serial from NWM_Utils and maps known prefixes to string resources. Any other prefix, slot
	 * index or empty serial leaves the name empty.
	 */
	public static String getSimOperatorNameBySimId(Context context, int simid){

		String name = getSimOperatorNames(context, simid);
		if(TextUtils.isEmpty(name)){

			String code = "";
			if (simid == NWM_GlobalConfig.SIM1_INDEX) {

				String identity=NWM_Utils.getSim1SerialNumber(context);
				if(!TextUtils.isEmpty(identity)){

					// substring(0,5) needs an identity at least five characters long.
					code=identity.substring(0,5);
				}
			}else if (simid == NWM_GlobalConfig.SIM2_INDEX){

				String identity=NWM_Utils.getSim2SerialNumber(context);
				if(!TextUtils.isEmpty(identity)){

					code=identity.substring(0,5);
				}
			}


			if(!TextUtils.isEmpty(code)){

				// Trace: an identity starting "46002" gives code "46002", which matches this first
				// group and selects nwm_mobile_mobile_cm_text.
				if(code.startsWith("46000")||code.startsWith("46002")||code.startsWith("46007")){

					name = context.getResources().
							getString(R.string.nwm_mobile_mobile_cm_text);
				}else if (code.startsWith("46001") ||code.startsWith("46005")||code.startsWith("46006")) {

					name = context.getResources().
							getString(R.string.nwm_mobile_mobile_cu_text);
				}else if(code.startsWith("46003")||code.startsWith("46011")){

					name = context.getResources().
							getString(R.string.nwm_mobile_mobile_ct_text);
				}
			}

			NWM_LogUtil.Logd(TAG, "getSimOperatorNameBySimId operatorname:"+name);
		}

		return name;
	}

	/**
	 * 获取数据连接卡
	 * @param context
	 */
	private static int getDefaultDataConnectPhoneIdAndroidL(Context context) {
		int slotid;
		try {
			Class<?> c = Class.forName("android.telephony.SubscriptionManager");
			// The first attempt calls getDefaultDataSubId on a Context-built SubscriptionManager
			// and casts the result to Integer. A missing constructor or method, or a return that
			// fails the cast, sends control to the L21 variant.
			Method m=c.getDeclaredMethod("getDefaultDataSubId");
			Object obj = c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
			Integer id= (Integer) m.invoke(obj);
			int subid=id.intValue();
			slotid=getSoltIdIdbySubIdAndroidL(context, subid);
		} catch (Exception e) {
			e.printStackTrace();
			slotid=getDefaultDataConnectPhoneIdAndroidL21(context);
		}
		return slotid;
	}


	/**
	 * 获取数据通道卡槽号slot信息,可能返回-1
	 */

	private static int getDefaultDataConnectPhoneIdAndroidL21(Context context) {

		// The retry uses the no-argument constructor and a Long result narrowed to int, mapping
		// the sub id through the long-based slot lookup. It returns -1 when this also fails.
		int slotid=-1;
		try {
			Class<?> c = Class.forName("android.telephony.SubscriptionManager");
			Method m=c.getDeclaredMethod("getDefaultDataSubId");
			Object obj = c.getDeclaredConstructor().newInstance(new Object[]{});
			Long id= (Long) m.invoke(obj);
			int subid=id.intValue();
			slotid=getSoltIdIdbySubIdAndroidL21(context, subid);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return slotid;
	}


	public static int getSimIdMobileDataConnect(Context context) {
		// Stays -1 unless TYPE_MOBILE reports CONNECTED. Outside the multi-SIM SC branch,
		// getMobileDataEnabled must also return true, so a disconnected or disabled data link
		// always yields -1.
		int simId = -1;

		// Single-SIM devices, as reported by getPhoneMultSim, take the generic logic in the final
		// else regardless of platform.
		if (NWM_Utils.getPhoneMultSim(context)) {
			if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_SC) {

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
				if (mobile == NetworkInfo.State.CONNECTED) {

					if (Build.VERSION.SDK_INT >= 21) {
						simId = getDefaultDataConnectPhoneIdAndroidL(context);
					}else{
						// Pre-21 SC devices read the multi_sim_data_call system setting,
						// defaulting to 0.
						simId = Settings.System.getInt(context.getContentResolver(), "multi_sim_data_call", 0);
					}
				}
			} else if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_QCOM) {

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();

				if (mobile == NetworkInfo.State.CONNECTED) {
					boolean connected = false;
					try {
						// getMobileDataEnabled is not part of the public ConnectivityManager API.
						// If it cannot be invoked, connected stays false and the result stays -1.
						Method dataEnable = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
						connected = (Boolean) dataEnable.invoke(cm);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (connected) {
						if (NWM_Utils.isSingleSIMProject(context)) {

							simId = 0;
						} else {

							if (Build.VERSION.SDK_INT >= 21) {

								simId = getDefaultDataConnectPhoneIdAndroidL(context);
							}else if (Build.VERSION.SDK_INT >= 19) {

								Class c = getClass("android.telephony.MSimTelephonyManager");
								try {
									// On API 19 and 20 the id comes from
									// getPreferredDataSubscription, parsed from its string form. A
									// failure leaves -1.
									Method getPreferredDataMethod = c.getDeclaredMethod("getPreferredDataSubscription");
									Object obj = c.getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
									simId = Integer.valueOf(getPreferredDataMethod.invoke(obj).toString());
								}catch (Exception e) {

									e.printStackTrace();
								}
							} else {
								simId = Settings.System.getInt(context.getContentResolver(), "multi_sim_data_call", 0);
							}
						}
					}
				}
			} else if (judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_MTK) {

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
				if (mobile == NetworkInfo.State.CONNECTED) {

					boolean connected = false;
					try {
						Method dataEnable = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
						connected = (Boolean) dataEnable.invoke(cm);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (connected) {

						if (Build.VERSION.SDK_INT >= 21) {

							if (NWM_Utils.isSingleSIMProject(context)) {
								simId = 0;
							}else{

								simId = getDefaultDataConnectPhoneIdAndroidL(context);
								// When the subscription lookup yields -1, the ril.data.allow
								// property is parsed as the id. A non-numeric value leaves -1.
								if(simId == -1){
									String id = NWM_Utils.getReflectInfo("ril.data.allow");
									if(!TextUtils.isEmpty(id)){
										try {
											simId= Integer.valueOf(id);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

							}

						} else {

							//get the mobile data sim
							simId = (int) Settings.System.getLong(context.getContentResolver(),
									"gprs_connection_sim_setting", 0L);
						}
					}
				}
			} else {

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
				if (mobile == NetworkInfo.State.CONNECTED) {
					boolean connected = false;
					try {
						Method dataEnable = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
						connected = (Boolean) dataEnable.invoke(cm);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (connected) {
						if (NWM_Utils.isSingleSIMProject(context)) {

							simId = 0;
						} else {

							if (Build.VERSION.SDK_INT >= 21) {

								simId = getDefaultDataConnectPhoneIdAndroidL(context);
							}else{

								// Multi-SIM devices of other platforms below API 21 report slot 0.
								simId = 0;
							}
						}
					}
				}
			}
		} else {

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			if (mobile == NetworkInfo.State.CONNECTED) {

				boolean connected = false;
				try {
					Method dataEnable = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
					connected = (Boolean) dataEnable.invoke(cm);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (connected) {
					if (NWM_Utils.isSingleSIMProject(context)) {

						simId = 0;
					} else {

						if (Build.VERSION.SDK_INT >= 21) {

							simId = getDefaultDataConnectPhoneIdAndroidL(context);
						}else{

							simId = 0;
						}
					}
				}
			}
		}

		// 将simId转换为卡槽号
		if(simId >= 0){
			// Only non-negative ids are mapped, so -1 passes through unchanged. getSlotById alters
			// the value only on MTK below API 21.
			simId = getSlotById(context, simId);
		}

		NWM_LogUtil.Logd(TAG, "getSimIdMobileDataConnect simId:" + simId);	
		return simId;
	}

	/**
	 * Acts only while mobile data is CONNECTED. Below API 21 it calls setMobileDataEnabled(false)
	 * on ConnectivityManager, and from 21 it calls TelephonyManager.setDataEnabled(false).
	 * Exceptions are printed and swallowed, so the caller cannot tell whether data was turned off.
	 */
	public static void closeMobileNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		if (mobile == NetworkInfo.State.CONNECTED) {
			try {
				// From API 21 ConnectivityManager has no setMobileDataEnabled, so single SIM then
				// takes the TelephonyManager path below too.
				if (NWM_Utils.isSingleSIMProject(context) && Build.VERSION.SDK_INT < 21) {

					Method setMobileEnable = cm.getClass().getDeclaredMethod("setMobileDataEnabled",
							new Class[]{boolean.class});
					setMobileEnable.invoke(cm, new Object[]{false});

				} else {

					if (Build.VERSION.SDK_INT >= 21) {

						Class<?> cManagerClass = Class.forName("android.telephony.TelephonyManager");
						Object oManagerObject = cManagerClass.getDeclaredConstructor(Context.class).newInstance(context);
						Method setMobileDataEnabledMethod = cManagerClass.getDeclaredMethod("setDataEnabled", boolean.class);

						if (setMobileDataEnabledMethod != null) {

							setMobileDataEnabledMethod.invoke(oManagerObject, false);
						}
					} else {
						Method setMobileEnable = cm.getClass().getDeclaredMethod("setMobileDataEnabled",
								new Class[]{boolean.class});
						setMobileEnable.invoke(cm, new Object[]{false});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts only while mobile data is not CONNECTED. It reads mPhoneType without detecting the
	 * platform, so the generic branch runs unless an earlier call stored PHONE_TYPE_MTK. slotId is
	 * used only on MTK multi-SIM below API 21, through setMobileDataEnabledGemini(int); every
	 * other path enables data without naming a slot.
	 */
	public static void openMobileNetwork(Context context, int slotId) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

		if (mobile != NetworkInfo.State.CONNECTED) {

			if (mPhoneType == NWM_GlobalConfig.PHONE_TYPE_MTK) {

				if (NWM_Utils.isSingleSIMProject(context)) {

					try {
						if (Build.VERSION.SDK_INT >= 21) {

							Class<?> cManagerClass = Class.forName("android.telephony.TelephonyManager");
							Object oManagerObject = cManagerClass.getDeclaredConstructor(Context.class).newInstance(context);
							Method setMobileDataEnabledMethod = cManagerClass.getDeclaredMethod("setDataEnabled", boolean.class);

							if (setMobileDataEnabledMethod != null) {

								setMobileDataEnabledMethod.invoke(oManagerObject, true);
							}
						} else {

							Method setMobileEnable = cm.getClass().getDeclaredMethod("setMobileDataEnabled",
									new Class[]{boolean.class});
							setMobileEnable.invoke(cm, new Object[]{true});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (Build.VERSION.SDK_INT >= 21) {

							Class<?> cManagerClass = Class.forName("android.telephony.TelephonyManager");
							Object oManagerObject = cManagerClass.getDeclaredConstructor(Context.class).newInstance(context);
							Method setMobileDataEnabledMethod = cManagerClass.getDeclaredMethod("setDataEnabled", boolean.class);

							if (setMobileDataEnabledMethod != null) {

								setMobileDataEnabledMethod.invoke(oManagerObject, true);
							}
						} else {

							Method setMobileEnable = cm.getClass().getDeclaredMethod("setMobileDataEnabledGemini",
									new Class[]{int.class});
							setMobileEnable.invoke(cm, new Object[]{slotId});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {

				try {
					if (Build.VERSION.SDK_INT >= 21) {

						Class<?> cManagerClass = Class.forName("android.telephony.TelephonyManager");
						Object oManagerObject = cManagerClass.getDeclaredConstructor(Context.class).newInstance(context);
						Method setMobileDataEnabledMethod = cManagerClass.getDeclaredMethod("setDataEnabled", boolean.class);

						if (setMobileDataEnabledMethod != null) {

							setMobileDataEnabledMethod.invoke(oManagerObject, true);
						}
					} else {

						Method setMobileEnable = cm.getClass().getDeclaredMethod("setMobileDataEnabled",
								new Class[]{boolean.class});
						setMobileEnable.invoke(cm, new Object[]{true});
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Dispatches on the cached mPhoneType, so with PHONE_TYPE_OTHER or -1 nothing is sent. On MTK,
	 * API 18 and above goes to sendMessageMT6592 and older versions to sendMessageDefault. id is
	 * handed unchanged to whichever vendor call is chosen.
	 */
	public static void sendMessageById(String address, String text, int id) {

		if(mPhoneType == NWM_GlobalConfig.PHONE_TYPE_SC){

			sendMessageSC(address,text,id);
		}else if(mPhoneType == NWM_GlobalConfig.PHONE_TYPE_QCOM){

			sendMessageQcom(address,text,id);
		}else if(mPhoneType == NWM_GlobalConfig.PHONE_TYPE_MTK){

			if(Build.VERSION.SDK_INT >= 18){

				sendMessageMT6592(address,text,id);
			}else{

				sendMessageDefault(address,text,id);
			}
		}
	}

	/**
	 * Calls SmsManager.getDefault(int) by reflection with id, then sends with null sent and
	 * delivery PendingIntents, so no send or delivery result is reported back.
	 */
	public static void sendMessageSC(String address,String text,int id){
		try {

			Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
			Method smsManager = smsManagerClass.getMethod("getDefault", int.class);
			SmsManager smsManagerObject =
					(SmsManager) smsManager.invoke(smsManagerClass, id);
			smsManagerObject.sendTextMessage(address, null, text, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendMessageQcom(String address,String text,int id){

		// Parameter types for the six-argument sendTextMessage, with the SIM index as the trailing
		// int.
		Class[] cs = {String.class,String.class,String.class,PendingIntent.class,PendingIntent.class,int.class};
		try {
			Class<?> smsManagerClass = Class.forName("android.telephony.MSimSmsManager");
			Method smsManager = smsManagerClass.getMethod("getDefault");
			Method method =smsManagerClass.getMethod("sendTextMessage", cs);
			// getDefault is static, so invoking it with the class object as receiver works. The
			// returned manager then receives address, text and id, with both PendingIntents null.
			method.invoke(smsManager.invoke(smsManagerClass),address,null,text,null,null,id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as sendMessageQcom against a different class name, with id as the final argument.
	 */
	public static void sendMessageMT6592(String address,String text,int id){

		try {
			Class<?> smsManagerClass = Class.forName("com.mediatek.telephony.SmsManagerEx");
			Method smsManager = smsManagerClass.getMethod("getDefault");
			Method method =smsManagerClass.getMethod("sendTextMessage",new  Class[]{String.class,String.class,String.class,PendingIntent.class,PendingIntent.class,int.class});
			method.invoke(smsManager.invoke(smsManagerClass),address,null,text,null,null,id);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void sendMessageDefault(String address,String text,int id){

		// In this signature the int SIM index comes fourth, before the two PendingIntents, which
		// are both passed as null.
		Class[] sendTextMessageGeminiPamas = {String.class,String.class,String.class,int.class,PendingIntent.class,PendingIntent.class};
		try {
			Class<?> smsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
			Method method =smsManagerClass.getMethod("sendTextMessageGemini",sendTextMessageGeminiPamas);
			// sendTextMessageGemini is looked up and invoked with the class as receiver, which is
			// ignored for a static method.
			method.invoke(smsManagerClass,address,null,text,id,null,null);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	/**
	 * Returns the uid as a decimal string, so 10057 becomes "10057". context is not read.
	 */
	public static String getNameByUid(Context context, int uid) {

		return String.valueOf(uid);
	}


	/**
	 * Returns the value of PackageManager.NETWORK_PERMISSIONS, or -1 if it cannot be read.
	 */
	public static int isSupportNetworkManger() {
		// Stays -1 when the field is absent or cannot be read.
		int result = -1;

		try {

			// getField finds only public fields, including inherited ones. getInt(null) reads it
			// as a static field.
			Field field = PackageManager.class.getField(NETWORK_PERMISSIONS);

			try {
				result = field.getInt(null);

			} catch (IllegalAccessException e) {

				e.printStackTrace();
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			}

		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}

		NWM_LogUtil.Logd(TAG, "isSupportNetworkManger" + result);

		return result;
	}
}
