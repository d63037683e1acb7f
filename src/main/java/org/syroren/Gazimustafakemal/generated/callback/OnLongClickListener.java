/*
 * Adapts View.OnLongClickListener to a binding's Listener. Each long click is passed on with
 * source id 0, and the Listener's answer is returned.
 */
package org.syroren.Gazimustafakemal.generated.callback;

import android.view.View;

/**
 * Long-click callback of a binding: hands each long click to the binding's Listener.
 */
public final class OnLongClickListener implements View.OnLongClickListener {
    final Listener mListener;

    public OnLongClickListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onLongClick(View callbackArg_0) {
        // The Listener's result is returned unchanged. True marks the long click as consumed, so
        // no ordinary click follows it.
        return mListener._internalCallbackOnLongClick(0, callbackArg_0);
    }

    public interface Listener {
        boolean _internalCallbackOnLongClick(int sourceId, View callbackArg_0);
    }
}
