/*
 * Dialog-styled activity that lets the user set a monthly data allowance for one SIM, which is
 * chosen by the int extra under ACTIVE_SIM_ID. onCreate loads that SIM's stored config string, and
 * setupView shows its "suite_month:" byte value as whole megabytes. The confirm button parses the
 * typed megabytes and writes the byte count back under the same key. It then stores the config for
 * that SIM, sends a service intent built from 6100 with a simid extra, and returns RESULT_OK with
 * "ischange"; the other button returns RESULT_CANCELED.
 */
package com.tallalix.sc.network.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallalix.sc.common.buried.C_GlobalActivity;
import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

public class NWM_ShowMonthlySuiteDialog extends C_GlobalActivity implements View.OnClickListener, TextWatcher{
    public static final String SHOW_ACTION = "com.tallalix.sc.network.monitor.nwm_show_monthly_suite_dialog";
    public static final String ACTIVE_SIM_ID = "active_sim_id";

    private String mSimInfo;
    private EditText mEditValue;
    private Button mLeftButton;
    private Button mRightButton;
    private int mActiveSim;
    private Toast mToast = null;
    /**
     * Set in onCreate and cleared in onDestroy; a second instance's onCreate overwrites it.
     */
    public static NWM_ShowMonthlySuiteDialog mInstance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        Intent intent = getIntent();
        // Defaults to SIM1_INDEX when the extra is absent; any other value than SIM1_INDEX or
        // SIM2_INDEX leaves mSimInfo unset and makes saving return early.
        mActiveSim = intent.getIntExtra(ACTIVE_SIM_ID, NWM_GlobalConfig.SIM1_INDEX);

        // requestWindowFeature must run before setContentView, and the transparent background lets
        // the layout appear as a floating dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.nwm_showmonthlysuitedialog);

        readActiveSimSetting();
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }
    private void setupView(){
        mEditValue = (EditText)findViewById(R.id.nwm_monthly_suite_edit);

        mLeftButton = (Button)findViewById(R.id.nwm_monthly_suite_pre_button);
        mRightButton = (Button)findViewById(R.id.nwm_monthly_suite_next_button);

        long suiteMonth = NWM_Utils.getValueByKey(mSimInfo, "suite_month:");
        // Integer division truncates, so a stored 1572864 bytes shows as "1"; zero or a negative
        // value leaves the field empty.
        if(suiteMonth > 0){
            String suiteText = "" + (suiteMonth / 1048576L);
            mEditValue.setText(suiteText);
            // Puts the cursor after the prefilled number so typing appends to it.
            mEditValue.setSelection(mEditValue.length());
        }

        // Registered after setText, so the initial fill does not reach the watcher callbacks.
        mEditValue.addTextChangedListener(this);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
    }

    private void readActiveSimSetting() {
        if(mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
            mSimInfo = NWM_Utils.getSim1ConfigInfo(this);
        }else if(mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
            mSimInfo = NWM_Utils.getSim2ConfigInfo(this);
        }
    }

    /**
     * An unknown SIM index returns before the service intent is sent, so the service is notified
     * only after one of the two SIM configs was written.
     */
    private void writeActiveSimSetting(String info) {
        if(mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
            NWM_Utils.setSim1ConfigInfo(this, info);
        }else if(mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
            NWM_Utils.setSim2ConfigInfo(this, info);
        }else{
            return;
        }
        Intent intent = C_SC_Service_Communication.getServiceIntent(6100);
        intent.putExtra("simid", mActiveSim);
        C_SC_Service_Communication.startServiceForIntent(this, intent);
    }


    @Override
    public void onClick(View v) {
        // The launching intent is reused as the result intent, with its action cleared before it
        // is returned.
        Intent intent = getIntent();

        int rid = v.getId();
        if(rid == R.id.nwm_monthly_suite_pre_button) {
            String input = mEditValue.getText().toString();
            // An empty field skips saving but still finishes with RESULT_OK and ischange set to
            // true.
            if(input.length() != 0){
                double megabytes = 0;
                try {
                    megabytes = Double.parseDouble(input);
                } catch (NumberFormatException e) {
                    // A lone dot or other text that is no number counts as 0 MB.
                }
                // For example, "2.5" gives 2621440 bytes, while "0.0000001" gives 0.1048576 and
                // truncates to 0, so it is rejected the same way as "0".
                long suiteBytes = (long)(megabytes * 1048576);
                if(suiteBytes == 0){
                    // One Toast is kept and its text is updated, so repeated taps reuse it instead
                    // of creating a new one each time.
                    if (mToast == null){
                        mToast = Toast.makeText(NWM_ShowMonthlySuiteDialog.this, getString(R.string.nwm_suite_limit_msg_text), Toast.LENGTH_SHORT);
                    }else{
                        mToast.setText(getString(R.string.nwm_suite_limit_msg_text));
                    }
                    mToast.show();
                    return;
                }

                // Re-reading right before the merge starts from the currently stored config rather
                // than the copy read in onCreate.
                readActiveSimSetting();
                mSimInfo = NWM_Utils.setValueByKey(mSimInfo, "suite_month:", suiteBytes);
                writeActiveSimSetting(mSimInfo);
            }
            intent.setAction(null);
            intent.putExtra("ischange", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else if(rid == R.id.nwm_monthly_suite_next_button) {
            intent.setAction(null);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
