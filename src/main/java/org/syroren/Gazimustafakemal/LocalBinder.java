/*
 * Binder that returns a service through a weak reference, so getService can yield null once the
 * service has been garbage collected.
 */
package org.syroren.Gazimustafakemal;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {

    private String TAG = "LocalBinder";

    private WeakReference<S> service;

    public LocalBinder(S service) {
        this.service = new WeakReference<>(service);
    }

    public S getService() {
        return service.get();
    }

}
