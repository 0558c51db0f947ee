/*
 * Lets the user set the remind and limit percentages of the monthly suite stored for one SIM.
 * onCreate reads suite_month and both percentages from the SIM1 or SIM2 config string chosen by
 * the sim_id extra, shows each percentage and its share of the suite, and links the two sweep
 * indicators to each other. OK writes the indicators' values back into that config string, starts
 * a service intent carrying simid and returns RESULT_OK with ischange set; Cancel returns
 * RESULT_CANCELED without saving. A static field holds the running instance from onCreate until
 * onDestroy.
 */
package com.tallalix.sc.network.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.buried.utils.BS_WriteToSdcard;
import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;
import com.tallalix.sc.network.monitor.view.NWM_SweepIndicateView;

public class NWM_ShowAlertSettingDialog extends C_GlobalActivity implements OnClickListener{
    private Button mOkButton;
    private Button mCancelButton;

    public static final String SHOW_ACTION = "com.tallalix.sc.network.monitor.nwm_show_alert_setting_dialog";
    public static final String ACTIVE_SIM_ID = "sim_id";
    /**
     * Any value other than SIM1_INDEX or SIM2_INDEX leaves the progress fields at 0 and makes
     * saveChange return without writing.
     */
    private int mActiveSim = 0;
    
    private TextView mRemindNote;
    private TextView mLimitNote;
    private TextView mRemindValue;
    private TextView mLimitValue;


    private NWM_SweepIndicateView mRemindSwapIndicate;
    private NWM_SweepIndicateView mLimitSwapIndicate;

    private int  mRemineProgress;
    private int  mLimitProgress;
    private long monthSuite;

    /**
     * Points at the most recently created instance; onDestroy clears it.
     */
    public static NWM_ShowAlertSettingDialog mInstance;
    BS_WriteToSdcard mBS_WriteToSdcard = null;
    
