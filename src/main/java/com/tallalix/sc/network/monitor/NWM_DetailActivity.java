/*
 * Shows how much traffic each installed app used on one network (SIM 1, SIM 2 or WLAN) over one
 * period (today or this month), largest first. Two buttons open PopupWindow dropdowns, and a pick
 * calls updateViewBySelect, which shows a loading dialog and runs prepareDetailData on a new
 * thread. That method reads per-uid RX/TX records through NWM_DBTableDAO, joins them to the
 * installed packages by uid and refills mAppList. The thread then sends UPDATE_VIEW to
 * mFreshHandler, whose updateView runs on the main thread: it sorts the list, gives AppAdapter a
 * copy and hides the dialog. mAppList, mNetWorkType and mUseDate are shared by the loader thread
 * and the main thread.
 */
package com.tallalix.sc.network.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.buried.utils.BS_WriteToSdcard;
import com.tallalix.sc.common.view.C_LoadingDialog;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;
import com.tallalix.sc.network.monitor.database.NWM_TrafficAppModel;
import com.tallalix.sc.network.monitor.database.NWM_TrafficModel;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets title bar events through C_TitleBar.CallBack; only the left button acts, and it finishes
 * the screen.
 */
public class NWM_DetailActivity extends C_GlobalActivity implements View.OnClickListener,C_TitleBar.CallBack {
    private static final String TAG = "NWM_DetailActivity";

    /**
     * INDEX_TODAY and INDEX_MONTH equal the positions of the two entries in listdate, so a date
     * pick's position is used as the period directly.
     */
    private static final int INDEX_TODAY = 0;

    private static final int INDEX_MONTH = 1;

    /**
     * These equal the positions in listnetwork on dual-SIM projects; on single-SIM projects that
     * list has two entries, and the network popup maps position 1 to INDEX_WLAN.
     */
    private static final int INDEX_SIM1 = 0;

    private static final int INDEX_SIM2 = 1;

    private static final int INDEX_WLAN = 2;

    private static final String SYMBOL_COMMA = ",";

    /**
     * The only message mFreshHandler acts on; each finished load sends one.
     */
    private static final int UPDATE_VIEW = 1;

    /**
     * Current network and period, both 0 (SIM 1, today) by default; set by setupView,
     * updateViewBySelect and prepareDetailData, and read by the loader thread.
     */
    private int mNetWorkType;

    private int mUseDate;

    private ListView mListView;

    private TextView mDetailText;

    private AppAdapter mListAdapter;

    /**
     * Rows built by the last load: filled on the loader thread and sorted on the main thread in
     * updateView. AppAdapter keeps its own copy, so clearing this list for a new load leaves the
     * rows on screen unchanged.
     */
    private ArrayList<AppInfo> mAppList;
    /**
     * The dropdown that is open now, shared by both buttons; it is set to null after a pick, by
     * the back key, when the network popup is dismissed, and in onDestroy.
     */
    PopupWindow pw;

    private Handler mFreshHandler;

    private boolean mCleanFlag = false;

    private C_TitleBar mC_TitleBar;
    private Button mSpinnerNetwork;
    private Button mSpinnerDate;

    /**
     * Last position picked in each popup. The start value of -1 matches no position, so the first
     * pick in each popup always reloads; picking the same entry again only closes the popup.
     */
    int clickPsition = -1;
    int clickDatePsition = -1;
    BS_WriteToSdcard mBS_WriteToSdcard = null;

    /**
     * One list row: the label and icon of a package, its summed received bytes (foreByte), sent
     * bytes (backByte) and their total (appValue), and the text form of each from
     * NWM_Utils.getPreciseFlowStringByLong.
     */
    public class AppInfo {
        public String appName = "";

        public Drawable appIcon = null;

        public String appFlow = "";

        public String foreFlow = "";

        public String backFlow = "";

        public long appValue = 0;

        public long foreByte = 0;

