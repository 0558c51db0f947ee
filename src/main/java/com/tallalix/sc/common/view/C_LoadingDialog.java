package com.tallalix.sc.common.view;

import android.app.Dialog;
import android.content.Context;

import com.tallalix.sc.common.R;

/**
 * The "loading" dialog shown while a list loads (c_loading_layout).
 */
public class C_LoadingDialog extends Dialog {

	public C_LoadingDialog(Context context) {
		super(context, R.style.c_loading_dialog_style);
		setContentView(R.layout.c_loading_layout);
		setCancelable(false);
	}
}
