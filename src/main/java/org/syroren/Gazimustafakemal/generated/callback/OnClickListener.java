/*
 * Adapts View.OnClickListener to a binding's Listener. Each click is passed on with source id 0
 * and the clicked view.
 */
package org.syroren.Gazimustafakemal.generated.callback;

import android.view.View;

/**
 * Click callback of a binding: hands each click to the binding's Listener.
 */
public final class OnClickListener implements View.OnClickListener {
    final Listener mListener;

    public OnClickListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // The source id is always 0 here, so a Listener can't tell two instances apart by it.
        mListener._internalCallbackOnClick(0, callbackArg_0);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }
}
