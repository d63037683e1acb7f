package org.syroren.Gazimustafakemal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Builds and starts the intents with which the screens hand a link, a number or an address to
 * another screen or app.
 */
public final class IntentUtils {

	// Links between screens, and the browser (web screens)

	// Calls, e-mail and maps (contact card)

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void invokeCall(Context context, String number) {
		startOrToast(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
	}

	/**
	 * Opens a new message to one address in an e-mail app.
	 */
	public static void invokeEmail(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startOrToast(context, intent);
	}

	/**
	 * Shows a pin at coordinates given as "latitude,longitude", with the label beside it.
	 */
	public static void invokeMapCoordinates(Context context, String coordinates, String label) {
		startOrToast(context, new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + coordinates + "?q=" + coordinates + "(" + Uri.encode(label) + ")")));
	}

	/**
	 * Searches a map app for the address. A geo query by address carries no label, so the label is
	 * not sent.
	 */
	public static void invokeMapAddress(Context context, String address, String label) {
		startOrToast(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	/**
	 * A device without a dialer, e-mail or map app gets a toast instead of a crash.
	 */
	private static void startOrToast(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.contact_no_app_found, Toast.LENGTH_SHORT).show();
		}
	}

	// Device checks (galleries)
}
