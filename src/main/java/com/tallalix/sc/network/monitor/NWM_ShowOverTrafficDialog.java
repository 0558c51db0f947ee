/*
 * Dialog-styled activity that shows a fixed prompt layout with one button that closes it. onCreate
 * reads the SIM_INDEX extra into mSimIndex, defaulting to 0, and makes the window full-screen,
 * untitled and transparent before inflating the layout. It then wires the button to onClick
 * through setupView.
 */
package com.tallalix.sc.network.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.tallalix.sc.common.buried.C_GlobalActivity;

public class NWM_ShowOverTrafficDialog extends C_GlobalActivity
		implements View.OnClickListener {
	public static final String SHOW_ACTION = "com.tallalix.sc.network.monitor.nwm_tallalix_show_prompt_dialog";
	public static final String SIM_INFO = "sim_info";
	public static final String SIM_INDEX = "sim_index";
	public static final String TYPE_INDEX = "type_index";

	public static NWM_ShowOverTrafficDialog mInstance = null;

	private int mSimIndex;
	private Button mButton;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks on any other view id are ignored.
		if (id == R.id.nwm_prompt_dialog_button) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mSimIndex = intent.getIntExtra(SIM_INDEX, 0);

		// The window feature has to be requested before setContentView inflates the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.nwm_promptdialog);

		setupView();
	}

	private void setupView() {
		mButton = (Button) findViewById(R.id.nwm_prompt_dialog_button);
		mButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
