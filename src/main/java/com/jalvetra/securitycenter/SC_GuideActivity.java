package com.jalvetra.securitycenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalvetra.securitycenter.util.SC_CommonUtil;

/**
 * The first-run guide. Its start button stores the guide version that the launchers read, so the
 * guide shows no more, and returns RESULT_OK; leaving it otherwise returns no OK.
 */
public class SC_GuideActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_guide_activity);
        findViewById(R.id.sc_ll_startBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getSharedPreferences(SC_CommonUtil.PREFS_NAME, Context.MODE_MULTI_PROCESS).edit()
                .putInt(SC_CommonUtil.SHOWED_GUIDE_VERSION, SC_CommonUtil.GUIDE_VERSION).commit();
        setResult(RESULT_OK);
        finish();
    }
}
