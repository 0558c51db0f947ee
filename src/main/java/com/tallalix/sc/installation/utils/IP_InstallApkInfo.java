package com.tallalix.sc.installation.utils;

import android.graphics.drawable.Drawable;

/**
 * One .apk archive found through MediaStore. Instances live in HashSets while their state
 * changes, so equality stays the object's identity and does not follow state.
 */
public class IP_InstallApkInfo {
	private String title;
	private long size;
	// absolute path of the archive
	private String data;
	private Drawable drawable;
	private String version;
	// IP_InstallApkUtils.INSTALLED, UNINSTALLED or INSTALTLLED_LOW
	private int type;
	// selected for deletion
	private boolean state;
	private boolean remove;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	/**
	 * The selection is the state flag.
	 */
	public boolean getSelected() {
		return state;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	@Override
	public String toString() {
		return "IP_InstallApkInfo [title=" + title + ", data=" + data + ", type=" + type + ", state=" + state + ", remove=" + remove + "]";
	}
}
