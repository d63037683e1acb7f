/*
 * A second singleton of the AndromoAnalytics back end, differing only in the tag on its log lines;
 * its context and opt-out are kept apart from the base instance's.
 */
package org.syroren.Gazimustafakemal;

/**
 * The Appd analytics back end: like AndromoAnalytics, its server can't be reached, so it keeps
 * the context and the opt-out and logs what it would send.
 */
public class AppdAnalytics extends AndromoAnalytics {
	private static final AppdAnalytics sInstance = new AppdAnalytics();

	private AppdAnalytics() {
		super("AppdAnalytics");
	}

	public static AppdAnalytics getInstance() {
		return sInstance;
	}
}
