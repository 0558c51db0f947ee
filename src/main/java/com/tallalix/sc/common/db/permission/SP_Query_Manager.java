/*
 * A per-application cache of query helpers, each wrapping that application's ContentResolver to
 * read the permission provider's Config and Permissions URIs. getConfigs returns one
 * SP_ConfigModel only when the Config query yields exactly one row; getHashMapPermissions keys the
 * permission rows by package name, and queryPermissions lists them in cursor order. Each read
 * catches any exception, logs it, closes the cursor in finally and returns whatever was built so
 * far (null, an empty collection or partial results), so callers never see the exception.
 */
package com.tallalix.sc.common.db.permission;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.tallalix.sc.common.logs.SP_Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SP_Query_Manager {
	/**
	 * Keyed by the application context, so every Activity or Service of one app shares a single
	 * instance.
	 */
	private static Map<Context, SP_Query_Manager> sInstanceMap = new HashMap<Context, SP_Query_Manager>();
	private String TAG = "Query_Manager";
	private ContentResolver mContentResolver;

	private SP_Query_Manager() {
	};

	private SP_Query_Manager(Context context) {
		mContentResolver = context.getContentResolver();
	}

	public static SP_Query_Manager getInstance(Context context) {
		// Any incoming context is reduced to its application context before lookup and creation,
		// so the key and the resolver source always match.
		if (sInstanceMap.get(context.getApplicationContext()) == null) {
			sInstanceMap.put(context.getApplicationContext(), new SP_Query_Manager(context.getApplicationContext()));
		}
		return sInstanceMap.get(context.getApplicationContext());
	}

	/**
	 * Clears the instances of every context, not just this one; existing references keep working,
	 * and the next getInstance builds a fresh instance.
	 */
	public void resetCache() {
		sInstanceMap.clear();
	}

	public SP_ConfigModel getConfigs() {
		Cursor c = null;
		SP_ConfigModel configModel = null;
		try {
			c = mContentResolver.query(SP_SmartPermissionDef.CONTENT_COFING_URI, null, null, null, null);
			// Zero rows or more than one row returns null; for example two Config rows skip the
			// loop entirely.
			if (c != null && c.getCount() == 1) {
				while (c.moveToNext()) {
					configModel = new SP_ConfigModel();
					// The model is assigned before its fields are read, so if a column lookup
					// throws, the half-filled model is still returned.
					configModel.setFrequency(c.getInt(c.getColumnIndex("frequency")));
					configModel.setVersion(c.getInt(c.getColumnIndex("version")));
				}
			}
		} catch (Exception e) {
			SP_Log.logE(TAG + "::" + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return configModel;
	}

	public Map<String, SP_PackageNameModel> getHashMapPermissions() {
		// Stays empty when the cursor is null or the query throws before the first row.
		Map<String, SP_PackageNameModel> ps = new HashMap<String, SP_PackageNameModel>();
		Cursor c = null;
		try {
			c = mContentResolver.query(SP_SmartPermissionDef.CONTENT_PERMISSIONS_URI, null, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					SP_PackageNameModel pnm = new SP_PackageNameModel();
					pnm.set_id(c.getLong(c.getColumnIndex("_id")));
					pnm.setAl(c.getInt(c.getColumnIndex("al")));
					pnm.setBm(c.getInt(c.getColumnIndex("bm")));
					pnm.setCm(c.getInt(c.getColumnIndex("cm")));
					pnm.setCp(c.getInt(c.getColumnIndex("cp")));
					pnm.setFw(c.getInt(c.getColumnIndex("fw")));
					pnm.setMn(c.getInt(c.getColumnIndex("mn")));
					pnm.setMr(c.getInt(c.getColumnIndex("mr")));
					pnm.setNf(c.getInt(c.getColumnIndex("nf")));
					pnm.setPl(c.getInt(c.getColumnIndex("pl")));
					pnm.setPn(c.getString(c.getColumnIndex("pn")));
					pnm.setRc(c.getInt(c.getColumnIndex("rc")));
					pnm.setRm(c.getInt(c.getColumnIndex("rm")));
					pnm.setRps(c.getInt(c.getColumnIndex("rps")));
					pnm.setSm(c.getInt(c.getColumnIndex("sm")));
					pnm.setSs(c.getInt(c.getColumnIndex("ss")));
					pnm.setWn(c.getInt(c.getColumnIndex("wn")));
					pnm.setMr(c.getInt(c.getColumnIndex("mr")));
					// A later row with the same pn replaces the earlier one, and a null pn becomes
					// the HashMap's null key.
					ps.put(pnm.getPn(), pnm);
				}
			}
		} catch (Exception e) {
			SP_Log.logE(TAG + "::getHashMapPermissions() err:" + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ps;
	}

	public ArrayList queryPermissions() {
		// Raw list holding SP_PackageNameModel entries; unlike the map, duplicate package names
		// are all kept.
		ArrayList als = new ArrayList();
		Cursor c = null;
		try {
			c = mContentResolver.query(SP_SmartPermissionDef.CONTENT_PERMISSIONS_URI, null, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					SP_PackageNameModel pnm = new SP_PackageNameModel();
					pnm.set_id(c.getInt(c.getColumnIndex("_id")));
					pnm.setAl(c.getInt(c.getColumnIndex("al")));
					pnm.setBm(c.getInt(c.getColumnIndex("bm")));
					pnm.setCm(c.getInt(c.getColumnIndex("cm")));
					pnm.setCp(c.getInt(c.getColumnIndex("cp")));
					pnm.setFw(c.getInt(c.getColumnIndex("fw")));
					pnm.setMn(c.getInt(c.getColumnIndex("mn")));
					pnm.setMr(c.getInt(c.getColumnIndex("mr")));
					pnm.setNf(c.getInt(c.getColumnIndex("nf")));
					pnm.setPl(c.getInt(c.getColumnIndex("pl")));
					pnm.setPn(c.getString(c.getColumnIndex("pn")));
					pnm.setRc(c.getInt(c.getColumnIndex("rc")));
					pnm.setRm(c.getInt(c.getColumnIndex("rm")));
					pnm.setRps(c.getInt(c.getColumnIndex("rps")));
					pnm.setSm(c.getInt(c.getColumnIndex("sm")));
					pnm.setSs(c.getInt(c.getColumnIndex("ss")));
					pnm.setWn(c.getInt(c.getColumnIndex("wn")));
					pnm.setMr(c.getInt(c.getColumnIndex("mr")));
					als.add(pnm);
				}
			}
		} catch (Exception e) {
			SP_Log.logE(TAG + "::queryPermissions() err:" + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return als;
	}
}
