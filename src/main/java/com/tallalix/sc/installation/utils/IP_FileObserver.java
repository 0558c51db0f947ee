/*
 * Pairs a watched path with its IP_ApkFileObserver, so IP_InstallApkUtils can later find an
 * observer by its path, stop it and drop the pair from its list.
 */
package com.tallalix.sc.installation.utils;

public class IP_FileObserver {
	public IP_ApkFileObserver observer;
	public String filePath;
	
	public IP_FileObserver(String path, IP_ApkFileObserver newObserver) {
		this.filePath = path;
		this.observer = newObserver;
	}
	
	public IP_ApkFileObserver getObserver(){
		return observer;
	}
	
	public void setObserver(IP_ApkFileObserver observer){
		this.observer = observer;
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	public void setFilePath(String path){
		this.filePath = path;
	}
	
	public String toString(){
		return "IP_FileObserver [observer=" + observer + ", filePath=" + filePath + "]";
	}

}
