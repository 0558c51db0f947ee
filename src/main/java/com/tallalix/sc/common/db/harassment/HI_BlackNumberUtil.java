/*
 * Normalises phone numbers and looks them up in the contacts provider. getFilterNumber strips
 * separators and one leading prefix, so numbers are stored and compared in a single form. The two
 * lookup methods query PhoneLookup.CONTENT_FILTER_URI: one returns a display name joined with the
 * number, and the other returns the display name alone or null.
 */
package com.tallalix.sc.common.db.harassment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.tallalix.sc.common.logs.HI_Log;

public class HI_BlackNumberUtil {
	private static final String Filter_START = "+86";				
	private static final String Filter_START_PLUS = "+";	
	private static final String Filter_START_IP_CALL = "17951";
	
	/**
	 * Returns null for null or empty input. Once dashes, spaces and dots are gone, only the first
	 * matching prefix is cut, and +86 is tested before the bare +. For example, "+8613800000000"
	 * becomes "13800000000" and "+4412345" becomes "4412345". A value that is exactly "17951" is
	 * kept whole because of the length check.
	 */
	public static String getFilterNumber(String number) {
		String phoneformat = null;
		if(!TextUtils.isEmpty(number))
		{
			phoneformat = PhoneNumberUtils.formatNumber(number);
			phoneformat = phoneformat.replace("-", "").replace(" ", "").replace(".", "");
			if (phoneformat.startsWith(Filter_START)) {
				phoneformat = phoneformat.substring(Filter_START.length());
			} else if (phoneformat.startsWith(Filter_START_PLUS)) {
				phoneformat = phoneformat.substring(Filter_START_PLUS.length());				
			}else if(phoneformat.startsWith(Filter_START_IP_CALL)){
				if(phoneformat.length() > Filter_START_IP_CALL.length())
					phoneformat = phoneformat.substring(Filter_START_IP_CALL.length());				
			}
		}
		return phoneformat;
	}
	
	/**
	 * Returns the number unchanged unless a contact matches and its normalised display name
	 * differs from the number. In that case it returns the name, a newline, then the number; for
	 * example, a contact "Home" gives "Home\n13800000000". The number is encoded as given and is
	 * not filtered first, and it must be non-null for the comparison below.
	 */
	public static String getNameAndNumFromPhone(Context context, String number){
		String newNumber = Uri.encode(number); 
		String name = number;
		
		String[] projection = new String[] { 
				"display_name",
				"number"
		};
			
		Uri uri = Uri.withAppendedPath(
			ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
			newNumber
		);
	
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);		
		HI_Log.logD("getNameAndNumFromPhone start number = " + number+"---- newNumber = " + newNumber+"\t cursor = " + cursor);
              
		if (null != cursor && cursor.getCount() > 0) {
			if(cursor.moveToNext()){
				
				String newName = cursor.getString(cursor.getColumnIndex("display_name"));
				String newNameFilter = getFilterNumber(newName);
			
				HI_Log.logD("newName = "+newName + ", newNameFilter = " + newNameFilter+",number = "+number);
				// The display name is filtered only for this comparison. If a contact's name is
				// just its own number, the result stays the bare number.
				if(!number.equals(newNameFilter)){
					name = newName +"\n" +number;
				}
			}
		}
		
		if (null != cursor && !cursor.isClosed()) {
			try {
				cursor.close();				
			} catch (Exception err) {
				HI_Log.logE(" error "+err.toString());
			}
		}
		
		HI_Log.logI("getNameAndNumFromPhone end name = " + name +"---- newNumber = " + newNumber);
		return name;
	}
	
	/**
	 * Unlike getNameAndNumFromPhone, this normalises the number before the lookup and catches
	 * query failures. It returns only the display name, or null when nothing matches or the query
	 * throws.
	 */
	public static String getNameFromPhone(Context context, String number) {
		String name = null;
		String[] projection = new String[] { 
				"display_name", 
				"number"
		};
		
		String filterNumber = getFilterNumber(number);
		String encodedNumber = Uri.encode(filterNumber);
		Uri uri = Uri.withAppendedPath(
			ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
			encodedNumber);
	
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null,
					null, null);
			
			if (null != cursor && cursor.getCount() > 0) {
				if(cursor.moveToNext())
					name = cursor.getString(cursor.getColumnIndex("display_name"));					
			}
		} catch (Exception e) {
			HI_Log.logE("HI_BlackNumberUtil->getNameFromPhone->e = " + e.toString());			
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();				
			}
		}
		
		HI_Log.logI("getNameFromPhone start number = " + encodedNumber +
			"---- name = " + name+"\t cursor = " + cursor);
		return name;
	}
}
