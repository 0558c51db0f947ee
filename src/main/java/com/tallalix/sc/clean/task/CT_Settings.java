/*
 * Shows the task-cleaning settings screen: two switches whose states are stored through
 * CT_ConfigUtils as "1" or "0", and a list of installed apps, each with a switch that adds it to
 * or removes it from a comma-separated whitelist. On each resume the switches are synced from
 * config and a reload is scheduled five seconds later; AsyncTask_Data then builds, marks and sorts
 * the app list off the main thread and installs a fresh adapter. Per-row switches post messages to
 * mHandler, which updates the in-memory set and the counter and saves the whole whitelist again. A
 * native ad, once loaded, is inserted as an extra list row, but only after the app list has
 * finished loading.
 */
package com.tallalix.sc.clean.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.sc.clean.task.utils.CT_Utils;
import com.tallalix.sc.common.db.cleantask.CT_ConfigUtils;
import com.tallalix.sc.common.view.C_SwitchButton;
import com.tallalix.sc.common.view.C_TitleBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

public class CT_Settings extends Activity implements C_TitleBar.CallBack {

    /**
     * 标题栏
     */
    private C_TitleBar mTitleBar;
    /**
     * 自动清理
     */
    private TextView mCleanTv;
    /**
     * 低内存清理
     */
    private TextView mLowTv;
    private TextView mScreenTv;
    /**
     * 低内存清理的开关
     */
    private C_SwitchButton mLowmemBtn;
    /**
     * 屏幕关闭后清理后台的开关
     */
    private C_SwitchButton mScreenBtn;
    /**
     * 白名单应用的个数
     */
    private TextView mWNum;
    /**
     * 所有应用的个数
     */
    private TextView mANum;

    /**
     * 显示应用的ListView
     */
    private ListView mAppLv;
    /**
     * 获取的应用list集合
     */
    private List<CT_AppInfo> mAppList = new ArrayList<CT_AppInfo>();
    /**
     * AppListAdapter's constructor points this field at the list it is given, so after a load it
     * is the same object as mAppList, ad row included; handler messages index into it by row
     * position.
     */
    private List<CT_AppInfo> mAppListInfo = new ArrayList<CT_AppInfo>();
    private Context con;
    private AppListAdapter mAdapter;
    private View mLvHide;
    /**
     * Package names currently whitelisted; initData only adds to it, and being a set, a name read
     * twice is kept once.
     */
    private Set<String> pkg = new HashSet<String>();
    private String pkgNameNew = null;
    private String pkgString;

