/*
 * Shows a full-screen prompt with a transparent background that asks what to do with mobile data
 * on one SIM. The kind of prompt comes from the TYPE_INDEX extra (1, 2 or 3) and the SIM from
 * SIM_INDEX, both read in onCreate. setupView binds the views and updateView picks the texts for
 * that type. onClick and onBackPressed then either reopen data, opening NWM_SettingActivity and
 * posting a limit or over-suit notification, or close data and post an auto-close notification.
 * The running instance is held in a static field from onCreate to onDestroy.
 */
package com.tallalix.sc.network.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.network.monitor.core.NWM_MonitorNotication;
import com.tallalix.sc.network.monitor.utils.NWM_PhoneInfoUtils;

public class NWM_ShowCloseDialog extends C_GlobalActivity implements View.OnClickListener {

    public final static String SIM_INDEX = "sim_index";
    public final static String SIM_INFO = "sim_info";
    public final static String TYPE_INDEX = "type_index";
    /**
     * These are the values of mTypeIndex. An intent without TYPE_INDEX gives 0, which matches none
     * of them, so the layout's own texts stay and both buttons only finish the activity.
     */
    public final static int CLOSE_SWITCHON_INDEX = 1;
    public final static int CLOSE_SWITCHOFF_INDEX = 2;
    public final static int OVER_MONTHSUIT_INDEX = 3;
    public final static String SHOW_ACTION = "com.tallalix.sc.network.monitor.nwm_show_close_dialog";
    private TextView mContentView;
    private Button mLeftButton;
    private Button mRightButton;
    private TextView mTitleView;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no dialog is
     * alive.
     */
    public static NWM_ShowCloseDialog mInstance = null;
    public static Handler mUpdateHandler;
    private int mTypeIndex;
    private int mSimIndex;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Left and right do opposite things per type. For types 1 and 3, left reopens data and
        // right closes it; type 2 swaps the sides, matching the labels chosen in updateView.
        if (id == R.id.nwm_close_dialog_left_button) {
            if (mTypeIndex == CLOSE_SWITCHON_INDEX) {
                NWM_PhoneInfoUtils.openMobileNetwork(getBaseContext(), mSimIndex);
                // The settings screen is started from the base context rather than the activity,
                // so FLAG_ACTIVITY_NEW_TASK is required; SINGLE_TOP reuses an instance already on
                // top instead of stacking another.
                Intent mNetworkSetIntent = new Intent();
                mNetworkSetIntent.setClass(getBaseContext(), NWM_SettingActivity.class);
                mNetworkSetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getBaseContext().startActivity(mNetworkSetIntent);
                NWM_MonitorNotication.sendLimitNotification(this, mSimIndex);
            } else if (mTypeIndex == CLOSE_SWITCHOFF_INDEX) {
                NWM_PhoneInfoUtils.closeMobileNetwork(this);
                // The launching intent is forwarded as it is, so the sender's extras reach the
                // notification call.
                NWM_MonitorNotication.sendAutoCloseNotification(this, getIntent());
            } else if (mTypeIndex == OVER_MONTHSUIT_INDEX) {
                NWM_PhoneInfoUtils.openMobileNetwork(getBaseContext(), mSimIndex);
                Intent mNetworkSetIntent = new Intent();
                mNetworkSetIntent.setClass(getBaseContext(), NWM_SettingActivity.class);
                mNetworkSetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getBaseContext().startActivity(mNetworkSetIntent);
                NWM_MonitorNotication.sendOverSuitNotification(this, mSimIndex);
            }
            // Every left click ends the dialog, whatever the type.
            finish();
        } else if (id == R.id.nwm_close_dialog_right_button) {
            if (mTypeIndex == CLOSE_SWITCHON_INDEX) {
                NWM_PhoneInfoUtils.closeMobileNetwork(this);
                NWM_MonitorNotication.sendAutoCloseNotification(this, getIntent());
            } else if (mTypeIndex == CLOSE_SWITCHOFF_INDEX) {
                NWM_PhoneInfoUtils.openMobileNetwork(getBaseContext(), mSimIndex);
                Intent mNetworkSetIntent = new Intent();
                mNetworkSetIntent.setClass(getBaseContext(), NWM_SettingActivity.class);
                mNetworkSetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getBaseContext().startActivity(mNetworkSetIntent);
                NWM_MonitorNotication.sendLimitNotification(this, mSimIndex);
            } else if (mTypeIndex == OVER_MONTHSUIT_INDEX) {
                NWM_PhoneInfoUtils.closeMobileNetwork(this);
                NWM_MonitorNotication.sendAutoCloseNotification(this, getIntent());
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the per-type work below still runs.
        // For types 1 and 3, back only posts the auto-close notification and leaves data as it
        // was. For type 2 it behaves exactly like the right button.
        super.onBackPressed();
        if (mTypeIndex == CLOSE_SWITCHON_INDEX) {
            NWM_MonitorNotication.sendAutoCloseNotification(this, getIntent());
        } else if (mTypeIndex == CLOSE_SWITCHOFF_INDEX) {
            NWM_PhoneInfoUtils.openMobileNetwork(getBaseContext(), mSimIndex);
            Intent mNetworkSetIntent = new Intent();
            mNetworkSetIntent.setClass(getBaseContext(), NWM_SettingActivity.class);
            mNetworkSetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getBaseContext().startActivity(mNetworkSetIntent);
            NWM_MonitorNotication.sendLimitNotification(this, mSimIndex);
        } else if (mTypeIndex == OVER_MONTHSUIT_INDEX) {
            NWM_MonitorNotication.sendAutoCloseNotification(this, getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        // Both extras default to 0, and a SIM index of 0 is passed on unchanged to
        // openMobileNetwork and the notification calls.
        mTypeIndex = mIntent.getIntExtra(TYPE_INDEX, 0);
        mSimIndex = mIntent.getIntExtra(SIM_INDEX, 0);
        // requestWindowFeature must run before setContentView. Together with the fullscreen flag
        // and the transparent background, it leaves only the layout's own dialog visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.nwm_closedialog);
        mInstance = this;
        setupView();
    }

    /**
     * Types 1 and 3 share button labels but differ in title and body; type 2 uses the over-limit
     * texts with the close label on the left.
     */
    private void updateView() {
        if (mTypeIndex == CLOSE_SWITCHON_INDEX) {
            mTitleView.setText(R.string.nwm_close_network_title_text);
            mContentView.setText(R.string.nwm_close_network_content_text);
            mLeftButton.setText(R.string.nwm_close_reconect_text);
            mRightButton.setText(R.string.nwm_close_disconect_text);
        } else if (mTypeIndex == CLOSE_SWITCHOFF_INDEX) {
            mTitleView.setText(R.string.nwm_over_limit_title_text);
            mContentView.setText(R.string.nwm_over_limit_content_text);
            mLeftButton.setText(R.string.nwm_close_network_text);
            mRightButton.setText(R.string.nwm_reconet_network_text);
        } else if (mTypeIndex == OVER_MONTHSUIT_INDEX) {
            mTitleView.setText(R.string.nwm_over_suit_title_text);
            mContentView.setText(R.string.nwm_over_suit_content_text);
            mLeftButton.setText(R.string.nwm_close_reconect_text);
            mRightButton.setText(R.string.nwm_close_disconect_text);
        }
    }

    private void setupView() {
        mTitleView = (TextView) findViewById(R.id.nwm_close_dialog_title);
        mContentView = (TextView) findViewById(R.id.nwm_close_dialog_content);
        mLeftButton = (Button) findViewById(R.id.nwm_close_dialog_left_button);
        mRightButton = (Button) findViewById(R.id.nwm_close_dialog_right_button);
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so getInstance stops returning this instance as soon as
        // teardown begins.
        mInstance = null;
        super.onDestroy();
    }

    public static NWM_ShowCloseDialog getInstance() {
        return mInstance;
    }
}
