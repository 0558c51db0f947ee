/*
 * Blocks calls from black-listed numbers through PhoneStateListener callbacks. When the phone
 * rings with a number that HI_BlackNumberDao finds, the ringer is silenced, HI_PhoneUtils.endCall
 * hangs up, and the original ringer mode is restored. A successful hang-up stores the number and a
 * flag in instance fields. On the next idle callback the stored number is recorded via
 * HI_HarassmentUtil and both fields are reset.
 */
package com.tallalix.sc.intercept.receiver;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.intercept.utils.HI_HarassmentUtil;
import com.tallalix.sc.intercept.utils.HI_PhoneUtils;
import com.tallalix.sc.intercept.utils.HI_Utils;

public class HI_MyPhoneStateListener extends PhoneStateListener {
	String TAG = "HI_MyPhoneStateListener";
	/**
	 * True only between a successful endCall and the following idle callback.
	 */
	boolean isIamEndCall = false;
	Context mContext = null;
	/**
	 * Set only after a successful hang-up and cleared only after its record is written.
	 */
	String lastIncomingNumber = "";
	AudioManager mAudioManager = null;

	public HI_MyPhoneStateListener(Context context) {
		mContext = context;

		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
		}

		// A failure to change the calling thread's priority is caught and logged, so construction
		// still completes.
		try {
			android.os.Process
					.setThreadPriority(Integer.MAX_VALUE);
		} catch (Exception err) {
			HI_Utils.Loge(this.getClass().getSimpleName()
					+ " setThreadPriority err: " + err.toString());
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {

		case TelephonyManager.CALL_STATE_IDLE:
			HI_Utils.Logd(TAG
					+ " TelephonyManager.CALL_STATE_IDLE = 0 : incomingNumber = "
					+ incomingNumber + ",lastIncomingNumber = "
					+ lastIncomingNumber + ",isIamEndCall = " + isIamEndCall);

			// An idle state that follows a call this listener did not end records nothing.
			if (isIamEndCall && !TextUtils.isEmpty(lastIncomingNumber)) {
				HI_Utils.Logi(TAG + " addHarassmentRecord() ");
				HI_HarassmentUtil.getInstance().addHarassmentRecord(mContext,
						lastIncomingNumber);
				isIamEndCall = false;
				lastIncomingNumber = "";
			}

			break;
		case TelephonyManager.CALL_STATE_RINGING:
			HI_Utils.Logd(TAG + " TelephonyManager.CALL_STATE_RINGING = 1 : "
					+ incomingNumber);
			if (!TextUtils.isEmpty(incomingNumber)) {
				HI_BlackNumberDao bnd = new HI_BlackNumberDao(mContext);
				if (bnd.find(incomingNumber)) {

					// Saved before silencing so the finally block restores it even if endCall
					// throws.
					int ringerMode = mAudioManager.getRingerMode();
					try {
						mAudioManager
								.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						HI_Utils.Logd(TAG + " Turn4 ringtone silent");

						// refuse
						if (HI_PhoneUtils.endCall(mContext)) {
							isIamEndCall = true;
							lastIncomingNumber = incomingNumber;
						}
					} catch (Exception err) {

					} finally {
						mAudioManager
						.setRingerMode(ringerMode);
						HI_Utils.Logd(TAG + " Turn4 ringtone back to " + ringerMode);
					}

				}

			} else {
				// no number: skip the super call
				return;
			}

			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			HI_Utils.Logd(TAG + " TelephonyManager.CALL_STATE_OFFHOOK = 2 : "
					+ incomingNumber);

			break;
		}
		// Reached for the idle and offhook states and for ringing with a number; ringing without a
		// number has already returned.
		super.onCallStateChanged(state, incomingNumber);
	}
}
