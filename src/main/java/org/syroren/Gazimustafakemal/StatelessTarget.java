/*
 * Glide target base that keeps its request in the RequestHolder given to the constructor rather
 * than in a field of its own, so getRequest and setRequest both delegate to that holder. Lifecycle
 * and load callbacks do nothing unless a subclass overrides them.
 */
package org.syroren.Gazimustafakemal;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.Request;

/**
 * Target that keeps its request state in an external POJO.
 */

public abstract class StatelessTarget <Z> implements Target<Z>
{
	private RequestHolder requestHolder;

	/**
	 * The holder must not be null, because getRequest and setRequest dereference it.
	 */
	public StatelessTarget(RequestHolder requestHolder)
	{
		this.requestHolder=requestHolder;
	}
	
	@Override
	public Request getRequest() {
		return requestHolder.getRequest();
	}
	
    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {}

    @Override
    public void onLoadStarted(Drawable placeholder) {}

    @Override
    public void onLoadCleared(Drawable placeholder) {}
    
    
    @Override
	public void setRequest(Request request) {
		requestHolder.setRequest(request);
	}

}
