/*
 * Shows web content in a WebView screen. It loads either a bundled asset page named by the launch
 * intent, restored history, or a start URL from a string resource. The WebView client sends each
 * clicked link to the custom-protocol helper, a dialer or viewer app, the default browser, or the
 * WebView itself. It toggles the refresh item's action view between page start and finish.
 * Geolocation prompts from the chrome client park their callback in shared fields until
 * onRequestPermissionsResult answers them. onPause and onResume forward to the WebView and to
 * cookie syncing.
 */
package org.syroren.Gazimustafakemal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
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

public class Website468392 extends AndromoActivity {
	private static final String TAG = "WebView";
	/**
	 * Request code passed by the geolocation prompt and matched in onRequestPermissionsResult to
	 * route the answer back to the stored WebView callback.
	 */
	private static final int WEBVIEW_REQUEST_LOCATION = 1;

	/**
	 * Static, so every instance of this screen shares one checker; isParentReachable delegates to
	 * it.
	 */
	private static ParentCheck mParentCheck = new ParentCheck();
	WebView webView;
	
	/**
	 * -1 means the index has not been resolved yet; onCreate looks it up in the same class-name
	 * array that getParentClassNamesArray returns.
	 */
	int mActivityIndex = -1;

	private int position = -1;

	private long mChannelID;
	/**
	 * When true, links that no scheme handler took and that are not asset URLs go to the default
	 * browser instead of loading in place.
	 */
	private boolean bOpenLinksExternally = false;
	/**
	 * True between onPageStarted and onPageFinished, so a menu built mid-load can still show
	 * progress.
	 */
	private boolean mLoadingPage = false;
	/**
	 * Gates both the WebView geolocation setting and the prompt handler; while false every origin
	 * is denied.
	 */
	private boolean bGeolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean bZoomEnabled = true;
	/**
	 * Pending geolocation answer, kept while the runtime permission request is open, and cleared
	 * once onRequestPermissionsResult has answered it.
	 */
	private GeolocationPermissions.Callback mCallback = null;
	private String mOrigin = null;
	/**
	 * Null until onCreateOptionsMenu runs; startProgress and stopProgress check for that.
	 */
	private MenuItem mRefresh;

	/**
	 * Calls a public no-argument WebView method by name through reflection.
	 * @param methodName - The name of the WebView method to call.
	 */

	/**
	 * Tells whether a page path, appended to the asset folder of this activity,
	 * stays inside that folder.
	 * @param relativeUrl - The page path taken from the navigation intent.
	 */
	private static boolean isInsideAssetFolder (String relativeUrl)
	{
		// Cuts the query and fragment, decodes percent escapes, then rejects any ".." segment;
		// "/a/b.html?x=../y" passes because the cut leaves "/a/b.html", while "/%2E%2E/x" decodes
		// to "/../x" and fails.
		String path = relativeUrl;
		int end = path.length();
		int query = path.indexOf('?');
		int fragment = path.indexOf('#');
		// The earlier of the two markers wins, so "/p#a?b" ends at '#'.
		if (query >= 0) end = Math.min(end, query);
		if (fragment >= 0) end = Math.min(end, fragment);
		// Decoding after the cut keeps an encoded "%3F" or "%23" inside the path instead of
		// letting it end the path early.
		path = Uri.decode(path.substring(0, end));
		// Splits on both forward and back slashes, so "..\\x" is caught as well as "../x".
		for (String segment : path.split("[/\\\\]"))
		{
			// Only an exact ".." segment counts; names like "..." or "a.." pass.
			if (segment.equals(".."))
			{
				return false;
			}
		}
		return true;
	}

