/*
 * Hosts a JavaScript map page from the app's assets in a WebView and feeds it the device location.
 * Each page load resets to an initial coarse fix. It checks or requests location permission, then
 * asks for a single location update. Later fixes, started from the page through the `andromomap`
 * bridge, use fine accuracy and tell the page whether to redraw its current-location marker. The
 * bridge reads `mostRecentLocation`, which the location callbacks write. It can also open a
 * navigation app. Updates are removed after each handled fix and on pause. A denied or cancelled
 * permission request tells the page to hide its location.
 */
package org.syroren.Gazimustafakemal;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Map34415 extends AndromoActivity implements LocationListener
{
	private static final String TAG = "JSMAP";

	private static final String MAP_FILE = "file:///android_asset/Map34415/map.html";

	private static final int MAP_REQUEST_LOCATION = 1;

	/**
	 * Static, so one instance is shared by every `Map34415`; `isParentReachable` queries it with
	 * the "material" key.
	 */
	private static ParentCheck mParentCheck = new ParentCheck();
	/**
	 * -1 means not yet resolved; `onCreate` looks the index up from the class names array only
	 * while it is still -1.
	 */
	int mActivityIndex = -1;

	private int position = -1;

	private MenuItem mRefresh;

	private WebView webView = null;

	/**
	 * Written by `getLocation` and `onLocationChanged`, read by the JavaScript bridge. While null,
	 * the bridge reports no location and coordinates of 0.
	 */
	private Location mostRecentLocation = null;

	private LocationManager locationManager = null;

	private boolean bUseSensor = true;

	/**
	 * True means the next fix is an initial one: it is only stored, not pushed to the page marker,
	 * and is requested with coarse accuracy. Each page load sets it true. It becomes false after
	 * that first fix or when the page calls `refreshCurrentLocation`.
	 */
	private boolean bLocationInit = true;

	/**
	 * True between `onPageStarted` and `onPageFinished`, so that a menu created mid-load can still
	 * show the progress indicator.
	 */
	private boolean mLoadingPage = false;

	/**
	 * Internal reflection method for calling hidden methods of WebView, used for handling device pauses and resumes.
	 * 
	 * @param methodName
	 *            Name of the WebView method to call.
	 */
	private void callHiddenWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// `getMethod` only finds public methods. Any failure, including an exception
				// thrown inside the invoked method, is caught and ignored, so the call silently
				// does nothing.
				Method method = WebView.class.getMethod(methodName);
				if (method != null)
					method.invoke(webView);
			}
			catch (NoSuchMethodException nsme) { }
			catch (IllegalAccessException nsme) { }
			catch (InvocationTargetException nsme) { }
		}
	}

	private void getLocation() {
		if (bUseSensor) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (locationManager != null) {
				Criteria criteria = new Criteria();
				// The initial fix accepts coarse accuracy; a refresh from the page asks for fine
				// accuracy.
				if (bLocationInit) {
					criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				}
				else {
					criteria.setAccuracy(Criteria.ACCURACY_FINE);
				}
				// Passing true limits the choice to enabled providers. When none is enabled this
				// is null, nothing is requested and `mostRecentLocation` stays as it was.
				String provider = locationManager.getBestProvider(criteria, true);
				if (provider != null) {
					// Zero minimum time and distance ask for a fix as soon as possible.
					// `onLocationChanged` removes updates after handling a fix, so each request
					// yields one fix.
					locationManager.requestLocationUpdates(provider, 0, 0, this);
					// The cached fix can be null, and it replaces any earlier value, so the page
					// may see no location until the callback arrives.
					mostRecentLocation = locationManager.getLastKnownLocation(provider);
				}
			}
		}
	}

	private void requestPermissionGetLocation() {
		if (bUseSensor) {
			// If permission is already granted, location is fetched at once. Otherwise an
			// explanation dialog is shown first when the system advises it. The outcome of
			// `requestPermissions` arrives in `onRequestPermissionsResult` under
			// `MAP_REQUEST_LOCATION`.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					showMessageOKCancel(getString(R.string.location_permission_request),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// `showMessageOKCancel` attaches this listener to both
									// buttons, so `which` tells them apart. OK asks for the
									// permission; Cancel makes the page hide its location.
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(
													Map34415.this,
													new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
													MAP_REQUEST_LOCATION);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											runOnUiThread(new Runnable() {
												public void run() {
													webView.loadUrl("javascript:hideMyLocation()");
												}
											});
											break;
									}
								}
							},
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Dismissing the dialog without pressing a button is handled
									// like Cancel.
									runOnUiThread(new Runnable() {
										public void run() {
											webView.loadUrl("javascript:hideMyLocation()");
										}
									});
								}
							});
				}
				else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MAP_REQUEST_LOCATION);
				}
			}
			else {
				getLocation();
			}
		}
	}

	private void setupWebView() {
		webView = findViewById(R.id.webViewMap);
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// The bridge is visible to the page's scripts as the global object `andromomap`.
			webView.addJavascriptInterface(new JavaScriptInterface(), "andromomap");
			webView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					// Each load, including reloads from the refresh menu item, restarts the flow
					// with an initial coarse fix and a fresh permission check.
					bLocationInit = true;
					mLoadingPage = false;
					requestPermissionGetLocation();
					stopProgress();
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					mLoadingPage = true;
					startProgress();
				}
			});
			webView.loadUrl(MAP_FILE);
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener).create()
				.show();
	}

	private void stopLocationUpdates() {
		// `locationManager` stays null until `getLocation` has run, so there may be nothing to
		// remove.
		if (bUseSensor && locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Map34415_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Map";
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean isParentReachable() {
		return mParentCheck.isParentReachable(this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (webView != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:closeActiveInfoWindow()");
				}
			});
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mActivityIndex == -1) {
			mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);
		}

		setToolbarTitle(R.string.Map34415_activity_title);

		setupWebView();

		AdManager.insertBannerAd(this, findViewById(R.id.contentAdLayout), false);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_options_menu, menu);
		mRefresh = menu.findItem(R.id.refresh);
		// The menu can be built after `onPageStarted` already ran while `mRefresh` was still null,
		// so the indicator is started here instead.
		if (mLoadingPage)
			startProgress();
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onLocationChanged(Location location) {
		if (bUseSensor && location != null) {
			// The initial fix is only stored and updates are stopped, without telling the page;
			// the page reads it through `getLatitude` and `getLongitude`.
			if (bLocationInit) {
				mostRecentLocation = location;
				stopLocationUpdates();
				bLocationInit = false;
			}
			else if (webView != null) {
				// A first fix after a refresh always moves the marker.
				if (mostRecentLocation == null) {
					mostRecentLocation = location;
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
						}
					});
				}
				else if (location.hasAccuracy() && mostRecentLocation.hasAccuracy()) {
					// The new fix wins only if it is at least a whole metre more accurate, because
					// of the int cast. New 10 m against old 25 m gives -15, so the marker updates.
					// New 12.7 m against old 13.5 m gives -0.8, which casts to 0, so the old fix
					// is kept and the page is told not to move the marker.
					boolean bUpdateMarker = (int) (location.getAccuracy() - mostRecentLocation.getAccuracy()) < 0;
					if (bUpdateMarker) {
						mostRecentLocation = location;
						runOnUiThread(new Runnable() {
							public void run() {
								webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
							}
						});
					}
					else {
						runOnUiThread(new Runnable() {
							public void run() {
								webView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
							}
						});
					}
				}
				else {
					// If either fix has no accuracy figure, the newer one is taken.
					mostRecentLocation = location;
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
						}
					});
				}
				// After any fix in refresh mode updates stop, so each refresh from the page gives
				// exactly one marker update.
				stopLocationUpdates();
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				// Reloading fires `onPageStarted` and `onPageFinished` again, which shows progress
				// and restarts the location flow.
				webView.reload();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();
		// Location updates are removed on pause but not re-requested on resume; a new request
		// comes only from a page load or `refreshCurrentLocation`.
		callHiddenWebViewMethod("onPause");
		stopLocationUpdates();
	}

	public void onProviderDisabled(String provider) { }

	public void onProviderEnabled(String provider) { }

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MAP_REQUEST_LOCATION:
				// `grantResults` is empty when the request is interrupted, and that case is
				// handled as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getLocation();
				}
				else {
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:hideMyLocation()");
						}
					});
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	protected void onResume() {
		super.onResume();
		callHiddenWebViewMethod("onResume");
	}

	protected void onStart() {
		super.onStart();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) { }

	protected void onStop() {
		super.onStop();
	}

	protected void setContentView() {
		setContentView(R.layout.map_main);
	}

	protected void startProgress() {
		if (mRefresh != null) {
			// Expanding the refresh item's action view serves as the loading indicator; this does
			// nothing until the menu exists.
			MenuItemCompat.expandActionView(mRefresh);
		}
	}

	protected void stopProgress() {
		if (mRefresh != null) {
			MenuItemCompat.collapseActionView(mRefresh);
		}
	}

	/**
	 * The WebView calls these methods from page JavaScript on a background thread of its own, not
	 * the UI thread. Every method does nothing or returns a default unless `bUseSensor` is set.
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public double getLatitude() {
			// Returns 0 when there is no fix; since 0 is a valid coordinate, the page has to check
			// `isLocationAvailable`.
			return (bUseSensor && mostRecentLocation != null) ? mostRecentLocation.getLatitude() : 0;
		}

		@JavascriptInterface
		public double getLongitude() {
			return (bUseSensor && mostRecentLocation != null) ? mostRecentLocation.getLongitude() : 0;
		}

		@JavascriptInterface
		public boolean isLocationAvailable() {
			return (bUseSensor && mostRecentLocation != null);
		}

		@JavascriptInterface
		public boolean isNavigationAppAvailable(double latitude, double longitude) {
			boolean bReturn = false;
			if (bUseSensor) {
				PackageManager packageManager = getPackageManager();
				// With latitude 41.5 and longitude 29.0 the URI is
				// "google.navigation:q=41.5,29.0". `MATCH_DEFAULT_ONLY` keeps only activities that
				// accept `CATEGORY_DEFAULT`, which `startActivity` needs.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="
						+ latitude + "," + longitude));
				List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				bReturn = activities.size() > 0;
			}
			return bReturn;
		}

		@JavascriptInterface
		public void navigateToLocation(double latitude, double longitude) {
			if (bUseSensor) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="
						+ latitude + "," + longitude));
				// No resolution check is made here, and `startActivity` throws
				// `ActivityNotFoundException` when no app handles the URI, so the page has to call
				// `isNavigationAppAvailable` first.
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void refreshCurrentLocation() {
			if (bUseSensor) {
				// Switches to fine accuracy and marker-update mode before requesting, so the next
				// fix reaches the page.
				bLocationInit = false;
				requestPermissionGetLocation();
			}
		}

		@JavascriptInterface
		public void stopLocationRequest() {
			if (bUseSensor) {
				stopLocationUpdates();
			}
		}
	}
}
