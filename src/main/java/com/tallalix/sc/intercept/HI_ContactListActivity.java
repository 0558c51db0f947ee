/*
 * Lets the user pick contacts from the phone's contact list and sends the picks back to the
 * activity that started it. Each resume shows a loading dialog and starts an AsyncTask that reads
 * and sorts the contacts on a background thread. The task's result goes through mHandler on the
 * main thread, which hides the dialog and builds an adapter over dataListContacts, with
 * resultModelList as the selection. Row taps add or remove contacts in resultModelList and enable
 * or disable the add button. That button returns resultModelList with RESULT_OK, and the selection
 * survives reloads because only dataListContacts is replaced.
 */
package com.tallalix.sc.intercept;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.logs.HI_Log;
import com.tallalix.sc.common.view.C_LoadingDialog;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.intercept.adpater.HI_ContactAdapter;
import com.tallalix.sc.intercept.adpater.HI_ContactModel;
import com.tallalix.sc.intercept.utils.HI_HarassmentUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class HI_ContactListActivity extends C_GlobalActivity implements C_TitleBar.CallBack {
	
	
	/**
	 * Links the message sent in onPostExecute to the only branch mHandler handles; any other what
	 * value is ignored.
	 */
	private final static int MSG_LOAD_DATA_FINISH_WHAT = 101;

	private C_TitleBar hi_contact_title_id;
	private Button hi_contact_button_addblacklist_id;
	private TextView hi_contact_tv_empty_id;
	private ListView hi_contact_listview_id;
	private HI_ContactAdapter hi_contactAdapter = null;
	private C_LoadingDialog mAlertDialog = null;


	/**
	 * Selected contacts, handed by reference to each new adapter and returned by the add button;
	 * it is not cleared on reload, so picks stay across resumes.
	 */
	private List<HI_ContactModel> resultModelList = new ArrayList<HI_ContactModel>();
	/**
	 * Rows currently shown; replaced as a whole by each load, and click positions index into it.
	 */
	private List<HI_ContactModel> dataListContacts = new ArrayList<HI_ContactModel>();

	private HI_HarassmentUtil hi_HarassmentUtils = null;

	/**
	 * Handles the load-finished message, whose obj is the newly loaded list. The list is shown only
	 * when at least one contact was loaded; otherwise the empty hint is shown. A new adapter is
	 * built on every load.
	 */
	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			int what  = msg.what;
			if(MSG_LOAD_DATA_FINISH_WHAT == what){
				
				hideMyDialog();
				// Takes the task's list by reference, so click positions match the adapter built
				// next over the same list.
				dataListContacts = (List<HI_ContactModel>) msg.obj;
				
				if(null != dataListContacts && dataListContacts.size() > 0 && null !=resultModelList){
					
					hi_contact_listview_id.setVisibility(View.VISIBLE);
					hi_contact_tv_empty_id.setVisibility(View.GONE);
					hi_contactAdapter = new HI_ContactAdapter(HI_ContactListActivity.this,
							dataListContacts
							, resultModelList);
					hi_contact_listview_id.setAdapter(hi_contactAdapter);
				}else{
					
					hi_contact_tv_empty_id.setVisibility(View.VISIBLE);
					hi_contact_listview_id.setVisibility(View.GONE);
				}
			}
		}
	};

	AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Each row view must hold a CheckBox with this id, or the cast below fails.
			CheckBox cbx = (CheckBox) view
					.findViewById(R.id.hi_contact_listitem_cbx_id);
			// Toggles membership by contains, so matching uses the model's equals; tapping row 3
			// twice adds dataListContacts.get(3) and then removes it, leaving the selection as
			// before.
			boolean isSelected = !resultModelList
					.contains(dataListContacts.get(position));
			HI_Log.logI("setOnItemClickListener->isSelected = " + isSelected);
			if (isSelected) {
				cbx.setChecked(isSelected);
				resultModelList.add(dataListContacts.get(position));
			} else {
				cbx.setChecked(isSelected);
				resultModelList.remove(dataListContacts.get(position));
			}
			// Gives the adapter the updated selection after every toggle.
			hi_contactAdapter.setSelectList(resultModelList);
			// The button follows the selection size: the first pick enables it and removing the
			// last pick disables it; it is only touched when its state must change.
			if ((resultModelList != null && resultModelList.size() > 0)
					&& !hi_contact_button_addblacklist_id.isEnabled()) {
				hi_contact_button_addblacklist_id.setEnabled(true);
			} else if ((resultModelList != null && resultModelList.size() == 0)
					&& hi_contact_button_addblacklist_id.isEnabled()) {
				hi_contact_button_addblacklist_id.setEnabled(false);
			}
		}
	};

	/**
	 * Creates the dialog lazily; hideMyDialog drops it, so each later show builds a fresh one.
	 */
	private void showMyDialog() {
		
		if(null == mAlertDialog){
			mAlertDialog = new C_LoadingDialog(this);
		}
		mAlertDialog.show();
	}

	/**
	 * Dismisses the dialog and drops the reference; with no dialog it does nothing.
	 */
	private void hideMyDialog() {
		if (null != mAlertDialog) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hi_contact_list_layout);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog stays up until mHandler receives the loaded list.
		showMyDialog();
		if (null != resultModelList && resultModelList.size() > 0) {
			hi_contact_button_addblacklist_id.setClickable(true);
		}
		// Reloads contacts on every resume while keeping the current selection.
		returnContactData(this,dataListContacts);
		
	}

	/**
	 * Must run after setContentView, since every view here is looked up by id.
	 */
	void init() {
		
		hi_HarassmentUtils = HI_HarassmentUtil.getInstance();

		hi_contact_title_id = (C_TitleBar) findViewById(R.id.hi_contact_title_id);
		hi_contact_title_id.setOnCallBack(this);
		
		hi_contact_listview_id = (ListView) findViewById(R.id.hi_contact_listview_id);
		hi_contact_listview_id.setOnItemClickListener(listViewListener);

		hi_contact_button_addblacklist_id = (Button) findViewById(R.id.hi_contact_button_addblacklist_id);
		hi_contact_button_addblacklist_id
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent reIntent = new Intent();
						// The cast holds because resultModelList is created as an ArrayList, which
						// is Serializable.
						reIntent.putExtra("Contacts",
								(Serializable) resultModelList);
						HI_ContactListActivity.this.setResult(Activity.RESULT_OK,
								reIntent);
						HI_ContactListActivity.this.finish();
					}
				});

		hi_contact_tv_empty_id = (TextView) findViewById(R.id.hi_contact_tv_empty_id);
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onCenterClick() {

	}

	@Override
	public void onRightClick() {

	}

	/**
	 * Builds a new task on each call and runs it on a new cached thread pool; the result arrives
	 * on the main thread through onPostExecute.
	 */
	public void returnContactData(Context context, List<HI_ContactModel> list) {

		AsyncTaskLoadContacts async = new AsyncTaskLoadContacts(context);
		if (async.getStatus() != AsyncTask.Status.RUNNING) {
			async.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	
	/**
	 * Inner class, so it reaches the activity's hi_HarassmentUtils and mHandler directly.
	 */
	class AsyncTaskLoadContacts extends AsyncTask<Void, Void, List<HI_ContactModel>>{
		
		private Context mCtx;
		
		AsyncTaskLoadContacts(Context context){
			mCtx = context;
		}

		/**
		 * Fills and sorts a new list off the main thread and returns it; the handler then puts it
		 * in dataListContacts, so the list that the shown rows read is never changed here.
		 */
		@Override
		protected List<HI_ContactModel> doInBackground(Void... params) {
			
			List<HI_ContactModel> list = new ArrayList<HI_ContactModel>();
			hi_HarassmentUtils.getPhoneContacts(mCtx, list);
			// Sorting happens before the list is returned, so row positions follow the sorted
			// order.
			hi_HarassmentUtils.sortLetters(mCtx, list);
			return list;
		}
		
		@Override
		protected void onPostExecute(List<HI_ContactModel> result) {
			super.onPostExecute(result);
			
			// Passing the result through mHandler lets onDestroy discard a message that is still
			// queued.
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_DATA_FINISH_WHAT;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != mHandler){
			mHandler.removeCallbacksAndMessages(null);
		}
		// A load still running would leave the dialog on the closed screen.
		hideMyDialog();
		resultModelList = null;
		dataListContacts = null;
	}

}
