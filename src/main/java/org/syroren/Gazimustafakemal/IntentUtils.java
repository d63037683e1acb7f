package org.syroren.Gazimustafakemal;

/**
 * Builds and starts the intents with which the screens hand a link, a number or an address to
 * another screen or app.
 */
public final class IntentUtils {

	// Links between screens, and the browser (web screens)

	// Calls, e-mail and maps (contact card)

	// Device checks (galleries)

	/**
	 * Amazon's Kindle Fire tablets, which have no "set as wallpaper".
	 */
	public static boolean isDeviceAKindleFire() {
		return "Amazon".equalsIgnoreCase(android.os.Build.MANUFACTURER)
				&& (android.os.Build.MODEL.startsWith("KF") || android.os.Build.MODEL.startsWith("Kindle Fire"));
	}
}
