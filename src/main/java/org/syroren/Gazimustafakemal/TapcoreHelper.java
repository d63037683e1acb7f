/*
 * Tapcore setup does nothing: the flag stays false and initializeTapcore ignores its context.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;

public class TapcoreHelper 
{
	private static final String TAG="TapcoreHelperBlank";
    private static final boolean mTapcoreEnabled = false;

	public static void initializeTapcore(Context context)
	{
	}
}