    @Override
    public void onClick(View v) {

        Intent intent = getIntent();
        int id = v.getId();
        if(id == R.id.nwm_alert_setting_dialog_ok){
            saveChange();
            // The launching intent is reused as the result, with its action cleared and ischange
            // set to true.
            intent.putExtra("ischange", true);
            intent.setAction(null);
            setResult(Activity.RESULT_OK,intent); 
            finish();
        }else if(id == R.id.nwm_alert_setting_dialog_cancel){
        	intent.setAction(null);
        	setResult(Activity.RESULT_CANCELED,intent);
        	finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInstance = this;

        Intent intent = getIntent();
        // A missing extra falls back to SIM1_INDEX.
        mActiveSim = intent.getIntExtra(ACTIVE_SIM_ID, NWM_GlobalConfig.SIM1_INDEX);

        mBS_WriteToSdcard = BS_WriteToSdcard.getInstance(this);
        
        if(mActiveSim == NWM_GlobalConfig.SIM1_INDEX){
			//get saved progress
        	String mSimInfo = NWM_Utils.getSim1ConfigInfo(getBaseContext());
        	monthSuite = NWM_Utils.getValueByKey(mSimInfo,  "suite_month:");
			mRemineProgress = (int)NWM_Utils.getValueByKey(mSimInfo,"sim_remind_percent:");
			mLimitProgress = (int)NWM_Utils.getValueByKey(mSimInfo, "sim_limit_percent:");
        }else if(mActiveSim == NWM_GlobalConfig.SIM2_INDEX){
			//get saved progress
        	String mSimInfo = NWM_Utils.getSim2ConfigInfo(getBaseContext());
        	monthSuite = NWM_Utils.getValueByKey(mSimInfo, "suite_month:");
			mRemineProgress = (int)NWM_Utils.getValueByKey(mSimInfo, "sim_remind_percent:");
			mLimitProgress = (int)NWM_Utils.getValueByKey(mSimInfo, "sim_limit_percent:");
        }
        
        // The no-title request has to come before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.nwm_alertsettingdialog);
        
        mRemindNote = (TextView)findViewById(R.id.nwm_remind_progress_note);
        mLimitNote = (TextView)findViewById(R.id.nwm_limit_progress_note);
        mRemindValue = (TextView)findViewById(R.id.nwm_remind_progress_value);
        mLimitValue = (TextView)findViewById(R.id.nwm_limit_progress_value);

		// Multiplying before dividing keeps precision in long arithmetic: a suite of 1000 at 85
		// percent gives 85000/100 = 850, whereas 85/100 first would be 0.
		String mRemineString = NWM_Utils.getFlowStringByLong(monthSuite*mRemineProgress/100);
		String mLimiteString = NWM_Utils.getFlowStringByLong(monthSuite*mLimitProgress/100);
        
        mRemindNote.setText(String.format(getString(R.string.nwm_progress_remind_text), mRemineProgress));
        mLimitNote.setText(String.format(getString(R.string.nwm_progress_limit_text), mLimitProgress));
        mRemindValue.setText(mRemineString);
        mLimitValue.setText(mLimiteString);
        
        mOkButton = (Button) findViewById(R.id.nwm_alert_setting_dialog_ok);
        mCancelButton = (Button) findViewById(R.id.nwm_alert_setting_dialog_cancel);
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        
        
        mRemindSwapIndicate = (NWM_SweepIndicateView) findViewById(R.id.nwm_traffic_remind_indicate);
        mLimitSwapIndicate = (NWM_SweepIndicateView) findViewById(R.id.nwm_traffic_limit_indicate);
        // The indicators are cross-linked: the remind view gets the limit view in the second slot
        // and the limit view gets the remind view in the first.
        mRemindSwapIndicate.setValidRangeDynamic(null,mLimitSwapIndicate);
        mLimitSwapIndicate.setValidRangeDynamic(mRemindSwapIndicate,null);
        mRemindSwapIndicate.setValue(mRemineProgress);
        mLimitSwapIndicate.setValue(mLimitProgress);

        mRemindSwapIndicate.init(NWM_SweepIndicateView.REMIND_INDEX,R.drawable.nwm_remind_indicate,mRemindNote,mRemindValue,monthSuite);
        mLimitSwapIndicate.init(NWM_SweepIndicateView.LIMIT_INDEX,R.drawable.nwm_limit_indicate,mLimitNote,mLimitValue,monthSuite);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    public void saveChange(){

    	// Takes the current indicator values, not the ones loaded in onCreate.
    	mRemineProgress = mRemindSwapIndicate.getValue();
        mLimitProgress = mLimitSwapIndicate.getValue();

        if(mActiveSim == NWM_GlobalConfig.SIM1_INDEX){
			String mSimInfo = NWM_Utils.getSim1ConfigInfo(getBaseContext());
			// The stored string is re-read and updated key by key, then written back to the same
			// SIM's config.
			mSimInfo = NWM_Utils.setValueByKey(mSimInfo,"sim_remind_percent:",mRemineProgress);
			mSimInfo = NWM_Utils.setValueByKey(mSimInfo,"sim_limit_percent:",mLimitProgress);
			NWM_Utils.setSim1ConfigInfo(getBaseContext(),mSimInfo);
        }else if(mActiveSim == NWM_GlobalConfig.SIM2_INDEX){
			String mSimInfo = NWM_Utils.getSim2ConfigInfo(getBaseContext());
			mSimInfo = NWM_Utils.setValueByKey(mSimInfo,"sim_remind_percent:",mRemineProgress);
			mSimInfo = NWM_Utils.setValueByKey(mSimInfo,"sim_limit_percent:",mLimitProgress);
			NWM_Utils.setSim2ConfigInfo(getBaseContext(),mSimInfo);
        }else{
        	return;
        }

		// Reached only after one of the two SIM branches wrote its config; the intent carries the
		// SIM index under simid.
		Intent start_intent = C_SC_Service_Communication.getServiceIntent(6100);
		start_intent.putExtra("simid",mActiveSim);
		C_SC_Service_Communication.startServiceForIntent(this,start_intent);
    }

}
