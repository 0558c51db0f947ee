/*
 * Lists the apps returned by NWM_FireWallUtil, highest flowvalue first, each with a Wi-Fi and a
 * mobile toggle, plus two header checkboxes that set or summarise all apps at once. onCreate shows
 * a loading dialog, hides the list and posts LoadRunnable on a main-thread Handler after 300 ms;
 * the runnable fills apps and sends UPDATE_VIEW back, and updateView then closes the dialog, binds
 * the adapter and syncs both headers. The apps array is shared by the adapter, the listeners and
 * the header logic. Each toggle sets dirty, and onPause or onDestroy then saves and reinitialises
 * the rules through NWM_FireWallUtil once.
 */
package com.tallalix.sc.network.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.view.C_LoadingDialog;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.network.monitor.utils.NWM_FireWallUtil;
import com.tallalix.sc.network.monitor.utils.NWM_FireWallUtil.AppInfo;
import com.tallalix.sc.network.monitor.utils.NWM_PhoneInfoUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

public class NWM_FireWallMainActivity extends C_GlobalActivity
		implements OnClickListener, C_TitleBar.CallBack {
	private static final String TAG = "NWM_FireWallMainActivity";
	/**
	 * Selectors for updatCheckboxImage: 0 picks the Wi-Fi header, 1 the mobile one.
	 */
	private static final int WIFI_INDEX = 0;
	private static final int MOBILE_INDEX = 1;
	private static final int UPDATE_VIEW = 1;

	private C_TitleBar nwm_firewall_title_bar;
	private ListView listview = null;
	private CheckBox mWifiBox;
	private CheckBox mMobileBox;
	/**
	 * Set by any toggle and cleared after the rules are saved, so onPause and onDestroy write only
	 * when something changed.
	 */
	private boolean dirty = false;
	private C_LoadingDialog mAlertDialog = null;
	private Handler mLoadHandler;
	/**
	 * Null until LoadRunnable has run; the header listeners and updatCheckboxImage read its
	 * length, so they depend on loading having finished.
	 */
	private AppInfo[] apps;
	private int internetapp;
	private TextView mAppInternetText;
	/**
	 * Runs on the main thread, since it is posted to the Handler built in onCreate; once the list
	 * is ready it hands off to updateView through an UPDATE_VIEW message.
	 */
	Runnable LoadRunnable = new Runnable() {
		public void run() {
			prepareApplicationsList();
			if (mLoadHandler != null) {
				Message msg = new Message();
				msg.what = UPDATE_VIEW;
				mLoadHandler.sendMessage(msg);
			}
		}
	};

	private void showMyDialog() {
		if (mAlertDialog == null)
			mAlertDialog = new C_LoadingDialog(this);
		mAlertDialog.show();
	}

	/**
	 * Dismisses and forgets the dialog, so the next showMyDialog builds a fresh one; does nothing
	 * when none is open.
	 */
	private void hideMyDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request has to come before setContentView, as the window feature API
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		try {
			// The flag is looked up by reflection; failures are ignored
			final Field FLAG_HARDWARE_ACCELERATED = WindowManager.LayoutParams.class.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
			// Passing the flag value as both value and mask turns on just that bit and leaves the
			// other window flags alone.
			getWindow().setFlags(FLAG_HARDWARE_ACCELERATED.getInt(null), FLAG_HARDWARE_ACCELERATED.getInt(null));
		} catch (Exception e) {
		}

		dirty = false;
		checkPreferences();
		setContentView(R.layout.nwm_firewallmain);
		// A negative result reveals the support notice view; otherwise it keeps its layout
		// visibility.
		if (NWM_PhoneInfoUtils.isSupportNetworkManger() < 0) {
			findViewById(R.id.nwm_firewall_support_view).setVisibility(
					View.VISIBLE);
		}

		listview = (ListView) findViewById(R.id.network_firewall_list);
		mWifiBox = (CheckBox) findViewById(R.id.nwm_wifi_checkbox);
		mMobileBox = (CheckBox) findViewById(R.id.nwm_mobile_checkbox);

		mWifiBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// getChildAt covers only rows currently on screen, so other indexes return null
				// and are skipped; those rows pick up the new state from selected_wifi when
				// getView rebinds them.
				for (int i = 0; i < apps.length; i++) {
					LinearLayout layout = (LinearLayout) listview
							.getChildAt(i);
					if (layout != null) {
						updatButtonImage(
								layout.findViewById(R.id.nwm_itemcheck_wifi),
								isChecked);
					}

					// The model change covers every app, not only the visible rows.
					AppInfo application = (AppInfo) listview.getAdapter()
							.getItem(i);
					application.selected_wifi = isChecked;
				}

				if (isChecked)
					mWifiBox.setButtonDrawable(R.drawable.nwm_wifi_checkbox_select);
				else
					mWifiBox.setButtonDrawable(R.drawable.nwm_wifi_checkbox_unselect);

				dirty = true;
			}
		});

		mMobileBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same pass as the Wi-Fi header, applied to the mobile buttons and
				// selected_mobile.
				for (int i = 0; i < apps.length; i++) {
					LinearLayout layout = (LinearLayout) listview
							.getChildAt(i);
					if (layout != null) {
						updatButtonImage(
								layout.findViewById(R.id.nwm_itemcheck_mobile),
								isChecked);
					}

					AppInfo application = (AppInfo) listview.getAdapter()
							.getItem(i);
					application.selected_mobile = isChecked;
				}

				if (isChecked)
					mMobileBox.setButtonDrawable(R.drawable.nwm_mobile_checkbox_select);
				else
					mMobileBox.setButtonDrawable(R.drawable.nwm_mobile_checkbox_unselect);

				dirty = true;
			}
		});

		showMyDialog();
		listview.setVisibility(View.INVISIBLE);

		mLoadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_VIEW:
					updateView();
					break;

				default:
					break;
				}
			}
		};

		// Posting instead of calling directly lets onCreate finish and the loading dialog appear
		// before the list is built on this same thread.
		mLoadHandler.postDelayed(LoadRunnable, 300);

		mAppInternetText = (TextView) findViewById(R.id.nwm_permission_internet);
		// internetapp is still 0 here; updateView rewrites this text with the real count.
		mAppInternetText.setText(String.format(
				getString(R.string.nwm_permission_internet_text), internetapp));

		nwm_firewall_title_bar = (C_TitleBar) findViewById(R.id.nwm_firewall_title_bar);
		nwm_firewall_title_bar.setOnCallBack(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void applyOrSaveRules() {
		NWM_FireWallUtil.saveRules(this);
	}

	/**
	 * The adapter has to be set before the header sync, because updatCheckboxImage reads items
	 * through listview.getAdapter().
	 */
	private void updateView() {
		hideMyDialog();
		listview.setVisibility(View.VISIBLE);
		mAppInternetText.setText(String.format(
				getString(R.string.nwm_permission_internet_text), internetapp));

		showApplicationsList();
		updatCheckboxImage(WIFI_INDEX);
		updatCheckboxImage(MOBILE_INDEX);
	}

	private void prepareApplicationsList() {
		if (NWM_FireWallUtil.getApplicationsNeedRelload()) {
			apps = NWM_FireWallUtil.reloadApps(this);
		} else {
			apps = NWM_FireWallUtil.getApps(this);
		}

		internetapp = apps.length;
		// Sorts by flowvalue, highest first: values 5, 20, 10 end up as 20, 10, 5; equal values
		// compare as 0.
		Arrays.sort(apps, new Comparator<AppInfo>() {
			public int compare(AppInfo o1, AppInfo o2) {
				return o1.flowvalue < o2.flowvalue ? 1
						: (o1.flowvalue > o2.flowvalue ? -1 : 0);
			}
		});
	}

	private void showApplicationsList() {
		final LayoutInflater inflater = getLayoutInflater();

		// Adapter over apps with a hand-built row; the holder caches the views so a recycled row
		// skips findViewById.
		ListAdapter adapter = new ArrayAdapter<AppInfo>(this,
				R.layout.nwm_simple_list_item_5, R.id.nwm_itemtext, apps) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ListEntry entry;

				if (convertView == null) {
					// Inflate a new view
					convertView = inflater.inflate(
							R.layout.nwm_simple_list_item_5, parent, false);
					entry = new ListEntry();
					entry.box_wifi = (ImageButton) convertView
							.findViewById(R.id.nwm_itemcheck_wifi);
					entry.box_mobile = (ImageButton) convertView
							.findViewById(R.id.nwm_itemcheck_mobile);
					entry.text = (TextView) convertView
							.findViewById(R.id.nwm_itemtext);
					entry.icon = (ImageView) convertView
							.findViewById(R.id.nwm_itemicon);

					// Click listeners are attached once per inflated row; the app they act on
					// comes from the tag reset on each bind.
					entry.box_wifi.setOnClickListener(NWM_FireWallMainActivity.this);
					entry.box_mobile.setOnClickListener(NWM_FireWallMainActivity.this);

					convertView.setTag(entry);
				} else {
					// Convert an existing view
					entry = (ListEntry) convertView.getTag();
				}

				AppInfo app = apps[position];
				entry.app = app;
				entry.text.setText(app.toString());
				entry.icon.setBackgroundDrawable(app.cached_icon);

				ImageButton box_wifi = entry.box_wifi;
				// Retagging on every bind keeps a recycled button pointing at the app now in this
				// row, which onClick reads.
				box_wifi.setTag(app);
				updatButtonImage(box_wifi, app.selected_wifi);
				ImageButton box_mobile = entry.box_mobile;
				box_mobile.setTag(app);
				updatButtonImage(box_mobile, app.selected_mobile);

				return convertView;
			}
		};

		listview.setAdapter(adapter);
	}

	/**
	 * Saves first, then calls initFireWallRule, and clears dirty so a later onDestroy does not
	 * save the same changes again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (dirty) {
			applyOrSaveRules();
			NWM_FireWallUtil.initFireWallRule(this);
			dirty = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dirty) {
			applyOrSaveRules();
			NWM_FireWallUtil.initFireWallRule(this);
			dirty = false;
		}
		// Removes the pending LoadRunnable and any queued UPDATE_VIEW, so updateView never runs on
		// a destroyed activity.
		if (mLoadHandler != null) {
			mLoadHandler.removeCallbacks(LoadRunnable);
			mLoadHandler.removeCallbacksAndMessages(null);
			mLoadHandler = null;
		}
		// The dropped UPDATE_VIEW would have closed the loading dialog, so it is closed here.
		hideMyDialog();
	}

	@Override
	public void onClick(View v) {
		// The tag is the AppInfo bound in getView; without one the click is ignored.
		AppInfo app = (AppInfo) v.getTag();
		if (app == null)
			return;

		int id = v.getId();
		if (id == R.id.nwm_itemcheck_wifi) {
			app.selected_wifi = !app.selected_wifi;
			updatButtonImage(v, app.selected_wifi);
			// Recomputes the header from all apps so it turns full, empty or partial to match.
			updatCheckboxImage(WIFI_INDEX);
			dirty = true;
		} else if (id == R.id.nwm_itemcheck_mobile) {
			app.selected_mobile = !app.selected_mobile;
			updatButtonImage(v, app.selected_mobile);
			updatCheckboxImage(MOBILE_INDEX);
			dirty = true;
		}
	}

	/**
	 * Counts selected items over the whole adapter. All selected checks the header, none unchecks
	 * it, anything else shows the partial image without changing its checked state; 3 of 5
	 * selected gives the partial image. With no apps, 0 equals the length, so the header shows as
	 * fully selected.
	 */
	private void updatCheckboxImage(int index) {
		int selectcount = 0;
		for (int i = 0; i < apps.length; i++) {
			if (index == WIFI_INDEX) {
				AppInfo application = (AppInfo) listview.getAdapter()
						.getItem(i);
				if (application.selected_wifi) {
					selectcount++;
				}
			} else if (index == MOBILE_INDEX) {
				AppInfo application = (AppInfo) listview.getAdapter()
						.getItem(i);
				if (application.selected_mobile) {
					selectcount++;
				}
			}
		}

		if (index == WIFI_INDEX) {
			if (selectcount == apps.length) {
				// setChecked fires the header listener when the state changes, which rewrites
				// every app to the same value and sets dirty.
				mWifiBox.setChecked(true);
				mWifiBox.setButtonDrawable(R.drawable.nwm_wifi_checkbox_select);
			} else if (selectcount == 0) {
				mWifiBox.setChecked(false);
				mWifiBox.setButtonDrawable(R.drawable.nwm_wifi_checkbox_unselect);
			} else {
				mWifiBox.setButtonDrawable(R.drawable.nwm_wifi_checkbox_part_select);
			}
		} else if (index == MOBILE_INDEX) {
			if (selectcount == apps.length) {
				mMobileBox.setChecked(true);
				mMobileBox.setButtonDrawable(R.drawable.nwm_mobile_checkbox_select);
			} else if (selectcount == 0) {
				mMobileBox.setChecked(false);
				mMobileBox.setButtonDrawable(R.drawable.nwm_mobile_checkbox_unselect);
			} else {
				mMobileBox.setButtonDrawable(R.drawable.nwm_mobile_checkbox_part_select);
			}
		}
	}

	/**
	 * Picks the pressed or normal background by which button the view is; a view with another id
	 * is left unchanged.
	 */
	private void updatButtonImage(View v, boolean press) {
		int id = v.getId();
		if (id == R.id.nwm_itemcheck_wifi) {
			if (press) {
				v.setBackgroundResource(R.drawable.nwm_wlan_imagebutton_press);
			} else {
				v.setBackgroundResource(R.drawable.nwm_wlan_imagebutton);
			}
		} else if (id == R.id.nwm_itemcheck_mobile) {
			if (press) {
				v.setBackgroundResource(R.drawable.nwm_mobile_imagebutton_press);
			} else {
				v.setBackgroundResource(R.drawable.nwm_mobile_imagebutton);
			}
		}
	}

	/**
	 * Deletes the AllowedUids and Interfaces keys if present, committing only when at least one
	 * was removed.
	 */
	private void checkPreferences() {
		final SharedPreferences prefs = getSharedPreferences(
				NWM_FireWallUtil.PREFS_NAME,
				Context.MODE_MULTI_PROCESS);
		Editor edit = prefs.edit();
		boolean needsCommit = false;
		if (prefs.contains("AllowedUids")) {
			edit.remove("AllowedUids");
			needsCommit = true;
		}
		if (prefs.contains("Interfaces")) {
			edit.remove("Interfaces");
			needsCommit = true;
		}
		if (needsCommit) {
			edit.commit();
		}
	}

	/**
	 * View holder kept in a row's tag so getView can rebind a recycled row without looking up its
	 * views again.
	 */
	static private class ListEntry {
		private AppInfo app;
		private ImageButton box_wifi;
		private ImageButton box_mobile;
		private TextView text;
		private ImageView icon;
	}

	/**
	 * The title bar's left button closes the screen; the center and right callbacks do nothing.
	 */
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
}
