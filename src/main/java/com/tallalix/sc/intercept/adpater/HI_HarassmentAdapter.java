/*
 * Shows a list of HI_HarassmentNumber records, each row with a number, an optional display name
 * and a formatted time. getView recycles rows through a holder stored as the view's tag and reads
 * the record at the given position from dataList. restDataSource swaps in a new list and asks the
 * list view to redraw.
 */
package com.tallalix.sc.intercept.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallalix.sc.common.db.harassment.HI_HarassmentNumber;
import com.tallalix.sc.intercept.R;
import com.tallalix.sc.intercept.utils.HI_Utils_Local;

import java.util.ArrayList;
import java.util.List;

public class HI_HarassmentAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	public Context mContext;
	private List<HI_HarassmentNumber> dataList = new ArrayList<HI_HarassmentNumber>();

	/**
	 * The given list is kept by reference, so later changes by the caller reach this adapter but
	 * appear only after notifyDataSetChanged.
	 */
	public HI_HarassmentAdapter(Context context, List<HI_HarassmentNumber> dataList) {
		this.mContext = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * clear() empties the previous list before the new one is adopted by reference. A caller still
	 * holding the old list sees it emptied; the same list passed again is kept as it is.
	 */
	public void restDataSource(List<HI_HarassmentNumber> dataList) {
		if (this.dataList == null) {
			this.dataList = new ArrayList<HI_HarassmentNumber>();
		}
		if (this.dataList != dataList) {
			this.dataList.clear();
		}
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HI_Harassment_Holder holder = null;
		if (convertView != null) {
			holder = (HI_Harassment_Holder) convertView.getTag();
		} else {
			holder = new HI_Harassment_Holder();
			// Inflating against parent without attaching keeps the layout's root parameters for
			// the list row.
			convertView = inflater.inflate(R.layout.hi_listview_item, parent, false);

			holder.hi_listview_item_text_phonenum_id = (TextView) convertView
					.findViewById(R.id.hi_listview_item_text_phonenum_id);
			
			holder.hi_listview_item_text_phonename_id = (TextView) convertView
					.findViewById(R.id.hi_listview_item_text_phonename_id);
			
			holder.hi_listview_item_text_time_id = (TextView) convertView
					.findViewById(R.id.hi_listview_item_text_time_id);
			convertView.setTag(holder);
		}
		
		HI_HarassmentNumber harassmentNumber = dataList.get(position);
		
		String display_name = harassmentNumber.getDisplay_name();
			// Only a null name hides the name line. An empty name keeps the line visible but
			// blank.
			if (display_name != null) {
				holder.hi_listview_item_text_phonename_id.setVisibility(View.VISIBLE);
				holder.hi_listview_item_text_phonename_id.setText(display_name);
			} else {
				holder.hi_listview_item_text_phonename_id.setVisibility(View.GONE);
			}
		
		
		holder.hi_listview_item_text_phonenum_id.setText(harassmentNumber.getNumber());
		
		
		// The long from getTime is formatted by HI_Utils_Local with the context given to the
		// constructor.
		long time = harassmentNumber.getTime();
		String t = HI_Utils_Local.toFormatDateTime(time, mContext);
		holder.hi_listview_item_text_time_id.setText(t);
				
		return convertView;
		
	}
	/**
	 * Caches the row's three text views so that a recycled row skips findViewById.
	 */
	class HI_Harassment_Holder {
		TextView hi_listview_item_text_phonenum_id;
		TextView hi_listview_item_text_phonename_id;
		TextView hi_listview_item_text_time_id;
	}
}
