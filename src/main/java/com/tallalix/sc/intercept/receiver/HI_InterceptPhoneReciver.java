/*
 * Blocks calls from numbers in the black-number table by reacting to phone-state broadcasts. The
 * call state is read from TelephonyManager, not from the intent. On ringing, the number is kept in
 * a static field; if HI_BlackNumberDao finds it, the ringer is silenced while
 * HI_PhoneUtils.endCall runs and is restored afterwards. When the phone returns to idle after a
 * call this code ended, the number is recorded through HI_HarassmentUtil. The state is static, so
 * every instance of the receiver shares it.
 */
package com.tallalix.sc.intercept.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.intercept.utils.HI_HarassmentUtil;
import com.tallalix.sc.intercept.utils.HI_PhoneUtils;
import com.tallalix.sc.intercept.utils.HI_Utils;

/**
 * 
 * 类描述：拦截电话<br/>
 */
public class HI_InterceptPhoneReciver extends BroadcastReceiver {
	/**
	 * Set only when endCall reports success; consumed and cleared at the next idle state.
	 */
	private static boolean isIamEndCall = false;
	/**
	 * Holds the last non-empty ringing number and is cleared on every idle state.
	 */
	private static String  incoming_number = "";
	private static AudioManager mAudioManager = null;
	String TAG = "HI_InterceptPhoneReciver";

	@Override
	public void onReceive(Context mCtx, Intent intent) {
		if (intent == null) {
			HI_Utils.Loge(TAG + " intent = " + intent);
		} else {
			// Cached in a static field on first use, so later broadcasts reuse the same
			// AudioManager.
			if (mAudioManager == null) {
				mAudioManager = (AudioManager) mCtx
						.getSystemService(Context.AUDIO_SERVICE);
			}
			TelephonyManager tm = (TelephonyManager) mCtx
					.getSystemService(Context.TELEPHONY_SERVICE);

			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				HI_Utils.Logd(TAG
						+ " TelephonyManager.CALL_STATE_IDLE isIamEndCall = "
						+ isIamEndCall + " incoming_number = "
						+ incoming_number);
				if (isIamEndCall && !TextUtils.isEmpty(incoming_number)) {
					HI_Utils.Logi(TAG + " addHarassmentRecord() ");
					HI_HarassmentUtil.getInstance().addHarassmentRecord(mCtx,
							incoming_number);
					isIamEndCall = false;
				}
				// The number belongs to the call that has ended, so a later call without
				// one is not checked against it.
				incoming_number = "";
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				String ringingNumber = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				
				// A ringing broadcast without the number extra keeps the number stored earlier
				// instead of wiping it.
				if(!TextUtils.isEmpty(ringingNumber)){
					incoming_number = ringingNumber;
				}
					
				HI_Utils.Logd(TAG
						+ " TelephonyManager.CALL_STATE_RINGING ringingNumber = "
						+ ringingNumber+",incoming_number = "+incoming_number);
				if (!TextUtils.isEmpty(incoming_number)) {
					// mute ringer
					HI_BlackNumberDao bnd = new HI_BlackNumberDao(mCtx);
					if (bnd.find(incoming_number)) {
						// Saved before silencing so the finally block can restore it whether
						// endCall succeeds, fails or throws; for example, normal mode goes silent
						// during the hang-up and then returns to normal.
						int ringerMode = mAudioManager.getRingerMode();
						try {
							mAudioManager
									.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							HI_Utils.Logd(TAG + " Turn6 ringtone silent");
							if(HI_PhoneUtils.endCall(mCtx)){
								isIamEndCall = true;
							}
						} catch (Exception err) {
							
						} finally {
							mAudioManager
							.setRingerMode(ringerMode);
							HI_Utils.Logd(TAG + " Turn6 ringtone back to " + ringerMode);
						}

					}
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				HI_Utils.Logd(TAG + " TelephonyManager.CALL_STATE_OFFHOOK ");
				break;

			default:
				break;
			}

		}
	}

}
