/*
 * A TextView that always reports itself focused, so TextView behaviour that depends on focus stays
 * active whatever the real focus is.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	public ScrollingTextView(Context context) 
	{
		super(context);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused() 
	{
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) 
	{
		// Only focus gains reach TextView; a loss is dropped, so the view never reacts to losing
		// focus.
		if(focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused) 
	{
		// The same rule applies to window focus: a window losing focus is not passed on.
		if(focused)
			super.onWindowFocusChanged(focused);
	}
}
