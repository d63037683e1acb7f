/*
 * Hosts one WebView page inside the app's toolbar activity. onCreate configures the view, then
 * picks what to load: a navigation-page extra resolved under a bundled asset folder first, then
 * saved state, then a URL from string resources. LinkWebViewClient decides for each link whether
 * to hand it to another app or load it in place, and it toggles mLoadingPage and the refresh
 * item's progress state around each load. MyWebChromeClient and onRequestPermissionsResult share
 * mCallback and mOrigin, so a geolocation prompt can wait for the runtime permission answer. The
 * lifecycle hooks pause and resume the view and cookie syncing together.
 */
package org.syroren.Gazimustafakemal;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage577092  extends AndromoActivity 
{
	/**
	 * Index of this screen in the class-name array; -1 means it has not been looked up yet, and
	 * onCreate resolves it once.
	 */
	int mActivityIndex = -1;
	
	private int position = -1;
    /**
     * When true, non-asset links open in the default browser instead of loading in place; it
     * starts false here.
     */
    private boolean bOpenLinksExternally = false;
    private MenuItem mRefresh;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so that a
     * menu built during a load still shows progress.
     */
    private boolean mLoadingPage = false;
    /**
     * Gates both the WebView geolocation setting and the prompt handler; while false, every origin
     * is refused without asking.
     */
    private boolean bGeolocationEnabled = false;
    private boolean bZoomEnabled = true;
    /**
     * Request code that ties the requestPermissions calls to the location branch of
     * onRequestPermissionsResult.
     */
    private static final int WEBVIEW_REQUEST_LOCATION = 1;
    /**
     * Pending geolocation callback and its origin, held between the prompt and the permission
     * result and set back to null once answered.
     */
    private GeolocationPermissions.Callback mCallback = null;
    private String mOrigin = null;
	
	private static final String TAG = "WebView";
	private static AndromoActivity.ParentCheck mParentCheck = new AndromoActivity.ParentCheck();
	private long mChannelID;

	@Override
    public void onBackPressed() {
		super.onBackPressed();
	}
    
	@Override
    protected void setContentView()
	{
        setContentView(R.layout.webview_main);
    }	

	@Override
	public String[] getParentClassNamesArray() 
	{
		// Get the classes from the string array
		Resources res = getResources();
		String[] classNames = res.getStringArray(R.array.activity_000_classes);
		
		return classNames;
	}	
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage577092_activity_title);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

		// Find mActivityIndex if not already found
		if (mActivityIndex == -1)
		{
			// The -1 check skips the lookup when the index is already set.
			mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);
		}

        setToolbarTitle(R.string.Custompage577092_activity_title);

    	// The sync manager instance must exist before onPageFinished, onResume and onPause call
    	// CookieSyncManager.getInstance().
    	CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new MyWebChromeClient());

        if(	bGeolocationEnabled ) 	webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient (new LinkWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// All four zoom and viewport settings follow one flag, so turning bZoomEnabled off also
		// drops overview-mode fitting and the wide viewport.
		webView.getSettings().setBuiltInZoomControls(bZoomEnabled);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(bZoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(bZoomEnabled);
		webView.getSettings().setUseWideViewPort(bZoomEnabled);
		
		// Downloads are offered to any app that can view this URL and MIME type; if no such app is
		// installed, the URL goes to the browser helper instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) 
			{
				Intent intent = new Intent(  
						   android.content.Intent.ACTION_VIEW );  
				intent.setDataAndType(Uri.parse(url), mimetype);  
				try {
					Custompage577092.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrlInDefaultBrowserWithFallback(webView.getContext(), url);
				}
			}
		});
        
        // Pick up any navigation page to load
        String sPage = "";
        Intent i = getIntent();
        if (i != null)
        {
			// getStringExtra gives null when the extra is absent, and the check below handles that
			// case.
			sPage = i.getStringExtra("org.syroren.Gazimustafakemal.NAVIGATION_PAGE");
        }
        
        // Load the web page
        if( (sPage != null) && (!sPage.equals("")) )
        {
	        // Load the new page
	        String sPathPrefix = "file:///android_asset/Custompage577092";
	        String sURL = sPathPrefix + sPage;
			webView.loadUrl(sURL);        	
        }
		else if (savedInstanceState != null)
		{
			// This is reached only without a navigation extra, so an explicit page always wins
			// over restored history.
			webView.restoreState(savedInstanceState);
		}
		else 
		{
        	// Fresh start with no extra and no saved state: load the configured content URL.
        	webView.loadUrl(getString(R.string.Custompage577092_webview_content));
		}	
		LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
		AdManager.insertBannerAd(this, linearLayout, AdHelper.SlideDirection.NONE, false);
    }
	
	// Override this to save web view
    @Override
    public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate so that the history and the current page survive
		// recreation of the activity.
		webView.saveState(outState);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retval = true;
		switch (item.getItemId()) 
		{
		case R.id.refresh:
			// Refresh is consumed even when the view is null, so the superclass never receives it.
			if( webView != null )
				webView.reload();
    		retval = true;
    		break;
		default:
		    retval = super.onOptionsItemSelected(item);
		    break;
		}
		return retval;
	}	
	
	WebView webView;

	private class LinkWebViewClient extends WebViewClient 
	{
		/**
		 * Last URL loaded in place or handed off to another app; navigating to about:blank reloads
		 * it instead.
		 */
		String mLastURL = "";

		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
            // True means this method handled the URL, either through another app or an explicit
            // loadUrl; false lets the WebView load it itself.
            boolean bRetVal = false;

            String scheme = null;
            if(url == null || url.equals(""))
            	bRetVal = false;
            else
            {
	            final Uri uri = Uri.parse(url);
	            if (uri != null)
	                scheme = uri.getScheme();
				// Both checks must pass. A URL in the app's own protocol that fails to launch
				// falls through to the scheme handling below.
				if ((IntentUtils.isAndromoProtocol(Custompage577092.this, url)) && (IntentUtils.invokeActivityAndromoProtocol(Custompage577092.this, url))) {
					return true;
				}
	        		 
	            // This traps the special phone links to open the phone dialer
	            if( scheme == null ) bRetVal = false;
	            else if ( scheme.equals("tel"))
	            {
	            	try
	            	{
	                	// ACTION_DIAL opens the dialer with the number filled in but does not
	                	// place the call.
	                	Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	                	Custompage577092.this.startActivity(callIntent);
	                	mLastURL = url;
	                	bRetVal = true;
	            	}
	            	catch(Exception e)
	            	{
	            		Toast.makeText(Custompage577092.this.getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
	            		// Still returns true so the WebView never tries to load a tel: URL itself.
	            		bRetVal = true;
	            	}
	            }
	           else if ( scheme.equals("mailto") || 
	        		scheme.equals("geo") ||
	        		scheme.equals("market") )
	            {
	            	try 
	        		{
	                	Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                	Custompage577092.this.startActivity(callIntent);
	                	mLastURL = url;
	                	bRetVal = true;
	        		}
	        		catch(Exception e)
	        		{
	                	// No app handles this scheme, so the view loads it instead and the URL is
	                	// still reported as handled.
	                	bRetVal = true;
	                	view.loadUrl(url);
	                	mLastURL = url;
	        		}
	            }
	            // This traps vnd.youtube links to open the YouTube app if available
	            else if( scheme.equals("vnd.youtube") )
	            {
	            	// Show the YouTube app playing the video
	            	try
	            	{
	                	Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                	Custompage577092.this.startActivity(callIntent);
	                	mLastURL = url;
	                	bRetVal = true;
	            	}
	            	catch(Exception e)
	            	{
	                	bRetVal = true;
	                	view.loadUrl(url);
	                	mLastURL = url;
	            	}
	            }
            }

            // If this is not one of special links, load the page manually
            if( !bRetVal )
            {
	            if (Custompage577092.this.bOpenLinksExternally)
	            {
					try
					{
						// Open external links in default browser if not android_asset
						if (!URLUtil.isAssetUrl(url))
						{
							try 
							{
								IntentUtils.openUrlInDefaultBrowserWithFallback(view.getContext(), url);
								mLastURL = url;
								bRetVal = true;
							} 
							catch (ActivityNotFoundException e) 
							{
								bRetVal = true;
								view.loadUrl(url);
								mLastURL = url;
							}
						}
						else
						{
							bRetVal = true;
							view.loadUrl(url);
							mLastURL = url;
						}
					}
					catch(Exception e)
					{
						bRetVal = true;
						view.loadUrl(url);
						mLastURL = url;
					} 
	            }
	            else
	            {
	            	// Add functionality to prevent multiple displays of the page
	            	if( url.equals("file:///android_asset/webkit/") )
	            	{
	            		bRetVal = false;
	            	}
	            	// On about:blank reload the last page instead            	
	            	else if( !url.equals("about:blank") )
	            	{
	                	bRetVal = true;
	                	view.loadUrl(url);
	                	mLastURL = url;
	            	}
	            	else
	            	{
	            		bRetVal = true;
	            		// Example: after a tap loads page A, a jump to about:blank reloads A
	            		// rather than showing a blank page.
	            		view.loadUrl(mLastURL);
	            	}
	            }
            }
            
            return bRetVal;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Ends the progress state that onPageStarted began and flushes cookies to storage
			// after each page.
			mLoadingPage = false;
			Custompage577092.this.stopProgress();
			CookieSyncManager.getInstance().sync();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			mLoadingPage = true;
			Custompage577092.this.startProgress();
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}

	}
	
	
	private class MyWebChromeClient extends WebChromeClient 
	{
    	/**
    	 * Both buttons go to okListener, which tells them apart by its which argument;
    	 * cancelListener covers dismissal without a button.
    	 */
    	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, 
    			DialogInterface.OnCancelListener cancelListener)
    	{
    		new AlertDialog.Builder(Custompage577092.this)
    			.setMessage(message)
    			.setPositiveButton(android.R.string.ok, okListener)
    			.setNegativeButton(android.R.string.cancel, okListener)
    			.setOnCancelListener(cancelListener)
    			.create()
    			.show();
    	}

    	@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
    	{

			// Grants twice the size the page estimated; for example, an estimate of 5 MB raises
			// the quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		} 
		
	    @Override 
	    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) 
	    { 
	    	// There are three outcomes: the feature off means deny, permission already granted
	    	// means allow, and otherwise the answer waits on the runtime request. The final false
	    	// asks the WebView not to remember the choice.
	    	if(	!bGeolocationEnabled )	callback.invoke(origin, false, false);
   			else if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage577092.this, 
									    			   Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
	    	{
	    		// Save the callback and origin so permissions can be handled in onRequestPermissionResults
    			mCallback = callback;
    			mOrigin = origin;
    			// When the system advises a rationale, a dialog comes first: OK requests the
    			// permission, while Cancel or dismissal denies the saved origin.
    			if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage577092.this, Manifest.permission.ACCESS_FINE_LOCATION))
    			{
    				showMessageOKCancel(getString(R.string.location_permission_request),
    						new DialogInterface.OnClickListener()
    						{
								@Override
								public void onClick(DialogInterface dialog,	int which)
								{
									switch (which)
									{
									case DialogInterface.BUTTON_POSITIVE:
								    	ActivityCompat.requestPermissions(Custompage577092.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, WEBVIEW_REQUEST_LOCATION);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										mCallback.invoke(mOrigin, false, false);
										break;
									default:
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
    			}
    			else
    			{
			    	ActivityCompat.requestPermissions(Custompage577092.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, WEBVIEW_REQUEST_LOCATION);
    			}
	    	}
	    	else	callback.invoke(origin, true, false); 
	    } 
    }

	// This is called when the location permission request is answered
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case WEBVIEW_REQUEST_LOCATION:
				// Without a pending callback, control falls through to default and the superclass
				// handles the result.
				if ((mCallback != null) && (mOrigin != null))
				{
					// If request is cancelled, the result arrays are empty.
					boolean bStatus = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
					mCallback.invoke(mOrigin, bStatus, false);
					// Cleared so that a later result cannot answer an old prompt a second time.
					mCallback = null;
					mOrigin = null;
					break;
				}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first; the activity handles the key only when there is no
		// history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.webview_options_menu, menu);
    			
		mRefresh = menu.findItem(R.id.refresh);
		// The page started loading before the menu existed, so the progress state is applied now.
		if( mLoadingPage )
		{
			startProgress();
		}
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected boolean isDetailActivity()
	{
		return false;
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
	
	@Override
	protected boolean isParentReachable()
	{
		return mParentCheck.isParentReachable(this, "material");
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected boolean isToolbarEnabled() 
	{
		return true;
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// WebView.onResume is called by name through reflection, so if it cannot be found or
		// invoked, nothing happens; the resume and the sync restart mirror onPause.
		callHiddenWebViewMethod("onResume");
		
        CookieSyncManager.getInstance().startSync();
	}
	
	@Override
    protected void onPause()
    {	
		super.onPause();

		callHiddenWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
	}
	
	// Invokes a WebView method by name via reflection, ignoring failures
	private void callHiddenWebViewMethod(String name) {
		if (webView != null) {
			try {
				// getMethod with no parameter types finds only public no-argument methods; each of
				// the three failures below is ignored.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}		
	}
	
	protected void startProgress()
	{
		// Expanding the refresh item's action view shows the loading state; before the menu
		// exists, mRefresh is null and nothing happens.
		if( mRefresh != null )	MenuItemCompat.expandActionView(mRefresh);
	}
	
	protected void stopProgress()
	{ 
		// Collapsing the action view ends the loading state started by startProgress.
		if( mRefresh != null )	MenuItemCompat.collapseActionView(mRefresh);
	}
	
}
