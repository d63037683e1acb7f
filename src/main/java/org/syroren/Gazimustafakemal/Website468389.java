/*
 * Hosts one WebView screen that shows a bundled asset page named by the launching intent, a state
 * restored after recreation, or a configured start URL. onCreate configures the view and attaches
 * two inner clients. LinkWebViewClient decides for each navigation whether to hand the link to
 * another app, to the browser or to the WebView, and it flags loading so the refresh menu item can
 * show progress. MyWebChromeClient answers storage-quota and geolocation prompts. A geolocation
 * prompt that needs the runtime permission keeps its callback and origin in fields until
 * onRequestPermissionsResult answers it. The lifecycle hooks pause and resume the WebView by
 * reflection and stop or start cookie syncing, which relies on CookieSyncManager.createInstance
 * having run in onCreate.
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

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled") public class Website468389 extends AndromoActivity
{
	private static final String TAG = "WebView";
	
	/**
	 * Request code that ties a location request from MyWebChromeClient to its answer in
	 * onRequestPermissionsResult; any other code goes to the superclass.
	 */
	private static final int WEBVIEW_REQUEST_LOCATION = 1;
	
	/**
	 * Static, so all instances share one checker; isParentReachable delegates to it.
	 */
	private static AndromoActivity.ParentCheck mParentCheck = new AndromoActivity.ParentCheck();
	
	/**
	 * Refresh menu item, null until onCreateOptionsMenu runs; startProgress and stopProgress do
	 * nothing while it is null.
	 */
	private MenuItem mRefresh;
	
	/**
	 * -1 means not yet resolved; onCreate looks the index up from the activity_000_classes array
	 * only in that case.
	 */
	int mActivityIndex = -1;
	
	private long mChannelID;
	
	private int position = -1;
	
	/**
	 * When true, shouldOverrideUrlLoading sends non-asset links to the default browser instead of
	 * the WebView.
	 */
	private boolean bOpenLinksExternally = false;
	
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu created in the middle of a
	 * load can show progress at once.
	 */
	private boolean mLoadingPage = false;
	
	/**
	 * Gates both the WebView geolocation setting and the prompt handling; while false, every site
	 * prompt is denied.
	 */
	private boolean bGeolocationEnabled = false;
	
	/**
	 * One flag drives all four zoom and viewport settings in onCreate.
	 */
	private boolean bZoomEnabled = true;
	
	/**
	 * Pending geolocation answer, held between the permission request and
	 * onRequestPermissionsResult, which clears both fields after answering.
	 */
	private GeolocationPermissions.Callback mCallback = null;
	private String mOrigin = null;
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Website468389_activity_title);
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
	
	WebView webView;
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if ( mActivityIndex == -1 )
        {
		    mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, 
	    			R.array.activity_000_classes
	    	);
		}
        
		setToolbarTitle(R.string.Website468389_activity_title);
        
		// Must run before onPause, onResume and onPageFinished call
		// CookieSyncManager.getInstance(), which needs an existing instance.
		CookieSyncManager.createInstance(this);
        
    	// Kept in a field because the menu, key handling and lifecycle methods all use it.
    	webView = findViewById(R.id.webView1);
    	
    	webView.setWebChromeClient(new MyWebChromeClient());
    	
    	if (bGeolocationEnabled)
    	{
    		webView.getSettings().setGeolocationEnabled(true);
    	}
    	
    	// Routes every link navigation through shouldOverrideUrlLoading below.
    	webView.setWebViewClient(new LinkWebViewClient());
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        webView.getSettings().setLightTouchEnabled(true);
        
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        
        webView.getSettings().setDomStorageEnabled(true);
        
        // Mixed-content mode and per-view third-party cookie acceptance exist only on Lollipop and
        // later, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	// Allow mixed content.
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	// Also allow third-party cookies.
        	CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
		
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        webView.getSettings().setBuiltInZoomControls(bZoomEnabled);
        
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
                
        webView.getSettings().setSupportZoom(bZoomEnabled);
        
        // Overview mode with a wide viewport opens pages zoomed out to the screen width, so these
        // follow the zoom flag.
        webView.getSettings().setLoadWithOverviewMode(bZoomEnabled);
        webView.getSettings().setUseWideViewPort(bZoomEnabled);
          
		// Downloads go to an app that can view the URL with its MIME type; if no app can, the URL
		// goes to the browser helper.
		webView.setDownloadListener(new DownloadListener() 
		{
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) 
		    {
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setDataAndType(Uri.parse(url), mimetype);
			    
			    try
			    {
			    	startActivity(i);
			    }
			    catch (ActivityNotFoundException e)
			    {
			    	// No application can handle this request - open URL in browser
			    	IntentUtils.openUrlInDefaultBrowserWithFallback(webView.getContext(), url);
			    }
		    }
		});  
		
		String page = "";
		
		Intent intent = getIntent();
		if ( intent != null )
		{	
			// Null when the intent lacks the extra; the check below treats null and empty alike.
			page = intent.getStringExtra("org.syroren.Gazimustafakemal.NAVIGATION_PAGE");
						
		}
		        
		// An explicit page extra takes precedence over saved state, and saved state over the
		// default URL.
		if ( page != null && !page.equals("") )
		{		
			final String url = "file:///android_asset/" + "Website468389" + page;
			
			webView.loadUrl(url);
		} 
		else if (savedInstanceState != null)
		{
			// Restores the back/forward history that onSaveInstanceState stored.
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Website468389_webview_content));
		}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
	    
	    mRefresh = menu.findItem(R.id.refresh);
	    
	    // If loading began before the menu existed, startProgress had no item to act on, so the
	    // progress state is applied now.
	    if ( mLoadingPage )
			startProgress();
		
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
        // Back walks the WebView history first; only when there is no history does the key reach
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
        	webView.goBack();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
				
				// The item is reported as handled even when there is no view to reload.
				if ( webView != null )
					webView.reload();
				
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    protected void onPause()
    {
		super.onPause();
		
		// Forwards the pause to the WebView by reflection, so a missing method is silently
		// skipped.
		callHiddenWebViewMethod("onPause");
		
		// Stops cookie syncing in the background; onResume starts it again.
		CookieSyncManager.getInstance().stopSync();
	}

    @Override
	public void onRequestPermissionsResult(
			int requestCode, 
			String[] permissions,
			int[] grantResults)
	{
	    switch (requestCode) 
	    {
	    	case WEBVIEW_REQUEST_LOCATION:
	    		if (mCallback != null && mOrigin != null)
	    		{
		    		// An empty results array, as when the request is interrupted, counts as
		    		// denied.
		    		boolean bGranted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
		    		
		    		// The final false means the decision is not retained, so the site asks again
		    		// next time.
		    		mCallback.invoke(mOrigin, bGranted, false);
		    		
		    		// Clearing these makes a later result with the same code fall through to the
		    		// superclass.
		    		mCallback = null;
		    		mOrigin = null;
		    		
		    		break;
	    		}
	    		
	    		// Without a pending callback, fall through to the default case
	    		//$FALL-THROUGH$
	        default:
	    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    		
	    		break;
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
	public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	// Saves history so that onCreate can restore it when no page extra is given.
    	webView.saveState(outState);
    }
    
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
    
    private class LinkWebViewClient extends WebViewClient
    {
    	/**
    	 * Last URL this client loaded or handed off; a navigation to about:blank reloads it
    	 * instead.
    	 */
    	String mLastURL = "";
    	
		@Override
		public void onLoadResource(WebView view, String url)
		{
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Cleared before stopProgress so that a menu created afterwards shows no progress.
			mLoadingPage = false;
			
			stopProgress();
			
			// Flushes cookies set by the finished page to storage.
			CookieSyncManager.getInstance().sync();
		}
		
    	@Override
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
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
		
    	@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
    	{
    		// Special schemes are checked only for a non-empty URL; other URLs go straight to the
    		// external or internal choice below.
    		if (url != null && !url.equals(""))
    		{
	    		Uri u = Uri.parse(url);
	    		String scheme = null;
			    if (u != null)
			    {
			        scheme = u.getScheme();
			    }
			    
	    		// If the helper starts no activity, the URL continues through the scheme checks.
	    		if (IntentUtils.isAndromoProtocol(Website468389.this, url))
	    		{
	    			// This is an andromo:// URL, redirect accordingly
	    			if (IntentUtils.invokeActivityAndromoProtocol(Website468389.this, url))
	    			{
	    				return true;
	    			}
	    		}
	    		
			    if (scheme != null)
			    {
		    		// A tel link opens the dialer without placing the call; if that fails, a toast
		    		// is shown and true is still returned so the WebView does not try to load the
		    		// number.
		    		if (scheme.equals("tel"))
					{
						// This is a link pointing at a telephone number.
						// Instead of handling this normally in a WebView we use it to open the dialer
						try
						{
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						}
						catch (Exception e)
						{
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else if (scheme.equals("mailto")
						||   scheme.equals("geo")		
						||	 scheme.equals("market")
					)
					{
						// Send link to an application (e.g. email client)
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						}
						catch (Exception e)
						{
							// No application can handle this request. 
							// Stay in the WebView - this will cause an 'Unable to open web page' error
							view.loadUrl(url);
							mLastURL = url;
							return true;
						}
					}
					else if (scheme.equals("vnd.youtube"))
					{
						try
						{
							// Send link to an application
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							mLastURL = url;
							return true;
						}
						catch (Exception e)
						{
							// No application can handle this request. 
							// Stay in the WebView - this will cause an 'Unable to open web page' error
							view.loadUrl(url);
							mLastURL = url;
							return true;
						}
					}
			    }
    		}
		    
    		// Every branch here sets bRet to true, so in external mode the URL is always reported
    		// as handled.
    		if (bOpenLinksExternally)
    		{
    			boolean bRet = false;
    			
    			try
    			{
					// Bundled asset pages stay inside the WebView even in external mode.
					if (URLUtil.isAssetUrl(url) == false)
					{
						try
						{	
							IntentUtils.openUrlInDefaultBrowserWithFallback(view.getContext(), url);
							
							mLastURL = url;

							// Signal that the method has handled loading the new URL 
							bRet = true;
						}
						catch (ActivityNotFoundException e)
						{
							// No application can handle this request. 
							// Stay in the WebView - this will cause an 'Unable to open web page' error
							view.loadUrl(url);
							mLastURL = url;
							bRet = true;
						}
					}
					else
					{
						view.loadUrl(url);
						mLastURL = url;
						bRet = true;
					}
    			}
    			catch (Exception e)
    			{
    				// Fall back to loading the URL in the WebView
    				view.loadUrl(url);
    				mLastURL = url;
    				bRet = true;
    			}
				
		    	return bRet;
    		}
    		else
    		{   	
    			// For this asset path the method returns false and the WebView loads it itself;
    			// any other URL is loaded explicitly and reported as handled.
    			if (!url.equals("file:///android_asset/webkit/"))
	        	{
    				// about:blank is never shown: for example, a page that navigates from page A
    				// to about:blank gets page A loaded again.
    				if (!url.equals("about:blank"))
    				{
    					view.loadUrl(url);
        				mLastURL = url;
    				}
    				else
    				{
    					// Return to the last previously loaded page
        				view.loadUrl(mLastURL);
    				}
    		    	return true;
	        	}
    			else
    			{
    				return false;
    			} 
    		}
		}
    	
    }
    
    @Override
    protected void setContentView()
	{	
		setContentView(R.layout.webview_main);
	}
    
    /**
     * The expanded action view of the refresh item serves as the loading indicator.
     */
    protected void startProgress()
	{
		if (mRefresh != null)
		{
			MenuItemCompat.expandActionView(mRefresh);
		}
	}
	
	protected void stopProgress()
	{
		if (mRefresh != null)
		{
			MenuItemCompat.collapseActionView(mRefresh);
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient
	{
		/**
		 * Both buttons share okListener, which tells them apart by the which argument; a dismissal
		 * by back or by tapping outside goes to cancelListener.
		 */
		private void showMessageOKCancel(
				String message, 
				DialogInterface.OnClickListener okListener,
				DialogInterface.OnCancelListener cancelListener)
		{	
			android.support.v7.app.AlertDialog.Builder builder = 
				new android.support.v7.app.AlertDialog.Builder(Website468389.this);
				builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, okListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
		}
		
		@Override
		public void onExceededDatabaseQuota(
				String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) 
		{
		    // Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota and
		    // leaves room before the next request.
		    quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(
				final String origin,
				GeolocationPermissions.Callback callback)
		{
			if (bGeolocationEnabled)
			{
				// If the permission is already granted, the origin is allowed at once; otherwise
				// the callback waits for the runtime request.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(
						Website468389.this, 
						Manifest.permission.ACCESS_FINE_LOCATION)
					!= 
					PackageManager.PERMISSION_GRANTED)
				{
					// Location permission has not been granted - request it
					mCallback = callback;
					mOrigin = origin;
					
					// The rationale dialog comes first when the system says to explain the
					// request; its OK button then makes the real request.
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							Website468389.this, 
							Manifest.permission.ACCESS_FINE_LOCATION)) 
					{
						showMessageOKCancel(
								getString(R.string.location_permission_request),
							    new DialogInterface.OnClickListener() 
								{
							        @Override
							        public void onClick(DialogInterface dialog, int which) 
							        {
							            switch (which) 
							            {
							                case DialogInterface.BUTTON_POSITIVE:
							                    ActivityCompat.requestPermissions(Website468389.this, 
												    	new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 
												    	WEBVIEW_REQUEST_LOCATION);
							                    break;
							                case DialogInterface.BUTTON_NEGATIVE:
							                	
							                	// Cancel denies the origin without asking the
							                	// system.
							                	mCallback.invoke(mOrigin, false, false);
							                	
						                    	break;
							            }
							        }
							    },
							    new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog) 
									{	
										mCallback.invoke(mOrigin, false, false);
									}
								}
						);
						
						// Returns with the callback still pending; the dialog or
						// onRequestPermissionsResult answers it later.
						return;
					}
					else
					{
						ActivityCompat.requestPermissions(Website468389.this, 
						    	new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 
						    	WEBVIEW_REQUEST_LOCATION);
					}
				}
				else
				{
					callback.invoke(origin, true, false);
				}
				
				return;
		    }
			
			// Reached only when geolocation is disabled.
			callback.invoke(origin, false, false);
		}
	};
    
	private void callHiddenWebViewMethod(String name)
	{
		if (webView != null)
		{
			try 
			{
			    // getMethod finds only public methods with no parameters; for an unknown name the
			    // exception is swallowed and the call does nothing.
			    java.lang.reflect.Method method = 
			    	WebView.class.getMethod(name);
			    
			    // An exception thrown inside the method arrives as InvocationTargetException and
			    // is ignored as well.
			    method.invoke(webView);
			} 
			catch (NoSuchMethodException e) 
			{
				// No such method.
			} 
			catch (IllegalAccessException e)
			{
				// Illegal Access.
			} 
			catch (InvocationTargetException e)
			{
				// Invocation Target Exception.
			}
		}
    }
}