    /**
     * Count of listed apps that are whitelisted, not the size of pkg: a saved name for an app no
     * longer installed is in pkg but not counted here.
     */
    private int pkgLenght = 0;
    private CT_ConfigUtils mC_ConfigUtils = null;
    private final int MSG_Add_WHITE = 1;
    private final int MSG_REMOVE_WHITE = 2;
    private final int MSG_ADS_READY = 7;
    /**
     * Runs on the main thread, so list state, the counter text and the saved whitelist are all
     * changed from one thread even though the switch listeners only post messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_Add_WHITE:
                    int p = msg.arg1;
                    if (mAppListInfo.size() > 0) {
                        // The contains check makes repeated "checked" events for the same row
                        // harmless: the count goes up and the whitelist is saved only on the first
                        // one.
                        if (!pkg.contains(mAppListInfo.get(p).getmPkgName())) {
                            mAppListInfo.get(p).setmState(1);
                            pkg.add(mAppListInfo.get(p).getmPkgName());
                            pkgLenght += 1;
                            mWNum.setText(pkgLenght + "");
                            saveWhitePkgName();
                        }
                    }

                    break;
                case MSG_REMOVE_WHITE:
                    int m = msg.arg1;
                    if (mAppListInfo.size() > 0) {
                        // Mirror of the add case: only a name still in the set is removed, so the
                        // counter cannot drop twice for one app.
                        if (pkg.contains(mAppListInfo.get(m).getmPkgName())) {
                            mAppListInfo.get(m).setmState(0);
                            pkg.remove(mAppListInfo.get(m).getmPkgName());
                            pkgLenght -= 1;
                            mWNum.setText(pkgLenght + "");
                            saveWhitePkgName();
                        }
                    }
                    break;
                case MSG_ADS_READY:
					// 数据未加载完成时重新发送消息等待
					if (mAppList.size() > 0 && appsLoaded) {
						// For ten apps the ad goes in at index 4 and becomes the fifth row; with
						// four or fewer apps it is appended at the end.
						if (mAppList.size() > 4) {
							mAppList.add(4, new CT_AppInfo("ads", -1, 1));
						}else {
							mAppList.add(new CT_AppInfo("ads", -1, 1));
						}
						mLvHide.setVisibility(View.GONE);
						// If the load has finished, an adapter normally exists already and is only
						// refreshed; the else branch covers the case where none has been set.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						} else {
							mAdapter = new AppListAdapter(mAppList);
							mAppLv.setAdapter(mAdapter);
						}
					}else {
						// Re-posts the same message to the back of the queue, so the check repeats
						// until onPostExecute sets appsLoaded.
						mHandler.sendEmptyMessage(MSG_ADS_READY);
					}
                    break;

                default:
                    break;
            }
        }

        ;
    };
    /**
     * 获取所有的应用List
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // From Honeycomb on, the task runs on its own cached thread pool instead of the
            // default executor; older versions use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AsyncTask_Data()
                        .executeOnExecutor(Executors.newCachedThreadPool(),
                                getApplicationContext());
            } else {
                new AsyncTask_Data().execute(getApplicationContext());
            }
        }
    };

    private class AsyncTask_Data extends AsyncTask<Context, Integer, Boolean> {

        public AsyncTask_Data() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the old list and notifying the adapter empties the visible rows while the
            // new list is built in the background.
            if (mAppList != null) {
                mAppList.clear();
            }
			if (mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // initData replaces mAppList with a new list; the Boolean result is not used by
            // onPostExecute.
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Building a new adapter here also rebinds mAppListInfo to the freshly sorted
            // mAppList, so row positions in later messages match this list.
            mAdapter = new AppListAdapter(mAppList);
            mLvHide.setVisibility(View.GONE);
            mAppLv.setAdapter(mAdapter);
            // 设置所有应用的个数
            mANum.setText("/" + mAppList.size());
            mWNum.setText(pkgLenght + "");
            // The ad row may go in only now, after the apps have been counted.
            appsLoaded = true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_settings);
        con = getApplicationContext();
        mC_ConfigUtils = CT_ConfigUtils.getInstance(con);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //低内存清理
        if (mC_ConfigUtils.getlowmemOnOff().equals("1")) {
            mLowmemBtn.setChecked(true, false);
        } else {
            mLowmemBtn.setChecked(false, false);
        }
        // 屏幕关闭后清理后台
        if (mC_ConfigUtils.getScreenOnOff().equals("1")) {
            mScreenBtn.setChecked(true, false);
        } else {
            mScreenBtn.setChecked(false, false);
        }
        mLvHide.setVisibility(View.VISIBLE);
        // Each resume schedules a full reload after five seconds while the loading overlay mLvHide
        // is shown; onPostExecute hides it again.
        mHandler.postDelayed(mRunnable, 5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable keeps a reload scheduled in onResume from starting once
        // the screen has been left within those five seconds.
        mHandler.removeCallbacks(mRunnable);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAppList != null) {
            mAppList.clear();
        }
        if (mAppListInfo != null) {
            mAppListInfo.clear();
        }
        if (mAppLv != null) {
            mAppLv.setAdapter(null);
        }
    }

    private void initView() {
        // 实例化标题栏
        mTitleBar = (C_TitleBar) findViewById(R.id.ct_setTitlebar);
        // 为标题栏添加回调
        mTitleBar.setOnCallBack(this);
        mCleanTv = (TextView) findViewById(R.id.ct_auto_clean_tv);
        // The value read here, defaulting to "1", fills the placeholder in the auto-clean tip
        // text.
        String topNum = mC_ConfigUtils.getValue("persist.sys.ct_top_num", "1");
        mCleanTv.setText(String.format(getString(R.string.ct_auto_clean_tips),topNum));
        mLowTv = (TextView) findViewById(R.id.ct_low_memory);
        // The low-memory default is shown with a percent sign appended, e.g. a value of 20 becomes
        // "20%".
        String lowNum = mC_ConfigUtils.getlowmemDef() + "%";
        mLowTv.setText(String.format(getString(R.string.ct_low_memory),lowNum));
        mWNum = (TextView) findViewById(R.id.ct_white_num);
        mANum = (TextView) findViewById(R.id.ct_app_Num);
        mAppLv = (ListView) findViewById(R.id.ct_app_list);
        mLowmemBtn = (C_SwitchButton) findViewById(R.id.ct_lowmem_btn);
        mScreenBtn = (C_SwitchButton) findViewById(R.id.ct_screen_btn);
        mLvHide = findViewById(R.id.ct_list_hide);

        mLowmemBtn.setOnCheckedChangeListener(mLowChange);
        mScreenBtn.setOnCheckedChangeListener(mScreenChange);
        // The ad row's view is inflated once here and reused for every ad position in getView,
        // never recycled from the list.
        adsConvertView = LayoutInflater.from(con).inflate(R.layout.ct_cleantask_ads_list_item, null);
        NativeExpressAdView mAdView = (NativeExpressAdView)adsConvertView.findViewById(R.id.clear_setting_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
	    mAdView.loadAd(adRequest);
	    mAdView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
			    super.onAdLoaded();
			    Log.d("CT_Settings", "========onAdLoaded==========");
			    // Only a successful load triggers insertion of the ad row; a failed load is just
			    // logged and the list stays without an ad.
			    mHandler.sendEmptyMessage(MSG_ADS_READY);
		    }
		    @Override
		    public void onAdFailedToLoad(int i) {
			    super.onAdFailedToLoad(i);
			    Log.d("CT_Settings", "========onAdFailedToLoad==========");
		    }
	    });
    }
    boolean appsLoaded = false;
    /**
     * 获取所有应用信息，并根据白名单设置应用状态后排序
     */
    private void initData() {
        // The saved whitelist is a comma-joined string; an empty or null value leaves pkg as it
        // is.
        pkgString = mC_ConfigUtils.getWhitePkgName();
        if (!TextUtils.isEmpty(pkgString)) {
            String[] temp = pkgString.split(",");
            for (String name : temp) {
                pkg.add(name);
            }
        }

        mAppList = CT_Utils.getAppInfo(con);
        // Reset before recounting so that a reload does not add to the previous total.
        pkgLenght = 0;
        for (int i = 0; i < mAppList.size(); i++) {
            if (pkg.contains(mAppList.get(i).getmPkgName())) {
                mAppList.get(i).setmState(1);
                pkgLenght++;
            } else {
                mAppList.get(i).setmState(0);
            }
        }
        // Sorting happens after states are set, because ComparatorNames orders by state first.
        Collections.sort(mAppList, new ComparatorNames());
    }


