/*
 * Keeps a dynamically registered HI_InterceptPhoneReciver listening for phone-state broadcasts.
 * onStartCommand creates the receiver if needed and registers it at the highest priority.
 * onDestroy unregisters it and starts the service again. onTaskRemoved calls onDestroy directly,
 * so removing the task also triggers a restart. The other lifecycle callbacks only log and defer
 * to the superclass.
 */
package com.tallalix.sc.intercept.receiver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.tallalix.sc.intercept.utils.HI_Utils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * 
 * 类描述：监听服务<br/>
 */
public class HI_ListenerService extends Service {

	String TAG = "HI_ListenerService";

	/**
	 * Null until the first start command, and reset to null after unregistering so that the next
	 * start builds a new receiver.
	 */
	HI_InterceptPhoneReciver mHI_InterceptPhoneReciver;

	@Override
	public IBinder onBind(Intent intent) {
		HI_Utils.Loge(TAG + " onBind() ");
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		HI_Utils.Loge(TAG + " onCreate() ");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unBindReciver();

		HI_Utils.Loge(TAG + " onDestroy() will start service.");

		// Starting itself from onDestroy asks the system to create the service again right after
		// it stops.
		startService(new Intent(this, HI_ListenerService.class));

	}

	@Override
	public void onStart(Intent intent, int startId) {
		HI_Utils.Loge(TAG + " onStart() ");
		super.onStart(intent, startId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		HI_Utils.Loge(TAG + " onConfigurationChanged() ");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		HI_Utils.Loge(TAG + " onLowMemory() ");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		HI_Utils.Loge(TAG + " onTrimMemory()2x " + "level = " + level);
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		HI_Utils.Loge(TAG + " onUnbind() ");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		HI_Utils.Loge(TAG + " onRebind() ");
		super.onRebind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		HI_Utils.Loge(TAG + " onTaskRemoved() " + "rootIntent = " + rootIntent);
		super.onTaskRemoved(rootIntent);
		// Calling onDestroy directly unregisters the receiver and requests a restart without the
		// system stopping the service.
		onDestroy();
	}

	@Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		HI_Utils.Loge(TAG + " dump() ");
		super.dump(fd, writer, args);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HI_Utils.Logd(TAG + " onStartCommand ");
		if (mHI_InterceptPhoneReciver == null) {
			mHI_InterceptPhoneReciver = new HI_InterceptPhoneReciver();
		}
		// Called on every start command, not only when the receiver is newly created.
		bindReciver();
		// The flags passed to the superclass are the constant 1, not the received flags.
		return super.onStartCommand(intent, 1, startId);
	}

	void bindReciver() {
		if (mHI_InterceptPhoneReciver != null) {
			HI_Utils.Logd(TAG + " bindReciver ");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// Integer.MAX_VALUE places this receiver ahead of others when the broadcast is
			// delivered in order.
			intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mHI_InterceptPhoneReciver, intentFilter);
		}
	}

	void unBindReciver() {
		if (mHI_InterceptPhoneReciver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the exception is logged and the field is still cleared.
			try {
				HI_Utils.Logd(TAG + " unBindReciver ");
				unregisterReceiver(mHI_InterceptPhoneReciver);
			} catch (Exception err) {
				HI_Utils.Loge(TAG + " err : " + err.toString());
			}

			mHI_InterceptPhoneReciver = null;
		}
	}

}
