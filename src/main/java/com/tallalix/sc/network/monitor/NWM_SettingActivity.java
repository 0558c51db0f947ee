/*
 * Settings screen for mobile data monitoring on up to two SIM slots. For each slot it shows the
 * monthly plan size and the remind and limit percentages, all read from a per-SIM config string,
 * and its rows open dialog activities that edit the plan, the alert percentages or the used
 * amount. Row clicks start those dialogs with startActivityForResult, and onActivityResult rereads
 * the stored config and refreshes only the row that changed. Two phone-wide switches write to the
 * Settings.System key for status-bar data usage and to the auto-close key of the phone config
 * string. A SIM-state receiver and a static handler both feed back into the same refresh methods,
 * and onDestroy tears both down and records usage events.
 */
package com.tallalix.sc.network.monitor;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.buried.utils.BS_WriteToSdcard;
import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.common.view.C_SwitchButton;
import com.tallalix.sc.common.view.C_TitleBar;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_TrafficModel;
import com.tallalix.sc.network.monitor.utils.NWM_PhoneInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_SimInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Acts as the click listener for every SIM row and title, and as the title bar callback, whose
 * left button closes the screen.
 */
public class NWM_SettingActivity extends C_GlobalActivity
        implements View.OnClickListener, C_TitleBar.CallBack {
    public static final String TAG = "NWM_SettingActivity";
    public static final String INTENT_KAY_TODAY = "today";
    public static final String INTENT_KAY_MONTH = "month";
    public static final String INTENT_KAY_MAXDAY = "max_day";
    public static final int NETWORK_FLOAT_UPDATE = 0;
    /**
     * The only message code that mNetworkUpdateHandler acts on. Any other what value,
     * NETWORK_FLOAT_UPDATE included, falls to the handler's default branch and does nothing.
     */
    public static final int NETWORK_AUTO_ADJUST_UPDATE = 1;
    /**
     * Opaque ARGB colours for row labels: the black one marks rows of an inserted SIM, and the
     * grey one marks the disabled rows of an empty slot.
     */
    public static final int COLOR_BLACK_TEXT = 0xFF4C4C4C;
    public static final int COLOR_GREY_TEXT = 0xFFC2DDEB;
    public static final String SHOW_ACTION = "com.zhuoyi.security.network.setting";
    /**
     * System broadcast action, registered in onCreate and unregistered in onDestroy, that drives a
     * full view refresh.
     */
    public static final String ACTION_SIM_STATE_CHANGED =
            "android.intent.action.SIM_STATE_CHANGED";
    /**
     * Container for each SIM block. On a single-SIM device setupView hides the SIM2 block and its
     * outer layout.
     */
    LinearLayout sim1Set;
    LinearLayout sim2Set;
    // Network monitor handler.
    public static Handler mNetworkUpdateHandler;
    /**
     * Per-SIM config strings. Single numbers come out of them through getValueByKey with keys such
     * as suite_month:, sim_remind_percent: and sim_limit_percent:. They are reread before each use
     * so they reflect whatever a dialog has just saved.
     */
    private String mSim1Info;
    private String mSim2Info;

    /**
     * Event recorder fetched in onCreate. It stays null until then, so the dialog openers and
     * onDestroy depend on onCreate having run.
     */
    BS_WriteToSdcard mBS_WriteToSdcard = null;
    private boolean is_click = false;

    /**
     * Ad view that is loaded once in onCreate and never reloaded.
     */
    NativeExpressAdView mAdView;
    AdRequest bannerAdRequest;
    String banner_unit_adid = "ca-app-pub-0000000000000000/0000000000";
    private C_TitleBar network_settings_title;
    private TextView mSim1Title;
    private TextView mSim2Title;
    /**
     * Rows that open the SIM1 dialogs. updateSimSetting makes them clickable only while a card
     * sits in slot 1.
     */
    private RelativeLayout mSim1Alert;
    private RelativeLayout mSim1ManualAdjust;
    private RelativeLayout mSim1MonthlyLimit;
    // Show value.
    private long mSim1ManualAdjustValue;
    /**
     * Plan size read from suite_month:. A value of 0 means no plan is set, and onClick then sends
     * an alert-row tap to the plan dialog first.
     */
    private long mSim1MonthlyLimitValue;
    private RelativeLayout mSim2Alert;
    private RelativeLayout mSim2ManualAdjust;
    private RelativeLayout mSim2MonthlyLimit;
    // Show value.
    private long mSim2ManualAdjustValue;
    private long mSim2MonthlyLimitValue;
    private C_SwitchButton mPhoneNotificationSwitch;
    private C_SwitchButton mPhoneAutoCloseSwitch;
    private TextView mSim1MonthlyLimitSummary;
    private TextView mSim2MonthlyLimitSummary;
    // add for alert progress summary
    private TextView mSim1AlertTextSumary;
    private TextView mSim2AlertTextSumary;
    /**
     * Percentages narrowed from the long that getValueByKey returns to int, for formatting into
     * the alert summaries.
     */
    private int mSim1RemindProgress;
    private int mSim1LimitProgress;
    private int mSim2RemindProgress;
    private int mSim2LimitProgress;
    /**
     * Settings.System key. setupView reads it with a default of 0xff to detect a device that lacks
     * the setting; 0 means off and any other value means on.
     */
    private final static String SHOW_STATUSBAR_DATA_USAGE = "show_statusbar_data_usage";
    private static final String SIMID_KEY = "simId";
    /**
     * Set from the ischange extra of a dialog result. Only onActivityResult assigns these flags.
     */
    private boolean isAlertSim1Change = false;
    private boolean isAlertSim2Change = false;

    /**
     * Request codes for startActivityForResult. They must stay distinct across both SIMs because
     * onActivityResult dispatches on the code alone. The AFTER_MONTHLIMIT pair marks a plan dialog
     * opened from an alert row, and its result chains straight into the alert dialog.
     */
    private static final int NETWORK_MONTHLY_LIMIT_SIM1 = 0;
    private static final int NETWORK_MANUAL_ADJUST_SIM1 = 1;
    private static final int NETWORK_ALERT_SETTING_SIM1 = 6;

    private static final int NETWORK_MONTHLY_LIMIT_SIM2 = 2;
    private static final int NETWORK_MANUAL_ADJUST_SIM2 = 3;
    private static final int NETWORK_ALERT_SETTING_SIM2 = 7;
    private static final int NETWORK_ALERT_AFTER_MONTHLIMIT_SIM1 = 8;
    private static final int NETWORK_ALERT_AFTER_MONTHLIMIT_SIM2 = 9;
    /**
     * Reacts to SIM state changes by reinitialising the SIM info and rerunning updateView.
     * getSimState here takes no slot argument, so it reports the default card's state.
     */
    private BroadcastReceiver mSimChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_SIM_STATE_CHANGED)) {
                intent.getIntExtra(SIMID_KEY,
                        NWM_GlobalConfig.SIM1_INDEX);
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int simStatus = tm.getSimState();
                // Only the absent, unknown and ready states trigger a refresh. Intermediate states
                // such as PIN or PUK required fall through the switch and leave the screen
                // untouched.
                switch (simStatus) {
                    case TelephonyManager.SIM_STATE_ABSENT: // no
                    case TelephonyManager.SIM_STATE_UNKNOWN: // Unknown
                    case TelephonyManager.SIM_STATE_READY: // Ready
                        NWM_SimInfoUtils.initSimInfo(context);
                        updateView();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this call
        // comes ahead of setContentView; the platform throws if a feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nwm_settingactivity);
        mBS_WriteToSdcard = BS_WriteToSdcard.getInstance(this);
        // Loads the config strings before setupView, whose updateView reads them again and then
        // formats them into the views.
        updateSimData();
        setupView();
        // The receiver is registered only after setupView because a SIM broadcast calls
        // updateView, and updateView writes to the views that setupView looks up.
        IntentFilter simFilter = new IntentFilter();
        simFilter.addAction(ACTION_SIM_STATE_CHANGED);
        registerReceiver(mSimChangeReceiver, simFilter);

        // Builds a default ad request and starts loading the native express ad into its view in
        // the layout.
        mAdView = (NativeExpressAdView) findViewById(R.id.nwm_setting_adsview);
        bannerAdRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerAdRequest);
    }

    /**
     * Refreshes both cached config strings from storage without touching any view.
     * updateAutoAdjust calls it so the summaries that follow work on current data.
     */
    public void updateSimData() {
        mSim1Info = NWM_Utils.getSim1ConfigInfo(this);
        mSim2Info = NWM_Utils.getSim2ConfigInfo(this);
    }

    /**
     * Binds every view and listener and must run after setContentView. It sets the starting state
     * of the two switches, installs the static update handler, hides the SIM2 block on single-SIM
     * devices, and finishes with updateView.
     */
    public void setupView() {
        mSim1Alert = (RelativeLayout) findViewById(R.id.nwm_sim1_network_alert_item);
        mSim1ManualAdjust = (RelativeLayout) findViewById(R.id.nwm_sim1_network_manual_adjust_item);
        mSim1MonthlyLimit = (RelativeLayout) findViewById(R.id.nwm_sim1_network_monthly_limit_item);
        mSim1MonthlyLimitSummary = (TextView) findViewById(R.id.nwm_sim1_network_monthly_limit_item_text_summary);
        network_settings_title = (C_TitleBar) findViewById(R.id.nwm_settings_titlebar);
        network_settings_title.setOnCallBack(this);
        mSim1Alert.setOnClickListener(this);
        mSim1ManualAdjust.setOnClickListener(this);
        mSim1MonthlyLimit.setOnClickListener(this);
        mSim2Alert = (RelativeLayout) findViewById(R.id.nwm_sim2_network_alert_item);
        mSim2ManualAdjust = (RelativeLayout) findViewById(R.id.nwm_sim2_network_manual_adjust_item);
        mSim2MonthlyLimit = (RelativeLayout) findViewById(R.id.nwm_sim2_network_monthly_limit_item);
        mSim2MonthlyLimitSummary = (TextView) findViewById(R.id.nwm_sim2_network_monthly_limit_item_text_summary);

        mPhoneNotificationSwitch = (C_SwitchButton) findViewById(R.id.nwm_traffic_notification_switch_button);
        mPhoneAutoCloseSwitch = (C_SwitchButton) findViewById(R.id.nwm_over_limit_auto_close_switch_button);
        // Phone-wide config string, read once here only to set the starting state of the
        // auto-close switch.
        String mPhoneInfo = NWM_Utils.getPhoneSetting(getBaseContext());
        boolean phoneNotification = true;
        boolean phoneAutoClose = true;
        // Three cases. If the key is missing, getInt returns 0xff, so the switch is off and its
        // row is hidden. A stored 0 shows the row unchecked, and any other stored value such as 1
        // shows it checked.
        if (Settings.System.getInt(getContentResolver(), SHOW_STATUSBAR_DATA_USAGE, 0xff) == 0xff) {
            phoneNotification = false;
            findViewById(R.id.nwm_traffic_notification_layout).setVisibility(View.GONE);
        } else if (Settings.System.getInt(getContentResolver(), SHOW_STATUSBAR_DATA_USAGE, 0xff) == 0) {
            phoneNotification = false;
            findViewById(R.id.nwm_traffic_notification_layout).setVisibility(View.VISIBLE);
        } else {
            phoneNotification = true;
            findViewById(R.id.nwm_traffic_notification_layout).setVisibility(View.VISIBLE);
        }
        // The switches are given their starting state before their listeners are attached, so this
        // setChecked call does not write anything back to the settings.
        mPhoneNotificationSwitch.setChecked(phoneNotification);
        // Auto-close stays on unless the stored value is exactly 0, so a config string without the
        // key shows the switch as checked.
        if (NWM_Utils.getValueByKey(mPhoneInfo,
                "mobile_autoclose:") == 0) {
            phoneAutoClose = false;
        }
        mPhoneAutoCloseSwitch.setChecked(phoneAutoClose);
        mPhoneNotificationSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        NWM_Utils.getPhoneSetting(getBaseContext());
                        // Writes only 1 or 0 and never 0xff. After the first toggle the row is
                        // therefore shown on every later creation.
                        if (isChecked) {
                            Settings.System.putInt(getContentResolver(),
                                    SHOW_STATUSBAR_DATA_USAGE, 1);
                        } else {
                            Settings.System.putInt(getContentResolver(),
                                    SHOW_STATUSBAR_DATA_USAGE, 0);
                        }
                    }
                });
        mPhoneAutoCloseSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Read, modify, write: it rereads the current phone config so other keys
                        // survive, replaces only mobile_autoclose:, then saves the whole string
                        // back.
                        String mPhoneInfo = NWM_Utils
                                .getPhoneSetting(getBaseContext());
                        if (isChecked) {
                            mPhoneInfo = NWM_Utils
                                    .setValueByKey(
                                            mPhoneInfo,
                                            "mobile_autoclose:",
                                            1L);
                        } else {
                            mPhoneInfo = NWM_Utils
                                    .setValueByKey(
                                            mPhoneInfo,
                                            "mobile_autoclose:",
                                            0L);
                        }
                        NWM_Utils.setPhoneSetting(getBaseContext(), mPhoneInfo);
                    }
                });
        // add for alert progress summary
        mSim1AlertTextSumary = (TextView) findViewById(R.id.nwm_sim1_network_alert_percent_summary);
        mSim2AlertTextSumary = (TextView) findViewById(R.id.nwm_sim2_network_alert_percent_summary);
        mSim1Title = (TextView) findViewById(R.id.nwm_sim1title);
        mSim2Title = (TextView) findViewById(R.id.nwm_sim2title);
        mSim1Title.setOnClickListener(this);
        mSim2Title.setOnClickListener(this);

        mSim2Alert.setOnClickListener(this);
        mSim2ManualAdjust.setOnClickListener(this);
        mSim2MonthlyLimit.setOnClickListener(this);
        // Handler for network auto adjust.
        mNetworkUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NETWORK_AUTO_ADJUST_UPDATE:
                        updateAutoAdjust();
                        break;
                    default:
                        break;
                }
            }
        };

        sim1Set = (LinearLayout) findViewById(R.id.nwm_sim1set);
        sim2Set = (LinearLayout) findViewById(R.id.nwm_sim2set);
        // On a single-SIM device the SIM2 block disappears, and the SIM1 title and background
        // change to the single-card text and drawable.
        if (NWM_Utils.isSingleSIMProject(this)) {
            sim2Set.setVisibility(View.GONE);
            findViewById(R.id.nwm_sim2set_layout).setVisibility(View.GONE);
            mSim1Title.setText(getString(R.string.nwm_sim_signle_project_menu_text));
            findViewById(R.id.nwm_sim1set).setBackgroundResource(R.drawable.nwm_setting_background_cc);
        }

        // Runs only after every view field above is assigned, since updateView writes into them.
        updateView();
        // The over-limit auto-close row appears only when C_C_Util reports the permission to
        // change the network state.
        if (!C_C_Util.isJudgeChangeNetWorkPermission(this)) {
            findViewById(R.id.nwm_overlimit_autoclose_layout).setVisibility(View.GONE);
        }

        // The whole common settings block is hidden only when both of its rows would be hidden: no
        // network-change permission, and no status-bar data-usage setting on the device.
        if (!C_C_Util.isJudgeChangeNetWorkPermission(this) &&
                Settings.System.getInt(getContentResolver(), SHOW_STATUSBAR_DATA_USAGE, 0xff)
                        == 0xff) {
            findViewById(R.id.nwm_phonecommonsetting).setVisibility(View.GONE);
        }
    }

    /**
     * Full refresh: it rereads both config strings, redraws the titles and enabled state, formats
     * the two alert summaries, then refreshes the plan summaries. The SIM broadcast and setupView
     * both use it.
     */
    public void updateView() {
        mSim1Info = NWM_Utils.getSim1ConfigInfo(this);
        mSim2Info = NWM_Utils.getSim2ConfigInfo(this);
        updateSimSetting();

        // The remind and limit values are passed to the summary format as its two arguments,
        // remind first. For example, 80 and 95 produce the summary with 80 in the first slot and
        // 95 in the second.
        mSim1RemindProgress = (int) NWM_Utils.getValueByKey(mSim1Info,
                "sim_remind_percent:");
        mSim1LimitProgress = (int) NWM_Utils.getValueByKey(mSim1Info,
                "sim_limit_percent:");
        mSim1AlertTextSumary.setText(String.format(
                getString(R.string.nwm_alert_percent_summary_text),
                mSim1RemindProgress, mSim1LimitProgress));

        mSim2RemindProgress = (int) NWM_Utils.getValueByKey(mSim2Info,
                "sim_remind_percent:");
        mSim2LimitProgress = (int) NWM_Utils.getValueByKey(mSim2Info,
                "sim_limit_percent:");
        mSim2AlertTextSumary.setText(String.format(
                getString(R.string.nwm_alert_percent_summary_text),
                mSim2RemindProgress, mSim2LimitProgress));
        // The summary methods read mSim1Info and mSim2Info, which were refreshed at the top of
        // this method, so the order matters.
        updateSim1Summary();
        updateSim2Summary();

    }

    /**
     * For each slot with a card, it shows the operator name (or the generic SIM label if the name
     * is empty), stores a changed name, enables the three rows and colours their labels black. An
     * empty slot gets the no-SIM text and background, disabled rows and grey labels.
     */
    public void updateSimSetting() {
        if (NWM_Utils.getSim1Insert(this)) {
            String title1old = NWM_Utils.getSim1Operator(this);
            String title1 = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(
                    this, NWM_GlobalConfig.SIM1_INDEX);
            if (TextUtils.isEmpty(title1)) {
                mSim1Title.setText(R.string.nwm_sim1_text);
            } else {
                mSim1Title.setText(title1);
                // The stored operator name is written only when it differs from the current one,
                // so a refresh with an unchanged name causes no write.
                if (!(title1old.equals(title1))) {
                    NWM_Utils.setSim1Operator(this, title1);
                }
            }

            // A title drawn while no card was in drops the no-SIM background again.
            mSim1Title.setBackgroundResource(0);
            mSim1Alert.setClickable(true);
            mSim1ManualAdjust.setClickable(true);
            mSim1MonthlyLimit.setClickable(true);
            ((TextView) findViewById(R.id.nwm_sim1_network_alert_item_text)).setTextColor(COLOR_BLACK_TEXT);
            ((TextView) findViewById(R.id.nwm_sim1_network_manual_adjust_item_text)).setTextColor(COLOR_BLACK_TEXT);
            ((TextView) findViewById(R.id.nwm_sim1_network_monthly_limit_item_text)).setTextColor(COLOR_BLACK_TEXT);
        } else {
            mSim1Title.setText(R.string.nwm_not_insert_sim_text);
            mSim1Title
                    .setBackgroundResource(R.drawable.nwm_setting_nosimcard_background);
            mSim1Alert.setClickable(false);
            mSim1ManualAdjust.setClickable(false);
            mSim1MonthlyLimit.setClickable(false);
            ((TextView) findViewById(R.id.nwm_sim1_network_alert_item_text)).setTextColor(COLOR_GREY_TEXT);
            ((TextView) findViewById(R.id.nwm_sim1_network_manual_adjust_item_text)).setTextColor(COLOR_GREY_TEXT);
            ((TextView) findViewById(R.id.nwm_sim1_network_monthly_limit_item_text)).setTextColor(COLOR_GREY_TEXT);
        }

        // Same steps as for slot 1, using the slot 2 views, operator store and SIM2_INDEX.
        if (NWM_Utils.getSim2Insert(this)) {
            String title2old = NWM_Utils.getSim2Operator(this);
            String title2 = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(this,
                    NWM_GlobalConfig.SIM2_INDEX);
            if (TextUtils.isEmpty(title2)) {
                mSim2Title.setText(R.string.nwm_sim2_text);
            } else {
                mSim2Title.setText(title2);
                if (!(title2old.equals(title2))) {
                    NWM_Utils.setSim2Operator(this, title2);
                }
            }
            mSim2Title.setBackgroundResource(0);
            mSim2Alert.setClickable(true);
            mSim2ManualAdjust.setClickable(true);
            mSim2MonthlyLimit.setClickable(true);
            ((TextView) findViewById(R.id.nwm_sim2_network_alert_item_text)).setTextColor(COLOR_BLACK_TEXT);
            ((TextView) findViewById(R.id.nwm_sim2_network_manual_adjust_item_text)).setTextColor(COLOR_BLACK_TEXT);
            ((TextView) findViewById(R.id.nwm_sim2_network_monthly_limit_item_text)).setTextColor(COLOR_BLACK_TEXT);
        } else {
            mSim2Title.setText(R.string.nwm_not_insert_sim_text);
            mSim2Title
                    .setBackgroundResource(R.drawable.nwm_setting_nosimcard_background);
            mSim2Alert.setClickable(false);
            mSim2ManualAdjust.setClickable(false);
            mSim2MonthlyLimit.setClickable(false);

            ((TextView) findViewById(R.id.nwm_sim2_network_alert_item_text)).setTextColor(COLOR_GREY_TEXT);
            ((TextView) findViewById(R.id.nwm_sim2_network_manual_adjust_item_text)).setTextColor(COLOR_GREY_TEXT);
            ((TextView) findViewById(R.id.nwm_sim2_network_monthly_limit_item_text)).setTextColor(COLOR_GREY_TEXT);
        }
    }

    /**
     * Opens the alert-percentage dialog activity by its implicit action, but only when the
     * dialog's static mInstance is null, that is, when no instance is alive. The slot goes in
     * under sim_id, whereas the manual-adjust and plan dialogs are given active_sim_id.
     */
    public void sim1NetworkAlertPercentage() {
        if (NWM_ShowAlertSettingDialog.mInstance == null) {
            Intent intent = new Intent(
                    "com.tallalix.sc.network.monitor.nwm_show_alert_setting_dialog");
            intent.putExtra("sim_id", NWM_GlobalConfig.SIM1_INDEX);
            startActivityForResult(intent, NETWORK_ALERT_SETTING_SIM1);
        }
    }

    /**
     * SIM2 version of the alert dialog launch. Its result arrives under
     * NETWORK_ALERT_SETTING_SIM2.
     */
    public void sim2NetworkAlertPercentage() {
        if (NWM_ShowAlertSettingDialog.mInstance == null) {
            Intent intent = new Intent(
                    "com.tallalix.sc.network.monitor.nwm_show_alert_setting_dialog");
            intent.putExtra("sim_id", NWM_GlobalConfig.SIM2_INDEX);
            startActivityForResult(intent, NETWORK_ALERT_SETTING_SIM2);
        }
    }

    // Synchronized so rapid clicks do not open several dialog instances.
    public synchronized void sim1NetworkManualAdjust() {
        // The usage event 0202 is recorded only when the dialog actually opens, not when the
        // instance check suppresses a click.
        if (NWM_ShowManualAdjustDialog.mInstance == null) {
            mBS_WriteToSdcard.setBuryAcId6("0202");
            Intent intent = new Intent(
                    "com.tallalix.sc.network.monitor.nwm_show_manual_adjust_dialog");
            intent.putExtra("active_sim_id", NWM_GlobalConfig.SIM1_INDEX);
            startActivityForResult(intent, NETWORK_MANUAL_ADJUST_SIM1);
        }

    }

    // Synchronized so rapid clicks do not open several dialog instances.
    public synchronized void sim1NetworkMonthlyLimit() {
        // Result code NETWORK_MONTHLY_LIMIT_SIM1 makes onActivityResult reread suite_month: and
        // redraw the SIM1 plan summary.
        if (NWM_ShowMonthlySuiteDialog.mInstance == null) {
            Intent intent = new Intent(
                    "com.tallalix.sc.network.monitor.nwm_show_monthly_suite_dialog");
            intent.putExtra("active_sim_id", NWM_GlobalConfig.SIM1_INDEX);
            startActivityForResult(intent, NETWORK_MONTHLY_LIMIT_SIM1);
        }
    }

    /**
     * SIM2 version of the manual-adjust launch. It records the same event id 0202 as SIM1.
     */
    public void sim2NetworkManualAdjust() {
        if (NWM_ShowManualAdjustDialog.mInstance == null) {
            mBS_WriteToSdcard.setBuryAcId6("0202");
            Intent intent = new Intent(
                    "com.tallalix.sc.network.monitor.nwm_show_manual_adjust_dialog");
            intent.putExtra("active_sim_id", NWM_GlobalConfig.SIM2_INDEX);
            startActivityForResult(intent, NETWORK_MANUAL_ADJUST_SIM2);
        }

    }

    /**
     * SIM2 version of the plan dialog launch. It is gated on the same static instance check as
     * SIM1.
     */
    public void sim2NetworkMonthlyLimit() {
        if (NWM_ShowMonthlySuiteDialog.mInstance == null) {
            Intent intent = new Intent(
                    "com.tallalix.sc.network.monitor.nwm_show_monthly_suite_dialog");
            intent.putExtra("active_sim_id", NWM_GlobalConfig.SIM2_INDEX);
            startActivityForResult(intent, NETWORK_MONTHLY_LIMIT_SIM2);
        }
    }

    /**
     * Shows a toast on the base context. The duration is expected to be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public void showToast(String text, int duration) {
        Toast.makeText(getBaseContext(), text, duration).show();
    }


    // Refreshes the SIM1 used value and monthly limit summary.
    private void updateSim1Summary() {
        // The used amount comes from the traffic table row keyed by this SIM's serial and the type
        // mobile. When there is no row, the value falls back to 0.
        String simserial = NWM_Utils.getSim1SerialNumber(this);
        NWM_TrafficModel model = NWM_DBTableDAO.getDao(this).getTrafficTypeAndIdntify(simserial, "mobile");
        mSim1ManualAdjustValue = model != null ? model.getUsed() : 0;
        // Only the plan size is shown on screen. The used amount is kept in the field but is not
        // written to any view here.
        mSim1MonthlyLimitValue = NWM_Utils.getValueByKey(mSim1Info,
                "suite_month:");
        String sim1MonthlyLimitText = NWM_Utils
                .getFlowStringByLong(mSim1MonthlyLimitValue);
        mSim1MonthlyLimitSummary.setText(sim1MonthlyLimitText);
    }

    // Refreshes the SIM2 used value and monthly limit summary.
    private void updateSim2Summary() {
        // Same lookup as for SIM1, using the slot 2 serial and config string.
        String simserial = NWM_Utils.getSim2SerialNumber(this);
        NWM_TrafficModel model = NWM_DBTableDAO.getDao(this).getTrafficTypeAndIdntify(simserial, "mobile");
        mSim2ManualAdjustValue = model != null ? model.getUsed() : 0;
        mSim2MonthlyLimitValue = NWM_Utils.getValueByKey(mSim2Info,
                "suite_month:");
        String sim2MonthlyLimitText = NWM_Utils
                .getFlowStringByLong(mSim2MonthlyLimitValue);
        mSim2MonthlyLimitSummary.setText(sim2MonthlyLimitText);
    }

    /**
     * Runs when the handler receives NETWORK_AUTO_ADJUST_UPDATE. It reloads the config strings and
     * recomputes both used values and plan summaries, leaving titles and alert percentages as they
     * were.
     */
    public void updateAutoAdjust() {
        // update manual adjust
        updateSimData();
        updateSim1Summary();
        updateSim2Summary();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resyncs the notification switch with the system value. Here a missing key reads as 0 and
        // shows unchecked; the row's visibility is decided only in setupView.
        if (Settings.System
                .getInt(getContentResolver(), SHOW_STATUSBAR_DATA_USAGE, 0) == 1) {
            mPhoneNotificationSwitch.setChecked(true);
        } else {
            mPhoneNotificationSwitch.setChecked(false);
        }
        // Only the titles are refreshed on resume. Backgrounds, clickable state and label colours
        // are left to updateSimSetting, which runs on SIM broadcasts.
        String title1old = NWM_Utils.getSim1Operator(this);
        String title2old = NWM_Utils.getSim2Operator(this);
        String title1 = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(
                this, NWM_GlobalConfig.SIM1_INDEX);
        String title2 = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(this,
                NWM_GlobalConfig.SIM2_INDEX);
        if (NWM_Utils.getSim1Insert(this)) {
            if (TextUtils.isEmpty(title1)) {
                mSim1Title.setText(R.string.nwm_sim1_text);
            } else {
                mSim1Title.setText(title1);
                if (!(title1old.equals(title1))) {

                    NWM_Utils.setSim1Operator(this, title1);
                }
            }
        } else {
            mSim1Title.setText(R.string.nwm_not_insert_sim_text);
        }
        if (NWM_Utils.getSim2Insert(this)) {
            if (TextUtils.isEmpty(title2)) {
                mSim2Title.setText(R.string.nwm_sim2_text);
            } else {
                mSim2Title.setText(title2);
                if (!(title2old.equals(title2))) {

                    NWM_Utils.setSim2Operator(this, title2);
                }
            }
        } else {
            mSim2Title.setText(R.string.nwm_not_insert_sim_text);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistered here because onCreate registers it; the activity must not keep the receiver
        // after it is destroyed.
        unregisterReceiver(mSimChangeReceiver);
        // Records the final auto-close state under 0201: 0 when the stored value is 0, otherwise
        // 1.
        if (NWM_Utils.getValueByKey(
                NWM_Utils.getPhoneSetting(getBaseContext()),
                "mobile_autoclose:") == 0) {
            mBS_WriteToSdcard.setBuryAcId7("0201", 0);
        } else {
            mBS_WriteToSdcard.setBuryAcId7("0201", 1);
        }

        // Records the plan-change state under 0200 as 2 or 1; any other value returned by
        // getIsSimSuitChange is recorded as 0.
        if (NWM_Utils.getIsSimSuitChange(this) == 2) {
            mBS_WriteToSdcard.setBuryAcId7("0200", 2);
        } else if (NWM_Utils.getIsSimSuitChange(this) == 1) {
            mBS_WriteToSdcard.setBuryAcId7("0200", 1);
        } else {
            mBS_WriteToSdcard.setBuryAcId7("0200", 0);
        }

        // Drops pending messages and clears the static field. The anonymous handler holds a
        // reference to this activity, and the static field would otherwise keep it reachable after
        // destruction.
        if (mNetworkUpdateHandler != null) {
            mNetworkUpdateHandler.removeCallbacksAndMessages(null);
            mNetworkUpdateHandler = null;
        }
        System.gc();

    }

    /**
     * Acts only on RESULT_OK, so a cancelled dialog changes nothing. Each request code refreshes
     * just the matching field or summary and stores that dialog's ischange extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // After a manual adjust only the cached used amount is reloaded from the traffic
            // table; no text view shows it.
            if (requestCode == NETWORK_MANUAL_ADJUST_SIM1) {
                String simserial = NWM_Utils.getSim1SerialNumber(this);
                NWM_TrafficModel model = NWM_DBTableDAO.getDao(this).getTrafficTypeAndIdntify(simserial, "mobile");
                mSim1ManualAdjustValue = model != null ? model.getUsed() : 0;
                isAlertSim1Change = data.getBooleanExtra("ischange", false);
            } else if (requestCode == NETWORK_MONTHLY_LIMIT_SIM1) {
                mSim1Info = NWM_Utils.getSim1ConfigInfo(this);
                mSim1MonthlyLimitValue = NWM_Utils.getValueByKey(mSim1Info,
                        "suite_month:");
                String monthlyLimit1Text = NWM_Utils
                        .getFlowStringByLong(mSim1MonthlyLimitValue);
                mSim1MonthlyLimitSummary.setText(monthlyLimit1Text);
                isAlertSim1Change = data.getBooleanExtra("ischange", false);
            } else if (requestCode == NETWORK_MANUAL_ADJUST_SIM2) {
                String simserial = NWM_Utils.getSim2SerialNumber(this);
                NWM_TrafficModel model = NWM_DBTableDAO.getDao(this).getTrafficTypeAndIdntify(simserial, "mobile");
                mSim2ManualAdjustValue = model != null ? model.getUsed() : 0;
                isAlertSim2Change = data.getBooleanExtra("ischange", false);
            } else if (requestCode == NETWORK_MONTHLY_LIMIT_SIM2) {
                mSim2Info = NWM_Utils.getSim2ConfigInfo(this);
                mSim2MonthlyLimitValue = NWM_Utils.getValueByKey(mSim2Info,
                        "suite_month:");
                String monthlyLimit2Text = NWM_Utils
                        .getFlowStringByLong(mSim2MonthlyLimitValue);
                mSim2MonthlyLimitSummary.setText(monthlyLimit2Text);
                isAlertSim2Change = data.getBooleanExtra("ischange", false);
            } else if (requestCode == NETWORK_ALERT_SETTING_SIM1) {
                // Reloads both percentages from the saved config. For example, if the dialog saved
                // remind 70 and limit 90, the SIM1 summary is reformatted with 70 and 90.
                mSim1Info = NWM_Utils.getSim1ConfigInfo(getBaseContext());
                mSim1RemindProgress = (int) NWM_Utils.getValueByKey(mSim1Info,
                        "sim_remind_percent:");
                mSim1LimitProgress = (int) NWM_Utils.getValueByKey(mSim1Info,
                        "sim_limit_percent:");
                mSim1AlertTextSumary.setText(String.format(
                        getString(R.string.nwm_alert_percent_summary_text),
                        mSim1RemindProgress, mSim1LimitProgress));
                isAlertSim1Change = data.getBooleanExtra("ischange", false);
            } else if (requestCode == NETWORK_ALERT_SETTING_SIM2) {
                mSim2Info = NWM_Utils.getSim2ConfigInfo(getBaseContext());
                mSim2RemindProgress = (int) NWM_Utils.getValueByKey(mSim2Info,
                        "sim_remind_percent:");
                mSim2LimitProgress = (int) NWM_Utils.getValueByKey(mSim2Info,
                        "sim_limit_percent:");
                mSim2AlertTextSumary.setText(String.format(
                        getString(R.string.nwm_alert_percent_summary_text),
                        mSim2RemindProgress, mSim2LimitProgress));
                isAlertSim2Change = data.getBooleanExtra("ischange", false);
            } else if (requestCode == NETWORK_ALERT_AFTER_MONTHLIMIT_SIM1) {
                mSim1Info = NWM_Utils.getSim1ConfigInfo(this);
                mSim1MonthlyLimitValue = NWM_Utils.getValueByKey(mSim1Info,
                        "suite_month:");
                mSim1MonthlyLimitSummary.setText(NWM_Utils
                        .getFlowStringByLong(mSim1MonthlyLimitValue));
                sim1NetworkAlertPercentage();
            } else if (requestCode == NETWORK_ALERT_AFTER_MONTHLIMIT_SIM2) {
                mSim2Info = NWM_Utils.getSim2ConfigInfo(this);
                mSim2MonthlyLimitValue = NWM_Utils.getValueByKey(mSim2Info,
                        "suite_month:");
                mSim2MonthlyLimitSummary.setText(NWM_Utils
                        .getFlowStringByLong(mSim2MonthlyLimitValue));
                sim2NetworkAlertPercentage();
            }

        }
    }

    /**
     * Time of the last accepted click in milliseconds. The initial -1 makes the first click always
     * count as slow.
     */
    private long lastClickTime = -1;

    /**
     * Returns true for a click within 500 ms of the last accepted one. For example, clicks at
     * 1000, 1300 and 1600 ms: 1000 is accepted and stored, 1300 is 300 ms later and is rejected
     * without updating the time, and 1600 is 600 ms after 1000 and is accepted. A zero or negative
     * gap counts as slow.
     */
    public boolean isFastMultipleClick() {
        boolean isFast;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD <= 500) {
            isFast = true;
        } else {
            isFast = false;
            lastClickTime = time;
        }
        return isFast;
    }

    @Override
    public void onClick(View v) {
        // The fast-click check runs before any dispatch, so it throttles the title clicks as well
        // as the SIM rows.
        int id = v.getId();
        if (isFastMultipleClick()) {
            return;
        }
        if (id == R.id.nwm_sim1_network_alert_item) {
            // With no plan set (suite_month: of 0), the alert tap opens the plan dialog under the
            // AFTER_MONTHLIMIT code, and its result then opens the alert dialog.
            if (mSim1MonthlyLimitValue == 0) {
                Intent intent = new Intent(
                        "com.tallalix.sc.network.monitor.nwm_show_monthly_suite_dialog");
                intent.putExtra("active_sim_id", NWM_GlobalConfig.SIM1_INDEX);
                startActivityForResult(intent,
                        NETWORK_ALERT_AFTER_MONTHLIMIT_SIM1);
            } else {
                sim1NetworkAlertPercentage();
            }
        } else if (id == R.id.nwm_sim1_network_manual_adjust_item) {
            sim1NetworkManualAdjust();
        } else if (id == R.id.nwm_sim1_network_monthly_limit_item) {
            sim1NetworkMonthlyLimit();
        } else if (id == R.id.nwm_sim2_network_alert_item) {
            if (mSim2MonthlyLimitValue == 0) {
                Intent intent = new Intent(
                        "com.tallalix.sc.network.monitor.nwm_show_monthly_suite_dialog");
                intent.putExtra("active_sim_id", NWM_GlobalConfig.SIM2_INDEX);
                startActivityForResult(intent,
                        NETWORK_ALERT_AFTER_MONTHLIMIT_SIM2);
            } else {
                sim2NetworkAlertPercentage();
            }
        } else if (id == R.id.nwm_sim2_network_manual_adjust_item) {
            sim2NetworkManualAdjust();
        } else if (id == R.id.nwm_sim2_network_monthly_limit_item) {
            sim2NetworkMonthlyLimit();
        } else if (id == R.id.nwm_sim1title) {
            // Opens the system SIM management screen only when slot 1 holds a card. A device
            // without that activity throws ActivityNotFoundException, which is caught and printed,
            // so the tap does nothing.
            if (NWM_Utils.getSim1Insert(this)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.SIM_MANAGEMENT_ACTIVITY");
                    // The new-task flag starts the settings screen in its own task instead of on
                    // top of this activity's back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.nwm_sim2title) {
            // Same as the SIM1 title tap, but gated on a card being present in slot 2.
            if (NWM_Utils.getSim2Insert(this)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.SIM_MANAGEMENT_ACTIVITY");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Left title-bar button closes the screen, which runs onDestroy and its event recording.
     */
    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * The centre and right title-bar buttons have no action on this screen.
     */
    @Override
    public void onCenterClick() {

    }

    @Override
    public void onRightClick() {

    }
}
