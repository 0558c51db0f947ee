/*
 * Shows the call log as a list in which neighbouring calls from the same number on the same day
 * fold into one row with a count. When the inherited GroupingListAdapter asks for groups,
 * addGroups hands the cursor to an HI_CallLogsGroupBuilder, which reports each run back through
 * addGroup into the parent's bookkeeping. Group, child and stand-alone rows all go through one
 * bindView, with child and stand-alone rows treated as groups of one.
 */
package com.tallalix.sc.intercept.adpater;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.widget.GroupingListAdapter;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberUtil;
import com.tallalix.sc.intercept.R;
import com.tallalix.sc.intercept.utils.HI_Utils_Local;

public class HI_CallLogsGroupAdapter extends GroupingListAdapter implements HI_CallLogsGroupBuilder.GroupCreator {
	private Context mContext;
	/**
	 * Created in the constructor with this adapter as its GroupCreator, so the groups it finds
	 * land back in this adapter.
	 */
	private final HI_CallLogsGroupBuilder mCallLogGroupBuilder;

	public HI_CallLogsGroupAdapter(Context context) {
		super(context);
		mContext = context;
		mCallLogGroupBuilder = new HI_CallLogsGroupBuilder(this);
	}

	@Override
	protected void addGroups(Cursor cursor) {
		mCallLogGroupBuilder.addGroups(cursor);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor) {
		bindView(view, cursor, 1);
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, int groupSize, boolean expanded)
	{
		bindView(view, cursor, groupSize);
	}

	/**
	 * groupSize only decides whether the count is shown. A value below 1 matches neither branch,
	 * so the count and icon keep whatever visibility the recycled view had.
	 */
	private void bindView(View view,  final Cursor cursor,  int groupSize) {
		if (cursor != null) {
			TextView mName = (TextView) view.findViewById(R.id.hi_calllog_name);			
			String phonenumber = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));	
			
			long date;
			// An empty or null number gets a fixed string resource instead of a name lookup.
			if ( TextUtils.isEmpty(phonenumber)) {
				mName.setText(R.string.hi_calllog_unknow_phonenumber);
			} else {
				String phonename = HI_BlackNumberUtil.getNameAndNumFromPhone(mContext, phonenumber);
				mName.setText(phonename);
			}
			TextView mPhoneNumber = (TextView) view.findViewById(R.id.hi_calllog_number);
			mPhoneNumber.setText(phonenumber);
			// INVISIBLE rather than GONE keeps the number's space in the layout while only the
			// name line is seen.
			mPhoneNumber.setVisibility(View.INVISIBLE);

			ImageView mType1 = (ImageView) view.findViewById(R.id.hi_calllog1_type);
			TextView mCount = (TextView) view.findViewById(R.id.hi_calllog_count);
			// For example, a run of three calls shows "(3)", while a single call hides the count
			// but keeps the type icon.
			if (groupSize > 1) {
				mCount.setText("(" + groupSize + ")");
				mCount.setVisibility(View.VISIBLE);
				mType1.setVisibility(View.VISIBLE);
			} else if (groupSize == 1) {
				mCount.setVisibility(View.GONE);
				mType1.setVisibility(View.VISIBLE);
			}

			// TYPE 1 is incoming, 2 outgoing and 3 missed. Any other type shows no icon, as on a
			// new row, rather than the one left on a recycled view.
			if (cursor.getInt(cursor.getColumnIndex(Calls.TYPE)) == 1) {
				mType1.setBackgroundResource(R.drawable.hi_calllog_in);
			} else if (cursor.getInt(cursor.getColumnIndex(Calls.TYPE)) == 2) {
				mType1.setBackgroundResource(R.drawable.hi_calllog_out);
			} else if (cursor.getInt(cursor.getColumnIndex(Calls.TYPE)) == 3) {
				mType1.setBackgroundResource(R.drawable.hi_calllog_miss);
			} else {
				mType1.setBackgroundResource(0);
			}

			TextView time = (TextView) view.findViewById(R.id.hi_calllog_duration);
			// DATE is read as text and parsed to a long before HI_Utils_Local formats it with this
			// view's context.
			date = Long.parseLong(cursor.getString(cursor.getColumnIndex(Calls.DATE)));
			String t = HI_Utils_Local.toFormatDateTime(date, view.getContext());
			time.setText(t);
		}
	}

	@Override
	protected void bindStandAloneView(View view, Context context, Cursor cursor) {
		bindView(view, cursor, 1);
	}

	@Override
	protected View newChildView(Context context, ViewGroup parent) {
		return null;
	}

	@Override
	protected View newGroupView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.hi_calllogs_list_item, parent, false);
	}

	@Override
	protected View newStandAloneView(Context context, ViewGroup parent) {
		return null;
	}

	/**
	 * Implements GroupCreator by forwarding each run from the builder to GroupingListAdapter's own
	 * group list. The builder always passes expanded as false.
	 */
	@Override
	public void addGroup(int cursorPosition, int size, boolean expanded)
	{
		super.addGroup(cursorPosition, size, expanded);
	}
}
