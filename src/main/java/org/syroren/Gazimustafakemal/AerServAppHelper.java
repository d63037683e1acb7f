package org.syroren.Gazimustafakemal;

import android.app.Activity;

/**
 * Every call here is an empty no-op; the Activity argument is never read.
 */
public class AerServAppHelper  {
	private static final String TAG = "AerServAppHelper";
			
	// No-op: this build does not include the AerServ SDK.
	public static void initializeApp(Activity act){
	}

}
