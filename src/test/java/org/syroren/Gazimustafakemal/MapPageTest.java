/*
 * Starts the Map34415 screen with its web view and drives the page lifecycle by calling the web
 * view client's callbacks directly. It then checks the javascript: URLs the screen loads into the
 * page and what the screen answers through the bridge registered as andromomap. JUnit makes a new
 * instance for each test, so the fields build a fresh, fully set-up activity every time. Location
 * fixes come from ShadowLocationManager and are delivered by idling the main looper.
 */
package org.syroren.Gazimustafakemal;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map page: the page and its bridge, the location sequence, directions, refresh and rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {

	/**
	 * The asset URL the screen loads; onPageFinished is reported with the same URL.
	 */
	private static final String MAP_FILE = "file:///android_asset/Map34415/map.html";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup runs create, start and resume, so the web view has already started loading when a test
	 * begins.
	 */
	private final ActivityController<Map34415> controller =
			Robolectric.buildActivity(Map34415.class, new Intent(app, Map34415.class)).setup();

	private final Map34415 map = controller.get();

	private final WebView webView = map.findViewById(R.id.webViewMap);

	private Map34415.JavaScriptInterface bridge() {
		// The same name the page uses to call into Java, as in andromomap.getLatitude().
		return (Map34415.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("andromomap");
	}

	private void pageFinished() {
		// Reports the page as loaded, which starts the location permission sequence.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, MAP_FILE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void pageLoadsWithItsBridge() throws Exception {
		assertEquals(MAP_FILE, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertFalse(bridge().isLocationAvailable());

		try (InputStream in = map.getAssets().open("Map34415/map.html")) {
			// The \A delimiter matches only the start of input, so next() returns the whole file.
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			// Functions the Java side calls in the page, and bridge calls the page makes.
			for (String called : new String[] { "function hideMyLocation(", "function closeActiveInfoWindow(",
					"function refreshCurrentLocationMarker(", "andromomap.getLatitude()", "andromomap.navigateToLocation(" }) {
				assertTrue(called, page.contains(called));
			}
		}
	}

	@Test
	public void grantedPermissionAndFixesReachTheBridgeUntilPause() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		ShadowLocationManager locations = shadowOf(locationManager);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// The first fix after loading is only kept for the page to read.
		pageFinished();
		// Accuracy 50 m; the later fix at 10 m is the more accurate one.
		locations.simulateLocation(fix(39.95, 32.80, 50));
		idle();
		assertTrue(bridge().isLocationAvailable());
		assertEquals(39.95, bridge().getLatitude(), 0);
		assertEquals(32.80, bridge().getLongitude(), 0);

		// Asked by the page, a more accurate fix moves the marker.
		bridge().refreshCurrentLocation();
		locations.simulateLocation(fix(39.96, 32.81, 10));
		idle();
		// The new marker position reaches the page through this javascript: URL.
		assertEquals("javascript:refreshCurrentLocationMarker(true)", shadowOf(webView).getLastLoadedUrl());
		assertEquals(39.96, bridge().getLatitude(), 0);

		bridge().refreshCurrentLocation();
		// A refresh request keeps listening for updates until the activity pauses.
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
		controller.pause();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void deniedPermissionHidesMyLocation() {
		pageFinished();

		// Without a rationale, finishing the page asks for the permission at once.
		ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		// The denied result is delivered by hand, because Robolectric does not answer the request
		// itself.
		map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });

		assertEquals("javascript:hideMyLocation()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void cancelledRationaleHidesMyLocation() {
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		pageFinished();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.location_permission_request),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Cancelling the rationale dialog skips the request and hides the location.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		assertEquals("javascript:hideMyLocation()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void directionsStartTheNavigationApp() {
		Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=39.9208,32.8541"));
		// No app resolves the navigation intent yet.
		assertFalse(bridge().isNavigationAppAvailable(39.9208, 32.8541));
		ResolveInfo navigator = new ResolveInfo();
		navigator.activityInfo = new ActivityInfo();
		navigator.activityInfo.packageName = "navigator.example";
		navigator.activityInfo.name = "Navigator";
		// Registering a resolver for exactly this intent makes navigation available.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(navigation, navigator);
		assertTrue(bridge().isNavigationAppAvailable(39.9208, 32.8541));

		bridge().navigateToLocation(39.9208, 32.8541);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(navigation.getData(), started.getData());
	}

	@Test
	public void refreshReloadsThePageAndRotationKeepsIt() {
		shadowOf(map).clickMenuItem(R.id.refresh);
		// Refresh calls reload on the web view instead of loading the URL again.
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// While the page loads, the refresh item shows its progress bar.
		MenuItem refresh = ((Toolbar) map.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
		// onPageStarted is called directly, as the web view would call it.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, MAP_FILE, null);
		assertTrue(refresh.isActionViewExpanded());
		pageFinished();
		assertFalse(refresh.isActionViewExpanded());

		Configuration landscape = new Configuration(map.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange recreates the activity unless the activity handles the change
		// itself.
		controller.configurationChange(landscape);

		// Getting the same instance back shows the activity handled the rotation itself; it closes
		// the open info window instead of reloading.
		assertSame(map, controller.get());
		assertEquals("javascript:closeActiveInfoWindow()", shadowOf(webView).getLastLoadedUrl());
	}
}
