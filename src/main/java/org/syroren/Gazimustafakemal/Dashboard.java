/*
 * Declares one method that returns activity class names for a given context.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;

public interface Dashboard 
{
	public String[] getClassNamesArray(Context context);
}
