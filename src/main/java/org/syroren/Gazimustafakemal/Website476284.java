/*
 * Shows one WebView inside a toolbar activity and decides where each link it meets should go.
 * onCreate sets up the WebView settings and two clients, then picks what to load first. The chrome
 * client grows storage quotas and handles geolocation prompts. The link client sends special
 * schemes to other apps and keeps other links in the WebView or passes them to the browser. A
 * pending location request is held in mCallback and mOrigin between the prompt, its dialog and
 * onRequestPermissionsResult. Page start and finish toggle mLoadingPage and the refresh item's
 * progress view, and the lifecycle methods pause and resume the WebView and cookie syncing.
 */
package org.syroren.Gazimustafakemal;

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
import java.lang.reflect.Method;

public class Website476284 extends AndromoActivity {
	
	private static final String TAG = "WebView";
	
	/**
	 * Static, so every instance of this activity shares one parent check.
	 */
	private static AndromoActivity.ParentCheck mParentCheck = new AndromoActivity.ParentCheck();

	/**
	 * Stays null until onCreateOptionsMenu runs, so startProgress and stopProgress check it before
	 * use.
	 */
	private MenuItem mRefresh;
	
	// ActionBar entries
	int mActivityIndex = -1;

	private long mChannelID;
	private int position = -1;

	/**
	 * When true, links that are not asset URLs go to the default browser instead of this WebView.
	 */
	private boolean bOpenLinksExternally = false;

	/**
	 * Remembers a load in progress so the menu can show progress if it is created mid-load.
	 */
	private boolean mLoadingPage = false;
	
	private boolean bGeolocationEnabled = false;
	private boolean bZoomEnabled = false;

	/**
	 * Request code that onRequestPermissionsResult matches to find the pending WebView location
	 * prompt.
	 */
	private static final int WEBVIEW_REQUEST_LOCATION = 1;
	
	WebView webView;
	
	/**
	 * Pending geolocation answer, set only while a runtime permission request is open and cleared
	 * once it is answered.
	 */
	private GeolocationPermissions.Callback mCallback = null;
	private String mOrigin = null;

