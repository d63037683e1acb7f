/*
 * Five constants naming when a runnable runs; no behaviour is defined here.
 */
package org.syroren.Gazimustafakemal;

public enum RunnableTiming
{
	RUN_BEFORE_SHOWING,
	RUN_AFTER_SHOWING,
	RUN_ON_CLOSED,
	RUN_ON_CLOSED_OR_FAILED,
	HANDLED_BY_SUBCLASS,
}
