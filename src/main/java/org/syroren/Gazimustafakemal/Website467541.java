/*
 * Shows one WebView screen and decides where each link, download and location request from its
 * pages goes. On start it loads a bundled asset page named by an intent extra, or the saved
 * WebView state, or the configured start URL. LinkWebViewClient sends some URL schemes to other
 * apps or to a browser, and loads the rest in place. It records the last URL so that about:blank
 * can go back to it. MyWebChromeClient asks for location permission at run time and stores the
 * WebView callback and origin in activity fields until onRequestPermissionsResult answers them.
 * Page start and finish expand and collapse the refresh item as a progress indicator, and
 * mLoadingPage lets a menu created later pick up a load that is already running.
 */
package org.syroren.Gazimustafakemal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website467541 extends AndromoActivity
{
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Keeps the activity's loading state in step with the page and routes each URL the page
	 * navigates to.
	 */
	private class LinkWebViewClient extends WebViewClient
	{
		/**
		 * The last URL given to the WebView or to another app; it is reloaded when the page asks
		 * for about:blank.
		 */
		String mLastURL = "";

		@Override
        public void onLoadResource(WebView view, String url)
		{
		}
		
        @Override
        public void onPageFinished(WebView view, String url)
        {
			// Clearing the flag before stopProgress keeps onCreateOptionsMenu from restarting the
			// progress indicator once the page is done; sync writes the page's cookies to storage.
			mLoadingPage = false;
			stopProgress();
			CookieSyncManager.getInstance().sync();
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set before startProgress so that a menu inflated during this load still shows
			// progress.
			mLoadingPage = true;
			startProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
        
		/**
		 * Returning true means the URL was dealt with here and false lets the WebView load it
		 * itself; for example, with bOpenLinksExternally false an http page is loaded with
		 * view.loadUrl, stored in mLastURL, and true is returned.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url != null && !url.equals(""))
			{
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null) {
					scheme = uri.getScheme();
				}

				// App-protocol URLs go to IntentUtils first; if it reports them not handled, they
				// drop through to the scheme checks below.
				if (IntentUtils.isAndromoProtocol(Website467541.this, url)) {
					if (IntentUtils.invokeActivityAndromoProtocol(Website467541.this, url)) {
						return true;
					}
				}

				// If the scheme is tel, attempt to call using the dialer app.
				if (scheme != null) {
					if (scheme.equals("tel")) {
						try
						{
							// ACTION_DIAL opens the dialer with the number filled in rather than
							// placing a call; if no dialer is present a toast is shown and the URL
							// is still consumed.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							return true;
						}
					} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
						try
						{
							// If no app handles these schemes, the URL is loaded in the WebView
							// instead.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						} catch (Exception ex) {
							view.loadUrl(url);
							mLastURL = url;
							return true;
						}
					}  else if (scheme.equals("vnd.youtube")) {
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						} catch (Exception ex) {
							view.loadUrl(url);
							mLastURL = url;
							return true;
						}
					}
				}
			}

			// Stays false only when links open in place and the URL is the WebView asset root,
			// which leaves that URL to the WebView.
			boolean bHandledURL = false;
			
			if (bOpenLinksExternally)
			{
				try
				{
					// Bundled asset pages can't be opened by an outside browser, so they stay in
					// the WebView.
					if (URLUtil.isAssetUrl(url) == false)
					{
						Context ctx = view.getContext();
						try
						{
							IntentUtils.openUrlInDefaultBrowserWithFallback(ctx, url);
							mLastURL = url;
						} catch (android.content.ActivityNotFoundException ex) {
							view.loadUrl(url);
							mLastURL = url;
						}
						bHandledURL = true;
					}
					else
					{
						view.loadUrl(url);
						mLastURL = url;
						bHandledURL = true;
					}
				}
				catch (Exception ex)
				{
					// Any other failure also falls back to loading in place.
					view.loadUrl(url);
					mLastURL = url;
					bHandledURL = true;
				}
			}
			else if (url.equals("file:///android_asset/webkit/") == false)
			{
				if (url.equals("about:blank") == false)
				{
					view.loadUrl(url);
					mLastURL = url;
				}
				else
				{
					// about:blank is swapped for a reload of the last recorded URL, so mLastURL is
					// left unchanged here.
					view.loadUrl(mLastURL);
				}
				bHandledURL = true;
			}

			return bHandledURL;
        }
	}

	/**
	 * Request code that onRequestPermissionsResult matches to resume a stored geolocation prompt.
	 */
	private final static int WEBVIEW_REQUEST_LOCATION = 1;
	private final static String TAG = "WebView";

	private class MyWebChromeClient extends WebChromeClient {

		/**
		 * Both buttons share one listener, which tells them apart by its which argument;
		 * dismissing the dialog goes to the cancel listener.
		 */
		private void showMessageOKCancel(String message,
										 DialogInterface.OnClickListener onClickListener,
										 DialogInterface.OnCancelListener onCancelListener) {
			new android.support.v7.app.AlertDialog.Builder(Website467541.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, onClickListener)
					.setNegativeButton(android.R.string.cancel, onClickListener)
					.setOnCancelListener(onCancelListener)
					.create().show();
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
											long currentQuota, long estimatedSize, long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater) {

			// Grants twice the estimate whatever the current quota is; an estimate of 5 MB gives a
			// quota of 10 MB.
			long quota = estimatedSize * 2;

			quotaUpdater.updateQuota(quota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// When geolocation is off for this screen, every origin is refused without a prompt.
			if (bGeolocationEnabled) {
				// The method
				// ActivityCompat#requestPermissions
				// will show the runtime permissions dialog to the user

				int permissionCheck = ContextCompat.checkSelfPermission(Website467541.this,
						Manifest.permission.ACCESS_FINE_LOCATION);

				if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

					// Kept so the answer, which arrives later from the dialog or
					// onRequestPermissionsResult, reaches the same WebView request.
					mCallback = callback;
					mOrigin = origin;

					// Should we show an explanation to the user?
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website467541.this,
							Manifest.permission.ACCESS_FINE_LOCATION)) {
						// Explain why we need the permission and see if the user will grant it
						showMessageOKCancel(getString(R.string.location_permission_request), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												switch (which) {
													case DialogInterface.BUTTON_NEGATIVE:
														// The final false passed to invoke means the WebView
														// does not remember the answer, so the page can ask
														// again later.
														mCallback.invoke(mOrigin, false, false);
														break;
													case DialogInterface.BUTTON_POSITIVE:
														// Accepting the explanation leads to the system
														// permission dialog, whose result arrives in
														// onRequestPermissionsResult.
														ActivityCompat.requestPermissions(Website467541.this,
																new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
																WEBVIEW_REQUEST_LOCATION);
														break;
												}
											}
										},
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										mCallback.invoke(mOrigin, false, false);
									}
								});
					} else {
						// No explanation needed; request the permission

						// WEBVIEW_REQUEST_LOCATION is an
						// app-defined int constant. The callback method gets the
						// result of the request.
						ActivityCompat.requestPermissions(Website467541.this,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
								WEBVIEW_REQUEST_LOCATION);
					}
				} else {
					// Permission has already been granted
					callback.invoke(origin, true, false);
				}
			} else {
				callback.invoke(origin, false, false);
			}
				}
	}

	/**
	 * Answers the stored geolocation callback; an empty grantResults array from a cancelled
	 * request counts as denied. Clearing both fields keeps a second result from invoking the
	 * callback again. Other request codes, or a location result with no stored callback, go to
	 * super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case WEBVIEW_REQUEST_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (mCallback != null && mOrigin != null) {
					boolean bHasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
					mCallback.invoke(mOrigin, bHasPermission, false);
					mCallback = null;
					mOrigin = null;
					return;
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * -1 means not yet looked up; onCreate fills it in once.
	 */
	int mActivityIndex = -1;
	WebView webView;

	/**
	 * Looks up a public no-argument WebView method by name and calls it; any failure to find or
	 * call it is ignored, so the call then does nothing.
	 */
	private void callHiddenWebViewMethod(String name){
		if( webView != null ){
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke( webView );
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.webview_options_menu, menu);
		// Kept for startProgress and stopProgress, which do nothing while it is null, before the
		// menu exists.
		mRefresh = menu.findItem(R.id.refresh);

		// A page may have started loading before the menu was created, so its progress state is
		// applied now.
		if (mLoadingPage) {
			startProgress();
		}

        return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (mActivityIndex == -1)
			mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);

		setToolbarTitle(R.string.Website467541_activity_title);

		// Must run before the CookieSyncManager.getInstance calls in the page client, onPause and
		// onResume.
		android.webkit.CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new MyWebChromeClient());

		if (bGeolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		LinkWebViewClient lwc = new LinkWebViewClient();

		webView.setWebViewClient(lwc);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		// Web databases are stored in the app's private data directory.
		String path = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(path);
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets an HTTPS page load some HTTP content; third-party cookies
			// are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives pinch zoom, zoom support, overview mode and the wide viewport; the
		// on-screen zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(bZoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(bZoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(bZoomEnabled);
		webView.getSettings().setUseWideViewPort(bZoomEnabled);

		webView.setDownloadListener(new DownloadListener()
		{
			@SuppressLint("DefaultLocale")
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				// Gives the download URL and its MIME type to an app that can view them; if none
				// exists the URL opens in a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.parse(url), mimetype);

				// If there is not an application available to handle the mimetype,
				// try opening as a web page.

				try
				{
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex)
				{
					IntentUtils.openUrlInDefaultBrowserWithFallback(webView.getContext(), url);
				}
			}
		});

		// Load order: an asset page named by the extra comes first, then saved WebView state, then
		// the configured start URL.
		String pagenav = "";

		Intent intent = getIntent();
		if (intent != null)
			pagenav = intent.getStringExtra("org.syroren.Gazimustafakemal.NAVIGATION_PAGE");

		if (pagenav != null && !pagenav.equals(""))
		{
			String url = "file:///android_asset/Website467541" + pagenav;
			webView.loadUrl(url);
		}
		else
		{
			if (savedInstanceState != null)
			{
				// Restoring state keeps the current page and back history when the activity is
				// recreated, for example on rotation.
				webView.restoreState(savedInstanceState);
			}
			else
			{
				String url = getString(R.string.Website467541_webview_content);
				webView.loadUrl(url);
			}
		}

		AdManager.insertBannerAd(this, findViewById(R.id.contentAdLayout), AdHelper.SlideDirection.NONE, false);
	}

	protected void startProgress() {
		if (mRefresh != null) {
			MenuItemCompat.expandActionView(mRefresh);
		}
	}

	protected void stopProgress() {
		if (mRefresh != null) {
			MenuItemCompat.collapseActionView(mRefresh);
		}
	}

	private long mChannelID;
	private MenuItem mRefresh;
	private int position = -1;
	/**
	 * Fixed switches for this screen: links stay in the WebView, location is refused, and zoom is
	 * on.
	 */
	private boolean bOpenLinksExternally = false;
	private boolean mLoadingPage = false;
	private boolean bGeolocationEnabled = false;
	private boolean bZoomEnabled = true;

	/**
	 * The pending geolocation request, set while a permission dialog is showing and cleared once
	 * it is answered.
	 */
	private GeolocationPermissions.Callback mCallback = null;
	private String mOrigin = null;

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
				if( webView != null ){
					// Refresh reloads the current page, and returning true marks the item as
					// handled.
					webView.reload();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website467541_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the WebView history in the bundle that onCreate passes to restoreState.
		webView.saveState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first steps through the WebView history and leaves the activity only when there is
		// no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
        }

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses the WebView and cookie syncing while the screen is hidden; onResume restarts
		// both.
		callHiddenWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		callHiddenWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	private static ParentCheck mParentCheck = new ParentCheck();

	@Override
	protected boolean isParentReachable()
	{
		return mParentCheck.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
