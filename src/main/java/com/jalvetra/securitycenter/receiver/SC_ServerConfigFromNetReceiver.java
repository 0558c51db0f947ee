/*
 * Listens for connectivity changes and starts a background download of the server configuration.
 * The download only runs when Wi-Fi is connected and SC_ServerConfigFromNetUtils.isTimeOK reports
 * the fetch interval has passed.
 */
package com.jalvetra.securitycenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * 服务器配置的接收器
 *
 */
public class SC_ServerConfigFromNetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        init(context, intent);
    }

    synchronized void init(Context context, Intent intent){
        // Only the connectivity action goes on; any other action returns without work.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A device with no Wi-Fi NetworkInfo gives a null state, which skips the fetch.
            NetworkInfo.State wifiState = null == wifiNetworkInfo ? null : wifiNetworkInfo.getState();
            if(null != wifiState){
                if(NetworkInfo.State.CONNECTED == wifiState){
                    //connected to wifi
                    if(SC_ServerConfigFromNetUtils.isTimeOK(context)){
                        SC_ServerConfigFromNetUtils utils = new SC_ServerConfigFromNetUtils();
                        // getResultFromNet is a non-static inner class, so it has to be created
                        // through an outer instance.
                        SC_ServerConfigFromNetUtils.getResultFromNet task = utils.new getResultFromNet();
                        // The thread pool executor lets this task run beside other AsyncTasks
                        // instead of queuing on the serial default. The context is its only
                        // parameter.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                    }
                }
            }
        }
    }
}
