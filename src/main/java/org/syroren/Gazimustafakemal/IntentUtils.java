package org.syroren.Gazimustafakemal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Builds and starts the intents with which the screens hand a link, a number or an address to
 * another screen or app.
 */
public final class IntentUtils {

	/**
	 * Scheme of the links between screens: "andromo://Website468392/help/index.html" opens the
	 * screen Website468392 on its asset page "/help/index.html".
	 */
	private static final String ANDROMO_PROTOCOL = "andromo://";

	/**
	 * Extra that names the asset page a screen shows, relative to its own asset folder.
	 */
	private static final String EXTRA_NAVIGATION_PAGE = "org.syroren.Gazimustafakemal.NAVIGATION_PAGE";

	/**
	 * True if the URL is a link to a screen of this app.
	 */
	public static boolean isAndromoProtocol(Context context, String url) {
		return url != null && url.regionMatches(true, 0, ANDROMO_PROTOCOL, 0, ANDROMO_PROTOCOL.length());
	}

	/**
	 * Starts the screen that the link names, with the rest of the link (from the '/' after the
	 * screen's name on) as its navigation page.
	 * @return False if no screen of this app has that name.
	 */
	public static boolean invokeActivityAndromoProtocol(Context context, String url) {
		String rest = url.substring(ANDROMO_PROTOCOL.length());
		int slash = rest.indexOf('/');
		String name = slash < 0 ? rest : rest.substring(0, slash);
		Intent intent = new Intent();
		// The activity's class is this package's name plus "." plus the screen name.
		// resolveActivity returns null when no such activity is declared, and the method then
		// returns false without starting anything.
		intent.setClassName(context, context.getPackageName() + "." + name);
		if (name.length() == 0 || context.getPackageManager().resolveActivity(intent, 0) == null) {
			return false;
		}
		intent.putExtra(EXTRA_NAVIGATION_PAGE, slash < 0 ? "" : rest.substring(slash));
		context.startActivity(intent);
		return true;
	}

	/**
	 * Opens the URL in the default browser, or, when none is set or it can't open the URL, in any
	 * app that views it.
	 * @throws ActivityNotFoundException if no app can open the URL.
	 */
	public static void openUrlInDefaultBrowserWithFallback(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		// The default browser is the app that a plain web address resolves to; without a default
		// the system's chooser ("android") answers.
		ResolveInfo browser = context.getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
				PackageManager.MATCH_DEFAULT_ONLY);
		// A null answer means no app handles web links at all; in that case the intent is started
		// without a package.
		if (browser != null && !"android".equals(browser.activityInfo.packageName)) {
			intent.setPackage(browser.activityInfo.packageName);
			try {
				context.startActivity(intent);
				return;
			} catch (ActivityNotFoundException e) {
				// Clearing the package lets any app that can view the URL take it in the last
				// attempt.
				intent.setPackage(null);
			}
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void invokeCall(Context context, String number) {
		// Uri.fromParts encodes the number, so characters such as '#' in it stay part of the
		// number.
		startOrToast(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
	}

	/**
	 * Opens a new message to one address in an e-mail app.
	 */
	public static void invokeEmail(Context context, String to, String subject, String body) {
		// ACTION_SENDTO with a mailto URI limits the candidates to e-mail apps. The subject and
		// body travel as extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startOrToast(context, intent);
	}

	/**
	 * Shows a pin at coordinates given as "latitude,longitude", with the label beside it.
	 */
	public static void invokeMapCoordinates(Context context, String coordinates, String label) {
		// For coordinates "52.5,13.4" and label "Home", the URI is
		// "geo:52.5,13.4?q=52.5,13.4(Home)". The label is encoded so that spaces or brackets do
		// not break the query.
		startOrToast(context, new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + coordinates + "?q=" + coordinates + "(" + Uri.encode(label) + ")")));
	}

	/**
	 * Searches a map app for the address. A geo query by address carries no label, so the label is
	 * not sent.
	 */
	public static void invokeMapAddress(Context context, String address, String label) {
		// The 0,0 position with a query asks the map app to search for the address rather than
		// centre on those coordinates.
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

	/**
	 * Amazon's Kindle Fire tablets, which have no "set as wallpaper".
	 */
	public static boolean isDeviceAKindleFire() {
		// Both tests must hold: the manufacturer is Amazon and the model name starts with "KF" or
		// "Kindle Fire".
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
				&& (Build.MODEL.startsWith("KF") || Build.MODEL.startsWith("Kindle Fire"));
	}
}
