/*
 * Fills each call-log row from a Cursor of CallLog.Calls columns and lets the user tick rows,
 * collecting the ticked phone numbers in a list. newView inflates the row layout, and bindView
 * sets the name or number, the call date and the checkbox. The checkbox listener then adds or
 * removes that row's number. Tick state is keyed by number, so every row whose number is in the
 * list shows as ticked, and getPhoneNumberList hands out that same list for callers to read.
 */
package com.tallalix.sc.intercept.adpater;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalix.sc.intercept.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HI_CallLogsAdapter extends CursorAdapter{
	private Context context;

	/**
	 * Ticked numbers in tick order. A number ticked on two rows is added twice, and each untick
	 * removes one copy.
	 */
	private List<String> calllognumbers = new ArrayList<String>();

	public HI_CallLogsAdapter(Context context, Cursor c)
	{
		super(context, c);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return super.getView(position, convertView, parent);
	}

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		
		if (cursor != null) 
		{ 
			TextView hi_calllog_name =  (TextView)view.findViewById(R.id.hi_calllog_name);
			hi_calllog_name.setText(cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME)));
			TextView hi_calllog_number = (TextView) view.findViewById(R.id.hi_calllog_number);
			hi_calllog_number.setText(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)));
			// Only one of the two text views is shown: the cached contact name when the call log
			// has one, otherwise the raw number.
			if (cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME)) == null) {
				hi_calllog_name.setVisibility(View.GONE);
				hi_calllog_number.setVisibility(View.VISIBLE);
			} else {
				hi_calllog_name.setText(cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME)));
				hi_calllog_name.setVisibility(View.VISIBLE);
				hi_calllog_number.setVisibility(View.GONE);
			}	
						
			ImageView mType = (ImageView)view.findViewById(R.id.hi_calllog1_type);
			
			// 1表示来 2表示去 3表示未接
			if (cursor.getInt(cursor.getColumnIndex(Calls.TYPE)) == 1) {          
				//in
			}
			else if(cursor.getInt(cursor.getColumnIndex(Calls.TYPE))==2)          
			{
				//out
			}
			else if(cursor.getInt(cursor.getColumnIndex(Calls.TYPE))==3)
			{
				//miss
			}
			
			TextView time = (TextView) view.findViewById(R.id.hi_calllog_duration);

			// DATE holds epoch milliseconds and is formatted as a day in the device's default time
			// zone, so 86400000 shows as 1970/01/02 on a device set to UTC.
			Date date=new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex(Calls.DATE))));
			SimpleDateFormat sfd=new SimpleDateFormat("yyyy/MM/dd");
			String t=sfd.format(date);
			time.setText(t);
			
			// The listener fires after this bindView call has returned, when the shared cursor may
			// sit on another row, so the position is captured now.
			final int position = cursor.getPosition();
			
			CheckBox mSelect = (CheckBox) view
					.findViewById(R.id.hi_select_checkbox);
			// A recycled view shows this row's state; its old listener is dropped first so that
			// setting the box changes no list.
			mSelect.setOnCheckedChangeListener(null);
			boolean isSelected = calllognumbers.contains(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)));
			mSelect.setChecked(isSelected);
			mSelect.setButtonDrawable(isSelected ? R.drawable.hi_checkbox_selected : R.drawable.hi_checkbox_unselect);
			mSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					// Moves the shared cursor back to this row, so the number read belongs to the
					// ticked row and not to wherever the adapter left the cursor.
					cursor.moveToPosition(position);
					String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
					if (isChecked)
					{
						calllognumbers.add(number);
						buttonView.setButtonDrawable(R.drawable.hi_checkbox_selected);
					}else{
						buttonView.setButtonDrawable(R.drawable.hi_checkbox_unselect);
						if(calllognumbers.contains(number)) {
							calllognumbers.remove(number);
						}
					}
				}				
			});				
		}
	}

	/**
	 * Returns the field itself rather than a copy, so later ticks show up in a list a caller
	 * already holds.
	 */
	public List getPhoneNumberList()
	{
		return calllognumbers;
	}	

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing parent with attachToRoot false gives the row the list's layout params while
		// leaving it to the adapter to add the row.
		return LayoutInflater.from(context).inflate(R.layout.hi_calllogs_list_item, parent, false);
	}
}
