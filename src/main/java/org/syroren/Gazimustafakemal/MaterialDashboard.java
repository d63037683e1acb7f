package org.syroren.Gazimustafakemal;

/**
 * Declares no members of its own beyond those inherited from Dashboard.
 */
public interface MaterialDashboard extends Dashboard
{
	// Marker interface for the Material dashboard
}
