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
		// Masking with ALL_EVENTS drops inotify flag bits such as IN_ISDIR, so creating a
		// directory still compares equal to CREATE.
		int action = event & FileObserver.ALL_EVENTS;
		IP_Log.logE("ApkFileObserver->onEvent->action = " + action + "\t path =  "+ path);
		// The codes 0, 1 and 2 must match the private CREATE, DELETE and MOVE_SELF constants in
		// IP_InstallApkUtils.
		if(action == FileObserver.CREATE){
			IP_InstallApkUtils.getInstance(mCtx).matchApks(path, 0);
		}else if(action == FileObserver.DELETE){
			IP_InstallApkUtils.getInstance(mCtx).matchApks(path, 1);
		}else if(action == FileObserver.MOVE_SELF){
			IP_InstallApkUtils.getInstance(mCtx).matchApks(path, 2);
		}
	}


	
}
