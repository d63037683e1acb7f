/*
 * Lets callers stop a background task without knowing its concrete type.
 */
package org.syroren.Gazimustafakemal;

/**
 * A background task that can be cancelled; AsyncTask.cancel(boolean) fulfils it.
 */
public interface CancellableTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
