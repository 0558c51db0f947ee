/*
 * Shows a tip dialog activity on top of C_L_Dialog, with a title, a message built from two joined
 * strings, and two buttons. The button with id c_l_dialog_ok opens the settings screen and closes
 * the dialog; c_l_dialog_cancel only closes it. Whatever way the dialog closes, onDestroy records
 * that the first tip has been shown.
 */
package com.tallalix.sc.clean.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallalix.sc.common.db.cleantask.CT_ConfigUtils;
import com.tallalix.sc.common.view.C_L_Dialog;

public class CT_Dialog extends C_L_Dialog {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ct_dialog_title));
		String msg = getString(R.string.ct_tallalix_os_name)
				+ getString(R.string.ct_dialog_msg);
		setMessage(msg);
		setPosition(getString(R.string.ct_dialog_postion));
		setButtonWhite(getString(R.string.ct_dialog_setting));
		setButtonGreen(getString(R.string.ct_dialog_ok));
		// Touches outside the window do not close it, so only the buttons or Back can.
		setFinishOnTouchOutside(false);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.c_l_dialog_ok) {// 关闭窗口
			Intent intent = new Intent(this,
					CT_Settings.class);
			startActivity(intent);
			finish();
		} else if (id == R.id.c_l_dialog_cancel) {
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy path, including a button press, Back or the system ending the
		// activity, so the tip is marked as shown in each case.
		CT_ConfigUtils.getInstance(this).setFistTipShow(true);
	}

}
