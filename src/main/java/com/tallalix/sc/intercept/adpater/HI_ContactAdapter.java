/*
 * Lists contacts with a checkbox on each row and shows a letter header wherever an item's sort
 * letters differ from the previous item's. getView reuses row views through a holder and fills in
 * the name, or the number when the name is empty. It then compares sort letters with the previous
 * item to decide the header and checks whether the item is in mSelectList. The selection list
 * belongs to the caller, who passes it in the constructor or in setSelectList. This adapter only
 * reads that list and sets no checkbox listener.
 */
package com.tallalix.sc.intercept.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalix.sc.intercept.R;

import java.util.ArrayList;
import java.util.List;

public class HI_ContactAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	
	private Context mCtx;

	List<HI_ContactModel> dataList;
	
	List<HI_ContactModel> mSelectList = new ArrayList<HI_ContactModel>();
	
	public HI_ContactAdapter(Context context,List<HI_ContactModel> dataList,List<HI_ContactModel> selectList){
		this.mCtx= context;
		inflater = LayoutInflater.from(mCtx);
		this.dataList = dataList;
		this.mSelectList = selectList;
	}
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HI_Contact_ViewHolder holder = null;
		if (convertView == null) {
			holder = new HI_Contact_ViewHolder();
			// With a null root, the row layout's own root layout params are not applied to the
			// inflated view.
			convertView = inflater.inflate(R.layout.hi_contact_list_item, null);
			holder.hi_contact_listitem_cbx_id = (CheckBox) convertView.findViewById(R.id.hi_contact_listitem_cbx_id);
			holder.hi_contact_listitem_text_num_id = (TextView) convertView.findViewById(R.id.hi_contact_listitem_text_num_id);
			holder.hi_contact_listitem_text_letter_id = (TextView) convertView.findViewById(R.id.hi_contact_listitem_text_letter_id);
			holder.hi_contact_listitem_linear_letter_id = (LinearLayout) convertView.findViewById(R.id.hi_contact_listitem_linear_letter_id);
			convertView.setTag(holder);
		} else {
			holder = (HI_Contact_ViewHolder) convertView.getTag();
		}
		
		HI_ContactModel hi_contactModel = dataList.get(position);

		
		String display_name = hi_contactModel.getDisplay_name();
		//如果没有联系人姓名就把号码设置上去
		if(!TextUtils.isEmpty(display_name)){
			holder.hi_contact_listitem_text_num_id.setText(display_name);
		} else {
			holder.hi_contact_listitem_text_num_id.setText(hi_contactModel.getPhoneNum().toString());
		}
		
		//获取对应的首字母
		String currentLetter = hi_contactModel.getSortLetters();
		String previewLetter;
		// The first item is compared with " ", so it gets a header unless its sort letters are
		// exactly one space.
		if(position - 1 >= 0) {
			previewLetter = dataList.get(position - 1).getSortLetters();
		} else {
			previewLetter = " ";
		}
		
		if(!previewLetter.equals(currentLetter)){
			holder.hi_contact_listitem_linear_letter_id.setVisibility(View.VISIBLE);
			holder.hi_contact_listitem_text_letter_id.setText(currentLetter);
		}else {
			holder.hi_contact_listitem_linear_letter_id.setVisibility(View.GONE);
		}
		
		//如果在选取列表里面就设置选上的标志
		boolean isSelected = false;
		
		if (mSelectList != null) {
			// HI_ContactModel defines no equals, so contains matches only the very objects held in
			// the selection list, not copies with equal fields.
			isSelected = mSelectList.contains(hi_contactModel);
		}
		
		// Set on every bind, so a recycled row never keeps the previous item's tick.
		holder.hi_contact_listitem_cbx_id.setChecked(isSelected);
		
		return convertView;
	}
	//设置更新选择列表的方法
	public void setSelectList(List <HI_ContactModel> selectList) {
		// Replaces the list by reference and redraws. A null list shows every box unticked.
		this.mSelectList = selectList;
		notifyDataSetChanged();
	}

	class HI_Contact_ViewHolder {
		CheckBox hi_contact_listitem_cbx_id;
		TextView hi_contact_listitem_text_num_id;
		TextView hi_contact_listitem_text_letter_id;
		LinearLayout hi_contact_listitem_linear_letter_id;

	}
}