        public long backByte = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before the content view is set, or the window rejects it,
        // so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle param = intent.getExtras();
        setContentView(R.layout.nwm_detailactivity);
        mBS_WriteToSdcard = BS_WriteToSdcard.getInstance(this);

        // setupView also starts the first load for the default network and period.
        setupView();
    }

    private C_LoadingDialog mAlertDialog = null;

    /**
     * The dialog is created on the first show and dropped on hide, so each load cycle gets a new
     * C_LoadingDialog; a second show while one is up reuses the same one.
     */
    private void showMyDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new C_LoadingDialog(this);
        }
        mAlertDialog.show();
    }
    private void hideMyDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
    ArrayList<String> list;

    /**
     * Fills both dropdown lists, picks the starting network, wires both popups, shows the loading
     * state and starts the first background load.
     */
    public void setupView() {
        mC_TitleBar  = (C_TitleBar)findViewById(R.id.nwm_detail_title_bar);
        mC_TitleBar.setOnCallBack(this);
        mSpinnerNetwork = (Button) findViewById(R.id.nwm_spinner_network);
        mSpinnerNetwork.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.nwm_button_down_arrow));
        mSpinnerDate = (Button) findViewById (R.id.nwm_spinner_date);
        mSpinnerDate.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.nwm_button_down_arrow));

        // On single-SIM projects only two networks are listed, so a position here does not line up
        // with INDEX_WLAN.
        if(NWM_Utils.isSingleSIMProject(this)){
            listnetwork.add(getString(R.string.nwm_sim_single_text));
            listnetwork.add(getString(R.string.nwm_wlan_text));
        }else{
            listnetwork.add (getString (R.string.nwm_sim1_text));  //0
            listnetwork.add (getString (R.string.nwm_sim2_text));  //1
            listnetwork.add (getString (R.string.nwm_wlan_text));  //2
        }
        listdate.add (getString (R.string.nwm_date_today_text));  //0
        listdate.add (getString (R.string.nwm_date_month_text));  //1

        if(NWM_Utils.isSingleSIMProject(this)){
            mSpinnerNetwork.setText(listnetwork.get(0));
        }else{
            // On dual-SIM projects the screen starts on SIM 2 only when SIM 2 is present and SIM 1
            // is not; otherwise mNetWorkType keeps its default, INDEX_SIM1.
            if(NWM_Utils.getSim2Insert(this) && !NWM_Utils.getSim1Insert(this)){
                mSpinnerNetwork.setText (listnetwork.get(1));//sim2
                mNetWorkType = INDEX_SIM2;
            }else{
                mSpinnerNetwork.setText(listnetwork.get(0));
            }
        }
        mSpinnerNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBS_WriteToSdcard.setBuryAcId6("0205");
                Context mContext = NWM_DetailActivity.this;
                LayoutInflater inflater = getLayoutInflater();
                View myView = inflater.inflate(R.layout.nwm_dropdownpop, null);
                // The arrow points up while the popup is open; the dismiss listener turns it back
                // down.
                mSpinnerNetwork.setBackgroundResource(R.drawable.nwm_button_up_arrow);
                pw = new PopupWindow(myView);
                pw.setWidth(getResources().getDimensionPixelSize(R.dimen.nwm_detail_spinner_width));
                pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                Drawable mBackgroundDrawable = getResources().getDrawable(
                        R.drawable.nwm_setting_background_rr);
                pw.setBackgroundDrawable(mBackgroundDrawable);
                // A focusable popup with a background and outside touch enabled closes when the
                // user touches outside it or presses back, and that fires onDismiss.
                pw.setFocusable(true);
                pw.setOutsideTouchable(true);
                pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing pw here also covers a close caused by an outside touch, where
                        // no item click ran.
                        pw = null;
                        mSpinnerNetwork.setBackgroundResource(R.drawable.nwm_button_down_arrow);
                    }
                });
                pw.showAsDropDown(mSpinnerNetwork);
                ListView lv = (ListView) myView.findViewById(R.id.nwm_lv_pop);
                lv.setAdapter(new ListViewAdapter(mContext, listnetwork));

                Drawable line = getResources().getDrawable(R.drawable.nwm_item_line);
                lv.setDivider(line);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        mSpinnerNetwork.setText(listnetwork.get(position));
                        if (clickPsition != position)
                        {
                            int networktype;
                            clickPsition = position;
                            // The position is used as the network type as it stands, which matches
                            // the dual-SIM list.
                            networktype=position;
                            // On single SIM projects the second entry is WLAN
                            if(NWM_Utils.isSingleSIMProject(NWM_DetailActivity.this)){
                                if (position==1)
                                    networktype=INDEX_WLAN;
                            }
                            // mUseDate keeps the period already chosen, so only the network
                            // changes.
                            updateViewBySelect(networktype, mUseDate);
                        }

                        // Dismissing this popup also fires its onDismiss, which clears pw too.
                        if (pw != null) {
                            if (pw.isShowing()) {
                                pw.dismiss();
                            }
                            pw = null;
                        }
                    }
                });
            }
        });
        mSpinnerDate.setText (listdate.get(0));
        mSpinnerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBS_WriteToSdcard.setBuryAcId6("0206");
                Context mContext = NWM_DetailActivity.this;
                LayoutInflater inflater = getLayoutInflater();
                View myView = inflater.inflate(R.layout.nwm_dropdownpop, null);
                mSpinnerDate.setBackgroundResource(R.drawable.nwm_button_up_arrow);
                pw = new PopupWindow(myView);
                pw.setWidth(getResources().getDimensionPixelSize(R.dimen.nwm_detail_spinner_width));
                pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                Drawable mBackgroundDrawable = getResources().getDrawable(
                        R.drawable.nwm_setting_background_rr);
                pw.setBackgroundDrawable(mBackgroundDrawable);
                pw.setFocusable(true);
                pw.setOutsideTouchable(true);
                // Unlike the network popup, this listener only resets the arrow; pw is cleared in
                // the item click or by the back key.
                pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mSpinnerDate.setBackgroundResource(R.drawable.nwm_button_down_arrow);
                    }
                });
                pw.showAsDropDown(mSpinnerDate);
                ListView lv = (ListView) myView.findViewById(R.id.nwm_lv_pop);

                Drawable line = getResources().getDrawable(R.drawable.nwm_item_line);
                lv.setDivider(line);

                lv.setAdapter(new ListViewAdapter(mContext, listdate));

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

                        mSpinnerDate.setText(listdate.get(position));
                        if(clickDatePsition != position)
                        {
                            clickDatePsition = position;
                            // The position serves as the period because the order of listdate
                            // matches INDEX_TODAY and INDEX_MONTH.
                            updateViewBySelect(mNetWorkType, position);
                        }

                        if (pw != null) {
                            if (pw.isShowing()) {
                                pw.dismiss();
                            }
                            pw = null;
                        }
                    }
                });
            }
        });
        mListView = (ListView) findViewById(R.id.nwm_apps_list);
        mDetailText = (TextView) findViewById(R.id.nwm_detail_textview);

        // The list and the empty-state text stay hidden behind the dialog until updateView decides
        // which one to show.
        showMyDialog();
        mListView.setVisibility(View.INVISIBLE);
        mDetailText.setVisibility(View.INVISIBLE);
        Drawable line = getResources().getDrawable(R.drawable.nwm_item_line);
        mListView.setDivider(line);
        // The handler is created on the main thread, so handleMessage, and with it updateView,
        // runs where views may be touched.
        mFreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch(msg.what) {
                    case UPDATE_VIEW:
                        updateView();
                        break;
                }
            }
        };

        // The package and database reads run off the main thread; only the message comes back.
        new Thread() {
            public void run() {
                prepareDetailData(mNetWorkType, mUseDate);

                if (mFreshHandler != null) {
                    Message msg = new Message();
                    msg.what = UPDATE_VIEW;
                    mFreshHandler.sendMessage(msg);
                }
            };    
        }.start();       
    }

    /**
     * Runs on the main thread after a load. It drops the dialog, sorts mAppList with comparator
     * and gives the adapter a copy. It then shows the list, or mDetailText when no app passed the
     * traffic filter.
     */
    private void updateView() {
        hideMyDialog();
        mListView.setVisibility(View.VISIBLE);
        // Sort apps by traffic size, largest first.
        Collections.sort(mAppList,comparator);

        // The adapter is built once and refreshed with setDataList after that; setting it again
        // and invalidating makes the ListView rebuild every row.
        if (mListAdapter == null) {
            mListAdapter = new AppAdapter(this, mAppList);
        }else { 
            if (mAppList != null) 
                mListAdapter.setDataList(mAppList);
        }
        mListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetInvalidated();
        if(!mAppList.isEmpty()){
            mListView.setVisibility(View.VISIBLE);
            mDetailText.setVisibility(View.INVISIBLE);
        } else {
            mDetailText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves the app list from its own copy of the rows, so it shows mAppList only as it was at
     * the last constructor or setDataList call.
     */
    public class AppAdapter extends BaseAdapter {
        ArrayList<AppInfo> dataList = new ArrayList<AppInfo>();
        Context context;

        public AppAdapter(Context context, ArrayList<AppInfo> inputDataList) {
            this.context= context;
            dataList.clear();
            for (int i=0;i< inputDataList.size();i++) {
                dataList.add(inputDataList.get(i));
            }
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

        public void setDataList(ArrayList<AppInfo> inputDataList) {
            dataList.clear();
            for (int i=0;i< inputDataList.size();i++) {
                dataList.add(inputDataList.get(i));
            }
        }

        /**
         * Reuses convertView when one is given and otherwise inflates a row. Each child view is
         * null-checked, so a layout without one of these fields still renders. All texts come
         * preformatted from prepareDetailData.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            AppInfo appUnit = dataList.get(position);
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) NWM_DetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.nwm_simple_list_item_4, null);
                v.setClickable(true);
            }

            TextView appName = (TextView) v.findViewById(R.id.nwm_itemText);
            ImageView appIcon = (ImageView) v.findViewById(R.id.nwm_itemImage);
            TextView appFlow = (TextView) v.findViewById(R.id.nwm_itemFlow);
            TextView  foreByte = (TextView) v.findViewById(R.id.nwm_foreground);
            TextView  backByte = (TextView) v.findViewById(R.id.nwm_background);
            if (appName != null) {
                appName.setText(appUnit.appName);
            }
            if (appIcon != null) {
                appIcon.setBackgroundDrawable(appUnit.appIcon);
            }
            if (foreByte != null) {
                if(NWM_Utils.getAndroidSupportXtQtaguid()){
                    foreByte.setText(appUnit.foreFlow);
                } else {
                    foreByte.setText(appUnit.foreFlow);
                }
            }
            if (backByte != null) {
                if(NWM_Utils.getAndroidSupportXtQtaguid()){
                    backByte.setText(appUnit.backFlow);
                } else {
                    backByte.setText(appUnit.backFlow);
                }
            }
            if (appFlow != null) {
                appFlow.setText(appUnit.appFlow);
            }
            return v;
        }
    }

    private ArrayList<String> listnetwork = new ArrayList<String>();
    private ArrayList<String> listdate = new ArrayList<String>();

    /**
     * Sorts by appValue in descending order: for totals 5 and 20, compare(5, 20) returns 1, so 20
     * comes first. Equal totals return 0, and Collections.sort is stable, so ties keep the order
     * of the installed packages.
     */
    Comparator<AppInfo> comparator = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return (lhs.appValue < rhs.appValue ? 1 : 
                (lhs.appValue > rhs.appValue ? -1 : 0));
        }
    };

    /**
     * Adds nothing to the default touch handling.
     */
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * Runs on a loader thread. It clears mAppList, stores the requested network and period, and
     * picks the day or month per-app query for that network. It then joins the records to the
     * installed packages. Callers read the result through mAppList, not the return value. A SIM
     * that is not inserted, INDEX_SIM2 on a single-SIM project, or a period outside the two
     * indexes leaves appmodels null and the list empty.
     */
    private ArrayList<AppInfo> prepareDetailData(int networktype, int usedate) {
        List<PackageInfo> packages;
        final PackageManager packageManager = getPackageManager();

        if (mAppList == null) {
            mAppList = new ArrayList<AppInfo>();
        } else {
            mAppList.clear();
        }
        // onDestroy may null mAppList while this load runs, so the load fills the list it began.
        ArrayList<AppInfo> appList = mAppList;

        packages = packageManager.getInstalledPackages(0);

        mNetWorkType = networktype;
        mUseDate = usedate;
        List<NWM_TrafficAppModel> appmodels = null;
        String date = NWM_DBUtils.getCurrentDate();
        // In single-SIM projects only INDEX_SIM1 and INDEX_WLAN have a branch, matching the
        // two-entry network list.
        if (NWM_Utils.isSingleSIMProject(this)) {
            if (networktype == INDEX_SIM1) {
                if (NWM_Utils.getSim1Insert(NWM_DetailActivity.this)) {
                    String simserial = NWM_Utils.getSim1SerialNumber(this);
                    if (usedate == INDEX_TODAY) {
                        appmodels = NWM_DBTableDAO.getDao(this).getTrafficAppsDetialDay(simserial, "mobile", date);
                        NWM_TrafficModel simModel = NWM_DBTableDAO.getDao(this).
                            getTrafficTypeAndIdntify(simserial, "mobile");
                        if (simModel != null) {   
                            simModel.getDayUsed();                                       
                        }
                    } else if (usedate == INDEX_MONTH) {
                        appmodels = NWM_DBTableDAO.getDao(this).
                            getTrafficAppsDetailMonth(simserial, "mobile", date);
                        NWM_TrafficModel simModel = NWM_DBTableDAO.getDao(this).
                            getTrafficTypeAndIdntify(simserial, "mobile");
                        if (simModel != null) {   
                            simModel.getUsed();                                       
                        }
                    }  
                }
            } else if (networktype == INDEX_WLAN) {

                if (usedate == INDEX_TODAY) {
                    appmodels = NWM_DBTableDAO.getDao(this).
                        getTrafficAppsDetialDay("", "wifi", date);
                    NWM_TrafficModel wifiModel = NWM_DBTableDAO.getDao(this).
                        getTrafficTypeAndIdntify("", "wifi");
                    if (wifiModel != null) {   
                        wifiModel.getDayUsed();                                       
                    }    
                } else if (usedate == INDEX_MONTH) {
                    appmodels = NWM_DBTableDAO.getDao(this).
                        getTrafficAppsDetailMonth("", "wifi", date);
                    NWM_TrafficModel wifiModel = NWM_DBTableDAO.getDao(this).
                        getTrafficTypeAndIdntify("", "wifi");
                    if (wifiModel != null) {   
                        wifiModel.getUsed();                                       
                    }    
                }
            }
        } else {
            // In dual-SIM projects each SIM is queried by its own serial number, and only when
            // that SIM is reported as inserted.
            if (networktype == INDEX_SIM1) {
                if (NWM_Utils.getSim1Insert(NWM_DetailActivity.this)) {
                    String simserial = NWM_Utils.getSim1SerialNumber(this);
                    if (usedate == INDEX_TODAY) {
                        appmodels = NWM_DBTableDAO.getDao(this).
                            getTrafficAppsDetialDay(simserial, "mobile", date);
                        NWM_TrafficModel simModel = NWM_DBTableDAO.getDao(this).
                            getTrafficTypeAndIdntify(simserial, "mobile");
                        if (simModel != null) {   
                            simModel.getDayUsed();                                       
                        }
                    } else if (usedate == INDEX_MONTH) {
                        appmodels = NWM_DBTableDAO.getDao(this).
                            getTrafficAppsDetailMonth(simserial, "mobile", date);
                        NWM_TrafficModel simModel = NWM_DBTableDAO.getDao(this).
                            getTrafficTypeAndIdntify(simserial, "mobile");
                        if (simModel != null) {   
                            simModel.getUsed();                                       
                        }
                    }  
                }
            } else if (networktype == INDEX_SIM2) {
                if (NWM_Utils.getSim2Insert(NWM_DetailActivity.this)) {

                    String simserial = NWM_Utils.getSim2SerialNumber(this);
                    if (usedate == INDEX_TODAY) {
                        appmodels = NWM_DBTableDAO.getDao(this).
                            getTrafficAppsDetialDay(simserial, "mobile", date);
                        NWM_TrafficModel simModel = NWM_DBTableDAO.getDao(this).
                            getTrafficTypeAndIdntify(simserial, "mobile");
                        if (simModel != null) {   
                            simModel.getDayUsed();                                       
                        }    
                    } 

                    if (usedate == INDEX_MONTH) {
                        appmodels = NWM_DBTableDAO.getDao(this).
                            getTrafficAppsDetailMonth(simserial, "mobile", date);
                        NWM_TrafficModel simModel = NWM_DBTableDAO.getDao(this).
                            getTrafficTypeAndIdntify(simserial, "mobile");
                        if (simModel != null) {   
                            simModel.getUsed();                                       
                        }
                    } 
                }
            } else if (networktype == INDEX_WLAN) {

                if (usedate == INDEX_TODAY) {
                    appmodels = NWM_DBTableDAO.getDao(this).
                        getTrafficAppsDetialDay("", "wifi", date);
                    NWM_TrafficModel wifiModel = NWM_DBTableDAO.getDao(this).
                        getTrafficTypeAndIdntify("", "wifi");
                    if (wifiModel != null) {   
                        wifiModel.getDayUsed();                                       
                    }    
                } 

                if (usedate == INDEX_MONTH) {
                    appmodels = NWM_DBTableDAO.getDao(this).
                        getTrafficAppsDetailMonth("", "wifi", date);
                    NWM_TrafficModel wifiModel = NWM_DBTableDAO.getDao(this).
                        getTrafficTypeAndIdntify("", "wifi");
                    if (wifiModel != null) {   
                        wifiModel.getUsed();                                       
                    }
                } 
            }
        }

        // A missing or empty record list skips the join, so updateView shows the empty-state text.
        if (appmodels != null && !appmodels.isEmpty()) {
            PackageInfo packageInfo;
            long flowValueSum = 0;
            // mExist holds the uids that already have a row. Packages that share a uid match the
            // same records, so only the first of them with enough traffic is listed.
            Map mExist=new HashMap();

            // Every installed package is checked against every record, so the work grows with
            // packages times records.
            for (int i = 0; i < packages.size(); i++) {
                packageInfo = packages.get(i);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                String uid = String.valueOf(applicationInfo.uid);
                long rtsum = 0;
                long rxsum = 0;
                long txsum = 0;

                //- To query application detail info
                AppInfo info = new AppInfo();
                info.appName = packageInfo.applicationInfo.loadLabel(packageManager)
                        .toString();
                info.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);

                // A record counts for this package when its getAppName() equals the package uid as
                // a decimal string. For uid 10057 with records (RX 300, TX 100) and (RX 50, TX 0),
                // rxsum is 350, txsum is 100 and rtsum is 450. A package with no matching record
                // keeps all three at 0.
                for (int index = 0; index < appmodels.size(); index++) {

                    NWM_TrafficAppModel appdetail = appmodels.get(index);
                    String appname = appdetail.getAppName();

                    if (appname.equals(uid)) {
                        rxsum += appdetail.getRX();
                        txsum += appdetail.getTX();
                        rtsum = rxsum+txsum;
                    }
                }

                //-  for Foreground/Background
                info.foreByte = rxsum;
                info.backByte = txsum;

                //- for Sorting
                info.appValue = rtsum;
                flowValueSum += rtsum;

                info.foreFlow = NWM_Utils.getPreciseFlowStringByLong(rxsum);
                info.backFlow = NWM_Utils.getPreciseFlowStringByLong(txsum);
                info.appFlow = NWM_Utils.getPreciseFlowStringByLong(rtsum);

                // A row is kept only when received or sent bytes exceed 10.24, which for whole
                // byte counts means 11 or more. RX 11 with TX 0 is kept; RX 10 with TX 10 is
                // dropped, even though its total is 20.
                if ((rxsum>10.24 || txsum> 10.24)&& mExist.get(String.valueOf(applicationInfo.uid)) == null) {
                    mExist.put(String.valueOf(applicationInfo.uid), "exist");
                    appList.add(info);
                }
            }
        }
        return appList;
    }

    /**
     * On back, closes any open dropdown first, then passes the key on to the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (pw != null) {
                    if (pw.isShowing()) {
                        pw.dismiss();
                    }
                    pw =null;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * For the title bar's right view, puts the screen into the same loading state that
     * updateViewBySelect uses, without starting a load itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.c_title_bar_ll_right) {
            showMyDialog();
            mListView.setVisibility(View.INVISIBLE);
            mDetailText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Feeds the string list of a dropdown popup. getItem returns null and getItemId returns 0, so
     * item clicks are resolved by position into listnetwork or listdate.
     */
    public class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> list;
        public ListViewAdapter(Context context, ArrayList<String> list) {
            inflater= LayoutInflater.from(context);
            this.list=list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are reused when offered; each one shows the string at its position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null) {
                convertView=inflater.inflate(R.layout.nwm_lv_items, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(list.get(position));
            return convertView;
        }

    }

    /**
     * Stores the new selection, shows the loading state and starts a loader thread in the same way
     * as setupView. Each call starts a new thread.
     */
    public void updateViewBySelect(final int networktype,final int date) {
        mNetWorkType = networktype;
        mUseDate = date;
        showMyDialog();
        mListView.setVisibility(View.INVISIBLE);
        mDetailText.setVisibility(View.INVISIBLE);
        new Thread() {
          public void run() {

            prepareDetailData(mNetWorkType,mUseDate);

            if (mFreshHandler != null) {
                Message msg = new Message();
                msg.what = UPDATE_VIEW;
                mFreshHandler.sendMessage(msg);
            }
          };    
        }.start();
    }

    /**
     * Releases references on destroy. Removing a queued update stops a load that already finished
     * from updating this screen, and nulling mFreshHandler stops a loader still running from
     * posting to it.
     */
    protected void onDestroy() {
        super.onDestroy();
        if(mListAdapter != null){
            mListAdapter = null;
        }
        if (mAppList != null) {
            mAppList.clear();
            mAppList = null;
        }
        if (mFreshHandler != null) {
            mFreshHandler.removeMessages(UPDATE_VIEW);
            mFreshHandler = null;
        } 
        // Any open dropdown is closed so that it does not outlive the activity window.
        if (pw != null) {
            if (pw.isShowing()) {
                pw.dismiss();
            }
            pw =null;
        }
        if (list != null) {
            list.clear();
            list = null;
        }
        if (listnetwork != null) {
            listnetwork.clear();
            listnetwork = null;
        }
        if (listdate != null) {
            listdate.clear();
            listdate = null;
        }

        if (comparator != null) {
            comparator = null;
        }

        mSpinnerNetwork.setBackgroundDrawable(null);
        mSpinnerDate.setBackgroundDrawable(null);
        System.gc();
    }


    /**
     * The center and right title bar buttons do nothing on this screen.
     */
    @Override
    public void onCenterClick() {

    }


    /**
     * The title bar's left button closes this screen.
     */
    @Override
    public void onLeftClick() {
        finish();
    }


    @Override
    public void onRightClick() {

    }


}
