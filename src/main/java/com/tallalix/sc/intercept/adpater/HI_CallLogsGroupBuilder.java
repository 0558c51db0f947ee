/*
 * Splits a call-log cursor into runs of neighbouring rows that share a phone number and a calendar
 * day. It reports each run to a GroupCreator as a start position and a size. addGroups walks the
 * cursor once from the first row and compares each row only with the one before it. So the same
 * number on the same day forms separate groups when other calls lie between.
 */
package com.tallalix.sc.intercept.adpater;

import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;

import com.tallalix.sc.common.db.harassment.HI_BlackNumberUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HI_CallLogsGroupBuilder{
		public static interface GroupCreator {
			void addGroup(int cursorPosition, int size, boolean expanded);
		}

		private final GroupCreator mGroupCreator;

		public HI_CallLogsGroupBuilder(GroupCreator groupCreator) {
			mGroupCreator = groupCreator;
		}

		/**
		 * Example: rows A today, A today, B today. At position 2, B breaks the run, so the group
		 * (0, 2) is reported, and after the loop the last run gives (3 - 1, 1) = (2, 1). An empty
		 * cursor reports nothing and is not moved.
		 */
		public void addGroups(Cursor cursor)
		{
			final int count = cursor.getCount();
			if (count == 0) {
				return;
			}
			int currentGroupSize = 1;
			// Move cursor back to the first entry
			cursor.moveToFirst();
			// Determine groups by number first
			String firstNumber = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
			long firstDate=cursor.getLong(cursor.getColumnIndex(Calls.DATE));
			// Days are compared as yyyy/MM/dd strings in the default time zone, so calls at 23:59
			// and 00:01 fall into different groups.
			SimpleDateFormat sfd=new SimpleDateFormat("yyyy/MM/dd");
			String firsttime=sfd.format(new Date(firstDate));
			String secondNumber,secondtime;
			boolean equalNumbers=false;
			boolean equalTime=false;
			
			// Schedule the groups by number and then by date
			while (cursor.moveToNext()) {
				secondNumber = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
				equalNumbers = equalNumbers(firstNumber, secondNumber);
				
				long secondDate=cursor.getLong(cursor.getColumnIndex(Calls.DATE));
				secondtime=sfd.format(new Date(secondDate));
				equalTime=firsttime.equals(secondtime);

				// Increase the group size when the numbers and date match
				if (equalNumbers&&equalTime) {
					currentGroupSize++;
				} else {
					// At a break the cursor is on the first row of the new run, so subtracting the
					// finished run's size gives that run's first position.
					addGroup(cursor.getPosition() - currentGroupSize, currentGroupSize);
					currentGroupSize = 1;
				}
				// reset first number and date
				firsttime=secondtime;
				firstNumber = secondNumber;
			}
			// Add the last group
			addGroup(count - currentGroupSize, currentGroupSize);
		}

		private void addGroup(int cursorPosition, int size) {
			mGroupCreator.addGroup(cursorPosition, size, false);
		}

		/**
		 * Both numbers first go through HI_BlackNumberUtil.getFilterNumber and are then matched
		 * with PhoneNumberUtils.compare, which uses a loose comparison rather than exact string
		 * equality.
		 */
		public boolean equalNumbers(String number1, String number2) {
			return PhoneNumberUtils.compare(HI_BlackNumberUtil.getFilterNumber(number1),
					HI_BlackNumberUtil.getFilterNumber(number2));
		}
}
