/*
 * Activity that, when created, only sets c_activity_main as its content view.
 */
package com.tallalix.sc.common;

import android.app.Activity;
import android.os.Bundle;

public class C_MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_main);
	}
	
}
