/*
 * Watches one path for file-system events and forwards each create, delete or self-move event to
 * the shared IP_InstallApkUtils instance, whose matchApks handles it later on its own worker
 * thread.
 */
package com.tallalix.sc.installation.utils;

import android.content.Context;
import android.os.FileObserver;

import com.tallalix.sc.common.logs.IP_Log;

public class IP_ApkFileObserver extends FileObserver{

	private Context mCtx;
	
	
	public IP_ApkFileObserver(String path) {
		super(path, FileObserver.ALL_EVENTS);
	}
	
	public IP_ApkFileObserver(Context context,String path,int mask){
		super(path, mask);
		mCtx = context;
	}


	@Override
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS strips any flag bits above the event codes, so an event that
		// carries extra flags still matches the comparisons below.
		int action = event & FileObserver.ALL_EVENTS;
		IP_Log.logE("ApkFileObserver->onEvent->action = " + action + "\t path =  "+ path);
		if(action == FileObserver.CREATE){
			IP_InstallApkUtils.getInstance(mCtx).matchApks(path, IP_InstallApkUtils.CREATE);
		}else if(action == FileObserver.DELETE){
			IP_InstallApkUtils.getInstance(mCtx).matchApks(path, IP_InstallApkUtils.DELETE);
		}else if(action == FileObserver.MOVE_SELF){
			IP_InstallApkUtils.getInstance(mCtx).matchApks(path, IP_InstallApkUtils.MOVE_SELF);
		}
	}


	
}