    private class AppListAdapter extends BaseAdapter {

        public AppListAdapter(List<CT_AppInfo> mAppList) {
            mAppListInfo = mAppList;
        }

        @Override
        public int getCount() {
            return mAppListInfo.size();
        }

        @Override
        public CT_AppInfo getItem(int position) {
            return mAppListInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Ad rows are told apart from app rows by this type value; getView treats type 1 as
            // the ad.
            return mAppListInfo.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep ListView from handing an app row's recycled view to the ad
            // position or the other way round.
            return 2;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewCache holder = null;
            // Each listener created below captures this position, so when a view is recycled a new
            // listener is attached with the new row's position.
            final int mPos=position;
            if (convertView == null) {
                if (getItemViewType(position) != 1) {
                    holder = new ViewCache();
                    convertView = LayoutInflater.from(con).inflate(R.layout.ct_settings_listview_item, parent, false);
                    holder.icon = (ImageView) convertView.findViewById(R.id.ct_setting_icon);
                    holder.appName = (TextView) convertView.findViewById(R.id.ct_app_setting_name);
                    holder.btn = (C_SwitchButton) convertView.findViewById(R.id.ct_state_sbtn);

                    Drawable drawable = mAppListInfo.get(position).getmIcon();
                    holder.icon.setImageDrawable(drawable);
                    holder.appName.setText(mAppListInfo.get(position).getmAppName());
                    holder.btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            synchronized (mAppListInfo) {
                                if (isChecked) {
                                    Message m = new Message();
                                    m.what = MSG_Add_WHITE;
                                    m.arg1 = mPos;
                                    mHandler.sendMessage(m);
                                } else {
                                    Message m = new Message();
                                    m.what = MSG_REMOVE_WHITE;
                                    m.arg1 = mPos;
                                    mHandler.sendMessage(m);
                                }
                            }
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    // The shared ad view is used as is; it carries no ViewCache tag.
                    convertView = adsConvertView;
                }

            } else {
                // For a recycled app row, the cached views are refilled and the listener is
                // replaced so that toggling reports this row's position, not the old one.
                if (getItemViewType(position) != 1) {
                    holder = (ViewCache) convertView.getTag();
                    Drawable drawable = mAppListInfo.get(position).getmIcon();
                    holder.icon.setImageDrawable(drawable);
                    holder.appName.setText(mAppListInfo.get(position).getmAppName());
                    holder.btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            synchronized (mAppListInfo) {
                                if (isChecked) {
                                    Message m = new Message();
                                    m.what = MSG_Add_WHITE;
                                    m.arg1 = mPos;
                                    mHandler.sendMessage(m);
                                } else {
                                    Message m = new Message();
                                    m.what = MSG_REMOVE_WHITE;
                                    m.arg1 = mPos;
                                    mHandler.sendMessage(m);
                                }
                            }
                        }
                    });

                }
            }

            // The switch is set from the stored state on every bind, so a recycled view does not
            // keep the previous row's check mark.
            if (mAppListInfo.get(position).getmState() == 1) {
                holder.btn.setChecked(true, false);
            } else if (mAppListInfo.get(position).getmState() == 0) {
                holder.btn.setChecked(false, false);
            }

            return convertView;
        }

        class ViewCache {
            ImageView icon;
            TextView appName;
            C_SwitchButton btn;
        }

        class ViewAds {
            NativeExpressAdView mNativeView;
        }
    }

    CT_AppInfo adsAppInfo;
    View adsConvertView;

    /**
     * 按照应用的开启情况和名字进行排序，
     * 状态(1,0)
     */
    private class ComparatorNames implements Comparator<CT_AppInfo> {
        /**
         * Names are compared with the collation rules for Locale.CHINA rather than by raw
         * character codes.
         */
        RuleBasedCollator collator = (RuleBasedCollator) Collator
                .getInstance(Locale.CHINA);

        public ComparatorNames() {
            super();
        }

        @Override
        public int compare(CT_AppInfo lhs, CT_AppInfo rhs) {
            // rhs minus lhs puts state 1 first: lhs at 0 and rhs at 1 gives 1, so lhs sorts after
            // rhs and whitelisted apps lead the list.
            int stateDiff = rhs.getmState() - lhs.getmState();
            if (stateDiff == 0) {
                // Trimming and removing non-breaking spaces keeps leading or padded names from
                // sorting apart from otherwise equal ones.
                String name1 = lhs.getmAppName().trim().replace("\u00a0", "");
                String name2 = rhs.getmAppName().trim().replace("\u00a0", "");
                return collator.compare(name1, name2);
            } else {
                return stateDiff;
            }
        }

    }

    @Override
    public void onLeftClick() {
        Intent intent = new Intent();
        // The back key at onBackPressed returns the same result.
        this.setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onCenterClick() {
    }

    @Override
    public void onRightClick() {
    }

    /**
     * 低内存清理开关的状态变化
     */
    CompoundButton.OnCheckedChangeListener mLowChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes "1" or "0" straight to config on each toggle; onResume reads the same values
            // back to set the switch.
            if (isChecked) {
                mC_ConfigUtils.setlowmemOnOff("1");
            } else {
                mC_ConfigUtils.setlowmemOnOff("0");
            }
        }
    };
    /**
     * 屏幕关闭后清理开关的状态变化
     */
    CompoundButton.OnCheckedChangeListener mScreenChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mC_ConfigUtils.setScreenOnOff("1");
            } else {
                mC_ConfigUtils.setScreenOnOff("0");
            }
        }
    };

    /* 返回键，按下返回键时设置结果并关闭页面 */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 保存白名单，主要是添加所选中的内容
     */
    private void saveWhitePkgName() {
        // Rebuilds the whole string from pkg each time, e.g. {a, b} gives "a,b," and then "a,b"
        // once the trailing comma is cut.
        pkgNameNew = "";
        for (String str : pkg) {
            pkgNameNew += str + ",";
        }
        // An empty set leaves an empty string with no comma, so nothing is cut and an empty
        // whitelist is saved.
        if (pkgNameNew.contains(",") && pkgNameNew.length() > 0)
            pkgNameNew = pkgNameNew.substring(0, pkgNameNew.length() - 1);
        // 将所选中的信息保存
        mC_ConfigUtils.setWhitePkgName(pkgNameNew);
    }
}