	private void callHiddenWebViewMethod (String methodName)
	{
		if (webView != null)
		{
			try
			{
				// getMethod sees public methods only; a missing method or a failing call is
				// swallowed, and a null webView makes the whole call do nothing.
				WebView.class.getMethod(methodName).invoke(webView);
			}
			catch (NoSuchMethodException |
					IllegalAccessException |
						InvocationTargetException e)
			{
				// If the method is not here, we can not do anything about it.
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Website468392_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Website";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}


	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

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


    @SuppressLint("NewApi")
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}



    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		if (mActivityIndex == -1)
		{
			mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this,
					R.array.activity_000_classes);
		}
		setToolbarTitle(R.string.Website468392_activity_title);

		// CookieSyncManager.getInstance, used in onPause, onResume and onPageFinished, requires
		// this instance to exist first.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new MyWebChromeClient());

		// Only enables the WebView side; onGeolocationPermissionsShowPrompt checks the same flag
		// again.
		if (bGeolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie control exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(bZoomEnabled);
		// The on-screen zoom buttons stay hidden even when pinch zoom is on.
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.getSettings().setSupportZoom(bZoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(bZoomEnabled);
		webView.getSettings().setUseWideViewPort(bZoomEnabled);
		
	    // Hands each download to any app that can view its URL and MIME type; if none exists, it
	    // falls back to the default browser helper.
	    webView.setDownloadListener(new DownloadListener() {
	        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setDataAndType(Uri.parse(url), mimetype);
                try
	            {
	            	startActivity(intent);
	            }
	            catch (ActivityNotFoundException e )
	            {
					IntentUtils.openUrlInDefaultBrowserWithFallback(webView.getContext(), url);
				}
	        }
	    });

		String strWebViewURL = "";

		Intent intent = getIntent();
		if (intent != null) {
			// The extra key is this class's package name followed by ".NAVIGATION_PAGE".
			strWebViewURL = intent.getStringExtra(
					Website468392.class.getPackage().getName() + ".NAVIGATION_PAGE");
		}

		if (strWebViewURL != null && !strWebViewURL.equals("")
				&& isInsideAssetFolder(strWebViewURL)) {
			String assetsURL = "file:///android_asset/Website468392" + strWebViewURL;
			webView.loadUrl(assetsURL);
		}
		else {
			// Reached when the extra is null, empty or escapes the asset folder; saved history is
			// restored on recreation, otherwise the string resource supplies the start URL.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Website468392_webview_content));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// A page can start loading before the menu exists, so mLoadingPage lets the refresh item
		// catch up here.
		mRefresh = menu.findItem(R.id.refresh);
		if (mLoadingPage) {
			startProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through WebView history first; only with no history left does the key reach
		// the activity.
		boolean result = false;
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{
			// Refresh is consumed (result stays true) even when there is no WebView to reload.
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with onResume, pausing the WebView and stopping cookie sync while the screen is
		// hidden.
		callHiddenWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[],
	                                       int[] grantResults)
	{
		switch (requestCode)
		{
			case WEBVIEW_REQUEST_LOCATION:
			{
				// Without a parked callback there is nothing to answer, so the result goes to the
				// superclass like any other code.
				if (mCallback != null && mOrigin != null)
				{
					boolean bAllowLocation = false;
					// An empty grantResults array, as from an interrupted request, counts as a
					// denial.
					if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						// permission was granted
						bAllowLocation = true;
					}
					// The final false asks the WebView not to remember the decision; the fields
					// are cleared so a later result cannot reach a stale callback.
					mCallback.invoke(mOrigin, bAllowLocation, false);
					mCallback = null;
					mOrigin = null;
				}
				else
				{
					// No pending geolocation request; let the superclass handle it.
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		callHiddenWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		//Save the state of the WebView
		super.onSaveInstanceState(savedInstanceState);
		// Pairs with restoreState in onCreate, which uses it only when no asset page was
		// requested.
		webView.saveState(savedInstanceState);
	}

	@Override
	protected void onStart ()
	{
		super.onStart();
	}

	@Override
	protected void onStop ()
	{
		super.onStop();
	}


	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	private class LinkWebViewClient extends WebViewClient
	{

		/**
		 * Last URL this client loaded or dispatched, reloaded in place of "about:blank".
		 */
		String mLastURL = "";

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}


		/**
		 * Clears the loading flag, collapses the refresh item's action view, and flushes cookies
		 * to storage.
		 */
		public void onPageFinished(WebView view, String url)
		{
			mLoadingPage = false;
			stopProgress();
			CookieSyncManager.getInstance().sync();
		}


		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			mLoadingPage = true;
			startProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}

		@Override
		public WebResourceResponse shouldInterceptRequest (WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}


		/**
		 * Returning true means this method dealt with the URL, by launching an app, showing a
		 * toast or loading it itself; false leaves it to the WebView. It tries the custom
		 * protocol, then known schemes, then the external or in-place fallback.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean bURLLoaded = false;
			
			if (url != null && !url.equals(""))
			{
				Intent i = null;
				Uri uri = Uri.parse(url);
				String scheme = null;
				
				if (uri != null) scheme = uri.getScheme();

				// The protocol helper runs first; only when it reports no handling do the scheme
				// checks run.
				if (IntentUtils.isAndromoProtocol(
						Website468392.this, url))
				{
					bURLLoaded  = IntentUtils.invokeActivityAndromoProtocol(
							Website468392.this, url);
				}
				if (!bURLLoaded && scheme != null)
				{
					// "tel" opens the dialer with the number filled in rather than placing a call;
					// with no dialer, a toast shows and the URL is still treated as handled.
					if (scheme.equals("tel")) {
						try {
							i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(i);
							bURLLoaded = true;
							mLastURL = url;
						}
						catch (Exception e) {
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							bURLLoaded = true;
						}
					}
					else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
						try {
							i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
							bURLLoaded = true;
							mLastURL = url;
						}
						catch (Exception e) {
							view.loadUrl(url);
							bURLLoaded = true;
							mLastURL = url;
						}
					} else if (scheme.equals("vnd.youtube")) {
						try {
							i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
							bURLLoaded = true;
							mLastURL = url;
						} catch (Exception e) {
							view.loadUrl(url);
							bURLLoaded = true;
							mLastURL = url;
						}
					}
				}
			}

			// Reached for ordinary links, and for scheme URLs that no branch above handled.
			if (!bURLLoaded)
			{
				if (bOpenLinksExternally)
				{
					try {
						// Asset URLs always stay in the WebView even in external mode; a missing
						// browser or any other failure also falls back to loading in place.
						if (!URLUtil.isAssetUrl(url)) {
							try {
								IntentUtils.openUrlInDefaultBrowserWithFallback(
										view.getContext(), url);
								mLastURL = url;
								bURLLoaded = true;
							} catch (ActivityNotFoundException e) {
								view.loadUrl(url);
								mLastURL = url;
								bURLLoaded = true;
							}
						} else {
							view.loadUrl(url);
							mLastURL = url;
							bURLLoaded = true;
						}
					}
					catch (Exception e)
					{
						view.loadUrl(url);
						mLastURL = url;
						bURLLoaded = true;
					}
				}
				else
				{
					// The file:///android_asset/webkit/ URL is left to the WebView itself.
					if (!url.equals("file:///android_asset/webkit/"))
					{
						// "about:blank" reloads the last URL instead.
						if (!url.equals("about:blank"))
						{
							view.loadUrl(url);
							mLastURL = url;
							bURLLoaded = true;
						}
						else
						{
							view.loadUrl(mLastURL);
							bURLLoaded = true;
						}
					}
				}
			}
			return bURLLoaded;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		/**
		 * The positive and negative buttons share okListener, whose switch tells them apart by the
		 * button id; dismissing the dialog goes to cancelListener.
		 */
		private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {

				new android.support.v7.app.AlertDialog.Builder(Website468392.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, okListener)
						.setNegativeButton(android.R.string.cancel, okListener)
						.setOnCancelListener(cancelListener)
						.create()
						.show();
		}


		public void onExceededDatabaseQuota (String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is based only on the page's estimate; an estimate of 5 MB grants 10
			// MB.
			long new_quota = estimatedSize * 2;
			quotaUpdater.updateQuota(new_quota);
		}

		@SuppressWarnings({"SwitchStatementWithoutDefaultBranch", "NullableProblems"})
		@Override
		public void onGeolocationPermissionsShowPrompt (String origin,
			GeolocationPermissions.Callback callback)
		{
			// With the flag off the origin is denied; with the permission held it is allowed;
			// otherwise the callback is parked and the system request is made, after a rationale
			// dialog if Android asks for one.
			if (bGeolocationEnabled)
			{
				int location_check = android.support.v4.content.ContextCompat.checkSelfPermission (
						Website468392.this,
						Manifest.permission.ACCESS_FINE_LOCATION);

				if (location_check != PackageManager.PERMISSION_GRANTED)
				{
					// Stored before asking, because the answer arrives later in
					// onRequestPermissionsResult under WEBVIEW_REQUEST_LOCATION.
					mCallback = callback;
					mOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale
							(Website468392.this,
									Manifest.permission.ACCESS_FINE_LOCATION))
					{
						showMessageOKCancel (
								getString (
										R.string.location_permission_request),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick (DialogInterface dialog, int which) {
										switch (which)
										{
											// OK starts the system permission request; Cancel or
											// dismissing the dialog denies the origin at once.
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(
														Website468392.this,
														new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
														WEBVIEW_REQUEST_LOCATION);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												mCallback.invoke(mOrigin, false, false);
												break;
										}
									}
								},
								new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel (DialogInterface dialog)
									{
										mCallback.invoke(mOrigin, false, false);
									}
								}
						);
					}
					else
					{
						// No explanation needed; request the permission
						ActivityCompat.requestPermissions(Website468392.this,
								new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
								WEBVIEW_REQUEST_LOCATION);
					}
				}
				else
				{
					callback.invoke(origin, true, false);
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}

	}


	/**
	 * Expands the refresh item's action view during a page load; before the menu exists this does
	 * nothing, and onCreateOptionsMenu repeats it.
	 */
	protected void startProgress()
	{
		if (mRefresh != null)
		{
			MenuItemCompat.expandActionView(mRefresh);
		}
	}


	/**
	 * Collapses the refresh item's action view when a page finishes, doing nothing if the menu is
	 * not built yet.
	 */
	protected void stopProgress()
	{
		if (mRefresh != null)
		{
			MenuItemCompat.collapseActionView(mRefresh);
		}
	}

}
