package com.tallalix.sc.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Addresses the app's own background service, NWM_MonitorService, with a command code.
 */
public class C_SC_Service_Communication {

	public static final String SERVICE_PACKAGE = "com.jalvetra.securitycenter";
	public static final String SERVICE_CLASS = "com.tallalix.sc.network.monitor.core.NWM_MonitorService";
	/** The int extra that carries the command code. */
	public static final String EXTRA_CMD = "cmd";

	public static Intent getServiceIntent(int cmd) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
		intent.putExtra(EXTRA_CMD, cmd);
		return intent;
	}

	public static void startServiceForIntent(Context context, Intent intent) {
		context.startService(intent);
	}
}