	private class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuotaUsed, WebStorage.QuotaUpdater quotaUpdater) {
			// Doubles the page's estimate, so an estimate of 5 MB gets a 10 MB quota.
			long result = estimatedDatabaseSize * 2;
			quotaUpdater.updateQuota(result);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (bGeolocationEnabled == true) {
				// With the permission already granted the origin is allowed at once; otherwise the
				// callback is stored so a later dialog or permission result can answer it.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website476284.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					mCallback = callback;
					mOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website476284.this, android.Manifest.permission.ACCESS_FINE_LOCATION )) {
						showMessageOKCancel(getString(R.string.location_permission_request), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both buttons share this listener, so the button id decides
								// between asking the system and refusing.
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Website476284.this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, WEBVIEW_REQUEST_LOCATION);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									mCallback.invoke(mOrigin, false, false);
									break;
								default:
									break;
								}
							}
						}, new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog also refuses, so the page never waits on a
								// prompt that nobody answered.
								mCallback.invoke(mOrigin, false, false);
							}
						});
					}
					else {
						ActivityCompat.requestPermissions(Website476284.this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, WEBVIEW_REQUEST_LOCATION);
					}
				} else {
					callback.invoke(origin, true, false);
				}
			} 
			else
				// Geolocation is disabled, so reject this request
				// Setting 3rd parameter = "retain" to false means this setting is ignored for future requests
				callback.invoke(origin, false, false); 
		}
		
		private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
			new android.support.v7.app.AlertDialog.Builder(Website476284.this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(onCancelListener)
				.create()
				.show();
		}
	}
	
	private class LinkWebViewClient extends WebViewClient {
				
		/**
		 * Last URL this client handled; it is loaded instead of about:blank.
		 */
		String mLastURL = "";
		
		public void onLoadResource(WebView view, String url) { }
		
		public void onPageFinished(WebView view, String url) {
			mLoadingPage = false;
            stopProgress();
			// Writes session cookies to storage after each page so they survive a restart.
			CookieSyncManager.getInstance().sync();
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mLoadingPage = true;
			startProgress();
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }
		
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Special schemes are checked only for a non-empty URL; returning true tells the
			// WebView not to load the URL itself.
			if ((url != null) && (!url.equals(""))) {

				// Special cases for phone calls, emails, geo:, market and youtube links
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null)
					scheme = uri.getScheme();

				// Check for the Andromo protocol
				if (IntentUtils.isAndromoProtocol(Website476284.this, url)) {
					// If the protocol handler fails, the URL carries on through the scheme and
					// link checks below.
					if (IntentUtils.invokeActivityAndromoProtocol(Website476284.this, url))
						return true;	// Handled by the Andromo protocol
				}
				
				if (scheme != null) {
					if (scheme.equals("tel")) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						} catch (Exception e) {
							// A failed dial shows a toast instead of loading a tel: URL, which the
							// WebView cannot show.
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							return true;
						}				
					} else if (scheme.equals("mailto")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						} catch (Exception e) {
							// mailto, vnd.youtube, geo and market links go to an outside app and
							// fall back to loading in the WebView if that fails.
							view.loadUrl(url);
							mLastURL = url;
							return true;
						}				
					} else if (scheme.equals("vnd.youtube")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						} catch (Exception e) {
							view.loadUrl(url);
							mLastURL = url;
							return true;
						}				
					} else if (scheme.equals("geo")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						} catch (Exception e) {
							view.loadUrl(url);
							mLastURL = url;
							return true;
						}				
					} else if (scheme.equals("market")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						} catch (Exception e) {
							view.loadUrl(url);
							mLastURL = url;
							return true;
						}				
					}
				}
			}
			
			if (bOpenLinksExternally == true) {

				try {
					// Asset URLs stay in the WebView; anything else goes to the default browser,
					// falling back to the WebView if that fails.
					if (URLUtil.isAssetUrl(url)) {
						view.loadUrl(url);
						mLastURL = url;
						return true;		// We handled it
					}
					try {
						// A missing browser lands in the catch below and the link opens in this
						// WebView.
						IntentUtils.openUrlInDefaultBrowserWithFallback(view.getContext(), url);
						mLastURL = url;
						return true;		// We handled it
					} catch (ActivityNotFoundException e) {
						view.loadUrl(url);
						mLastURL = url;
						return true;		// We handled it
					}
				} catch (Exception e) {
					view.loadUrl(url);
					mLastURL = url;
					return true;		// We handled it
				}
			} else {
				// Let the WebView handle webkit's own asset page itself
				if (url.equals("file:///android_asset/webkit/"))
					return false;
				// Just don't display about:blank if it happens by accident - load mLastURL instead
				if (!url.equals("about:blank")) {
					view.loadUrl(url);
					mLastURL = url;
				} else 
					view.loadUrl(mLastURL);
				return true;		// We handled it
			}
		}
	}
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it; any reflection failure is
	 * ignored, so an unknown name does nothing.
	 */
	private void callHiddenWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website476284_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return mParentCheck.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Works out where this activity sits in the class names list only while the index still
		// has its -1 default.
		if (mActivityIndex == -1)
			mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);
		
		setToolbarTitle(R.string.Website476284_activity_title);

		// Must run before any CookieSyncManager.getInstance() call in the page callbacks, onResume
		// or onPause.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new MyWebChromeClient());
		
		// The WebView allows geolocation only when the flag is set; otherwise the chrome client
		// refuses every prompt.
		if (bGeolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database storage goes under the app's private data folder.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
		    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// The one zoom flag turns on pinch zoom, overview mode and the wide viewport together,
		// while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(bZoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(bZoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(bZoomEnabled);
		webView.getSettings().setUseWideViewPort(bZoomEnabled);

		webView.setDownloadListener(new DownloadListener() {
			public void
			onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are given to an app that views the URL's MIME type, and the default
				// browser is used when no such app exists.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException notfound) {
					// If we can't handle it then pass it to the
					// default browser
					IntentUtils.openUrlInDefaultBrowserWithFallback(webView.getContext(), url);
				}
			}
		});

		String nav = "";
		Intent intent = getIntent();
		if (intent != null)
			nav = intent.getStringExtra("org.syroren.Gazimustafakemal.NAVIGATION_PAGE");
		if (nav != null && !nav.equals("")) {
			String cmdUrl = "file:///android_asset/Website476284" + nav;
			webView.loadUrl(cmdUrl);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
    	}
		else
			webView.loadUrl(getString(R.string.Website476284_webview_content));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		mRefresh = menu.findItem(R.id.refresh);
		// Progress started before the menu existed did nothing, so it is shown now.
		if (mLoadingPage)
			startProgress();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back steps through the WebView history first and only leaves the activity when there is
		// none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh: {
			if (webView != null)
			webView.reload();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView's work and cookie syncing while the activity is hidden; onResume
		// starts both again.
		callHiddenWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WEBVIEW_REQUEST_LOCATION: {
				// Answers the stored prompt once and clears it; with no pending prompt the case
				// falls through to the superclass.
				if ((mCallback != null) && (mOrigin != null)) {
					// An empty result array, as when the request is interrupted, counts as denied.
					boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
					// Setting 3rd parameter = "retain" to false means this setting is ignored for future requests
					mCallback.invoke(mOrigin, granted, false);
					mCallback = null;
					mOrigin = null;
					break;
				}
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		callHiddenWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the history and page that onCreate restores when no navigation extra is given.
		webView.saveState(outState);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

    /**
     * Expands the refresh item's action view to show that a load is in progress.
     */
    protected void startProgress() {
    	if (mRefresh != null)
    		MenuItemCompat.expandActionView(mRefresh);
    }

    protected void stopProgress() {
    	if (mRefresh != null)
    		MenuItemCompat.collapseActionView(mRefresh);
    }

}
