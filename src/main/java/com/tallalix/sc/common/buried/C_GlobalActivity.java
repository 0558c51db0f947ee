package com.tallalix.sc.common.buried;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Activity twin of C_GlobalFragmentActivity: page counting is kept in static C_CountUi methods.
 */
public class C_GlobalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each time a subclass is created, one page is counted.
		pageCount();
	}

	/**
	 * Marks this activity as the one that starts a counted session: it cleans the count before its own page.
	 */
	protected void setStartRemeber(boolean remember) {
		if (remember) {
			pageClean();
			pageCount();
		}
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
