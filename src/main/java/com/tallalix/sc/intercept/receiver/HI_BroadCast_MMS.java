/*
 * Handles an incoming message broadcast by decoding each PDU in the "pdus" extra into an
 * SmsMessage and logging its sender, body and formatted timestamp. After all parts are logged it
 * aborts the broadcast, which only has effect when the broadcast is ordered.
 */
package com.tallalix.sc.intercept.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.tallalix.sc.intercept.utils.HI_Utils;

import java.text.SimpleDateFormat;

public class HI_BroadCast_MMS extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			HI_Utils.Logi("HI_BroadCast_MMS " + intent.getAction());
			String format = intent.getStringExtra("format");
			// Each element is one raw PDU byte array; a multipart message arrives as several, and
			// each part is logged separately.
			Object[] messages = (Object[]) intent.getExtras().get("pdus");
			for (Object obj : messages) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) obj);
				// 获取邮件内容
				String body = message.getDisplayMessageBody();

				// 获取邮件发送人的地址
				String address = message.getDisplayOriginatingAddress();

				// 获取邮件发送的时间
				long date = message.getTimestampMillis();
				// A new formatter is built for every PDU.
				SimpleDateFormat sdformat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				// format(Object) accepts the long timestamp as a Number of epoch milliseconds.
				String dateStr = sdformat.format(date);
				HI_Utils.Logi("HI_BroadCast_MMS format = " + format + "\n"
						+ "address = " + address + "\nbody = " + body
						+ "\ndateStr = " + dateStr + "\n");
			}
			// Called once after the loop, so lower-priority receivers of an ordered broadcast
			// never see the message.
			abortBroadcast();
		}
	}

}
