/*
 * Base FragmentActivity that calls C_CountUi.pageCount when created. Its protected helpers pass
 * page-count and start-time calls straight through to C_CountUi's static methods for subclasses.
 */
package com.tallalix.sc.common.buried;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class C_GlobalFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, once for each new instance, including a recreated one.
		pageCount();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void pageCount() {
		C_CountUi.pageCount();
	}
	
	protected void pageClean() {
		C_CountUi.pageClean();
	}

	protected int getPageCount() {
		return C_CountUi.getPageCount();
	}
	
	protected void setStartTime(long time) {
		C_CountUi.setStartTime(time);
	}
	
	protected long getStartTime() {
		return C_CountUi.getStartTime();
	}
}
