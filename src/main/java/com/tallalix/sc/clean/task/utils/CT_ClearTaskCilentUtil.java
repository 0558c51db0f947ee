/*
 * Client for a clean service in another package, reached through an AIDL interface. One lazily
 * created instance binds when it is constructed. Each clear request rebinds if needed and then
 * posts a message that a handler runs 300 ms later. The handler calls the matching remote method
 * only if the interface has connected by then. A disconnect clears the instance, so the next
 * getInstance builds and binds a new one.
 */
package com.tallalix.sc.clean.task.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.tallalix.sc.common.logs.CT_Log;
import com.security.callbackfunction.ISecurityInterface;

public class CT_ClearTaskCilentUtil {
    private static CT_ClearTaskCilentUtil sInstance = null;
    private final String TAG = "CT_ClearTaskCilentUtil";
    /**
     * Set in onServiceConnected and cleared by destroy; while it is null, queued requests are
     * dropped.
     */
    private ISecurityInterface mService = null;
    /**
     * Holds the result of bindService, which is true once the bind is accepted, before the
     * connection itself arrives.
     */
    private boolean isServiceRegistered = false;

    private final int MSG_CLEAR_MEMORY = 801;
    private final int MSG_CLEAR_CACHE = 802;
    private final int MSG_CLEAR_MEMORY_AND_CACHE = 803;
    private final int MSG_DO_MASTER_CLEAR = 804;

    private CT_ClearTaskCilentUtil(Context context) {
        bindService(context);
    }

    /**
     * Only the first caller's context is used to build the instance and bind.
     */
    public static synchronized CT_ClearTaskCilentUtil getInstance(Context context) {
        if (sInstance == null)
            sInstance = new CT_ClearTaskCilentUtil(context);

        return sInstance;
    }

    /**
     * Clears the interface, the singleton and the bound flag without calling unbindService.
     */
    public void destroy() {
        mService = null;
        sInstance = null;
        isServiceRegistered = false;
    }

    private synchronized boolean getServiceState() {
        return isServiceRegistered;
    }

    public boolean bindService(Context context) {
        CT_Log.logI("CT_ClearTaskCilentUtilbindService isServiceRegistered : " + isServiceRegistered + "   mService = " + mService);
        // Binding is skipped while the flag is set, so repeated requests do not stack bindings.
        if (!getServiceState()) {
            CT_Log.logI("CT_ClearTaskCilentUtilwill bindService start");
            Intent intent = new Intent();
            intent.setAction("com.security.callbackfunction.ISecurityInterface");
            intent.setPackage("com.sc.cleantask");
            isServiceRegistered = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            CT_Log.logI("CT_ClearTaskCilentUtilwill bindService end,bind result = " + isServiceRegistered);
        }
        return isServiceRegistered;
    }

    public void unBindService(Context context) {
        CT_Log.logI("CT_ClearTaskCilentUtilunBindService isServiceRegistered : " + isServiceRegistered + "   mService = " + mService);
        if (getServiceState()) {
            CT_Log.logI("CT_ClearTaskCilentUtilunBindService");
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered; the flag is cleared either way.
                context.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                CT_Log.logE("CT_ClearTaskCilentUtilbindService " + e.toString());
            }
            isServiceRegistered = false;
        }
    }

    public void clearMemory(Context context, String pkgnames, boolean needShowToast) {
        bindService(context);
        sendMSG(MSG_CLEAR_MEMORY, pkgnames, needShowToast);
    }

    public void clearCache(Context context, String pkgnames, boolean needShowToast) {
        bindService(context);
        sendMSG(MSG_CLEAR_CACHE, pkgnames, needShowToast);
    }

    public void clearMemoryAndCache(Context context, String pkgnames, boolean needShowToast) {
        bindService(context);
        sendMSG(MSG_CLEAR_MEMORY_AND_CACHE, pkgnames, needShowToast);
    }

    public void securityCenterDoMasterClear(Context context) {
        bindService(context);
        // The master clear carries an empty package list and no toast, and its handler ignores
        // both.
        sendMSG(MSG_DO_MASTER_CLEAR, "", false);
    }

    /**
     * 按消息类型分发清理请求的 handler.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_MEMORY:
                    // arg1 carries the toast flag as 1 or 0.
                    handleClearMemory(String.valueOf(msg.obj), msg.arg1 == 1 ? true : false);
                    break;
                case MSG_CLEAR_CACHE:
                    // The cache call takes no toast flag, so arg1 is ignored here.
                    handleClearCache(String.valueOf(msg.obj));
                    break;
                case MSG_CLEAR_MEMORY_AND_CACHE:
                    handleClearMemoryAndCache(String.valueOf(msg.obj), msg.arg1 == 1 ? true : false);
                    break;
                case MSG_DO_MASTER_CLEAR:
                    handleSecurityCenterDoMasterClear();
                    break;
            }
        }
    };

    void sendMSG(int what, String pkgnames, boolean needShowToast) {
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        // String.valueOf in the handler turns a null package string into the text null.
        msg.obj = pkgnames;
        msg.arg1 = needShowToast ? 1 : 0;
        CT_Log.logI("CT_ClearTaskCilentUtilsendMSG delay 300 ms.");
        // The delay gives a binding started just before time to connect. A request handled before
        // onServiceConnected finds mService null and is dropped.
        myHandler.sendMessageDelayed(msg, 300);
    }

    void handleClearMemory(String pkgnames, boolean needShowToast) {
        try {
            if (mService != null) {
                mService.clearMemory(pkgnames, needShowToast);
            }
        } catch (RemoteException e) {
            CT_Log.logI("CT_ClearTaskCilentUtilhandleClearMemory exception : " + e.toString());
        }
    }

    void handleClearCache(String pkgnames) {
        try {
            if (mService != null) {
                mService.clearCache(pkgnames);
            }
        } catch (RemoteException e) {
            CT_Log.logI("CT_ClearTaskCilentUtilhandleClearCache exception : " + e.toString());
        }
    }

    void handleClearMemoryAndCache(String pkgnames, boolean needShowToast) {
        try {
            if (mService != null) {
                mService.clearMemoryAndCache(pkgnames, needShowToast);
            }
        } catch (RemoteException e) {
            CT_Log.logI("CT_ClearTaskCilentUtilhandleClearMemoryAndCache exception : " + e.toString());
        }
    }

    void handleSecurityCenterDoMasterClear() {
        try {
            if (mService != null) {
                CT_Log.logE("CT_ClearTaskCilentUtil hanndleSecurityCenterDoMasterClear()");
                mService.securityCenterDoMasterClear();
            }
        } catch (RemoteException e) {
            CT_Log.logI("CT_ClearTaskCilentUtilhanndleSecurityCenterDoMasterClear exception : " + e.toString());
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns a proxy for the remote binder, or the local object when the
            // service runs in this process.
            mService = ISecurityInterface.Stub
                    .asInterface(service);

            CT_Log.logI("CT_ClearTaskCilentUtilonServiceConnected()");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service resets all state, so the next getInstance binds afresh.
            destroy();
            CT_Log.logI("CT_ClearTaskCilentUtilonServiceDisconnected()");
        }
    };
}
