/*
 * Lists the load, expand and save phases a playlist manager can report, with their cancelled and
 * error outcomes, plus UNKNOWN.
 */
package org.syroren.Gazimustafakemal;

public enum PlaylistManagerStatus {
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	EXPANDING,
	EXPANDED,
	SAVING,
	SAVED,
	CANCELLED_LOADING,
	CANCELLED_EXPANDING,
	CANCELLED_SAVING,
	ERROR_LOADING,
	ERROR_EXPANDING,
	ERROR_SAVING,
	UNKNOWN
}
