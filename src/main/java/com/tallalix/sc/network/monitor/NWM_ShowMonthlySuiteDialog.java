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
    public static NWM_ShowMonthlySuiteDialog mInstance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        Intent intent = getIntent();
        mActiveSim = intent.getIntExtra(ACTIVE_SIM_ID, NWM_GlobalConfig.SIM1_INDEX);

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

        long v = NWM_Utils.getValueByKey(mSimInfo, "suite_month:");
        if(v > 0){
            String s = "" + (v / 1048576L);
            mEditValue.setText(s);
            mEditValue.setSelection(mEditValue.length());
        }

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

    private void writeActiveSimSetting(String info) {
        if(mActiveSim == NWM_GlobalConfig.SIM1_INDEX) {
            NWM_Utils.setSim1ConfigInfo(this, info);
        }else if(mActiveSim == NWM_GlobalConfig.SIM2_INDEX) {
            NWM_Utils.setSim2ConfigInfo(this, info);
        }else{
            return;
        }
        Intent i = C_SC_Service_Communication.getServiceIntent(6100);
        i.putExtra("simid", mActiveSim);
        C_SC_Service_Communication.startServiceForIntent(this, i);
    }


    @Override
    public void onClick(View v) {
        Intent i = getIntent();

        int rid = v.getId();
        if(rid == R.id.nwm_monthly_suite_pre_button) {
            String s = mEditValue.getText().toString();
            if(s.length() != 0){
                double d = 0;
                try {
                    d = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    // A lone dot or other text that is no number counts as 0 MB.
                }
                long l = (long)(d * 1.048576E06);
                if(l == 0){
                    if (mToast == null){
                        mToast = Toast.makeText(NWM_ShowMonthlySuiteDialog.this, getString(R.string.nwm_suite_limit_msg_text), Toast.LENGTH_SHORT);
                    }else{
                        mToast.setText(getString(R.string.nwm_suite_limit_msg_text));
                    }
                    mToast.show();
                    return;
                }

                readActiveSimSetting();
                mSimInfo = NWM_Utils.setValueByKey(mSimInfo, "suite_month:", l);
                writeActiveSimSetting(mSimInfo);
            }
            i.setAction(null);
            i.putExtra("ischange", true);
            setResult(Activity.RESULT_OK, i);
            finish();
        }else if(rid == R.id.nwm_monthly_suite_next_button) {
            i.setAction(null);
            setResult(Activity.RESULT_CANCELED, i);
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
