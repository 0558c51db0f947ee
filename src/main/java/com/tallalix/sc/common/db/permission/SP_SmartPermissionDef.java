/*
 * Constants only, in a final class. TABLE_CONFIG and TABLE_PERMISSIONS must keep matching the
 * table names in the helper's create statements, and each URI is the authority followed by one of
 * those names.
 */
package com.tallalix.sc.common.db.permission;

import android.net.Uri;

/**
 * Smart-permission database: names and content URIs under the provider's authority.
 */
public final class SP_SmartPermissionDef {
	public final static String DBNAME = "smart_permission";
	public final static int DBVERSION = 1;
	public final static String TABLE_CONFIG = "Config";
	public final static String TABLE_PERMISSIONS = "Permissions";

	public static final Uri CONTENT_COFING_URI = Uri
			.parse("content://" + SP_SmartPermissionProvider.AUTHORITY + "/" + TABLE_CONFIG);
	public static final Uri CONTENT_PERMISSIONS_URI = Uri
			.parse("content://" + SP_SmartPermissionProvider.AUTHORITY + "/" + TABLE_PERMISSIONS);
}
