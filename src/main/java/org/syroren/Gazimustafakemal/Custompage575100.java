package org.syroren.Gazimustafakemal;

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
import java.lang.reflect.Method;

public class Custompage575100 extends AndromoActivity
{
   /*
      Member variables
      ----------------
   */
   private static final String TAG = "WebView";
   /**
    * -1 marks the index as not yet looked up.
    */
   int mActivityIndex = -1;
   
   private long mChannelID;
   private static AndromoActivity.ParentCheck mParentCheck = new AndromoActivity.ParentCheck();
   private int position = -1;

   private boolean bOpenLinksExternally = false;
   
   // Indicates whether a page is loading.
   private boolean mLoadingPage = false;
   WebView webView;
   private MenuItem mRefresh;
   
   private boolean bGeolocationEnabled = false;
   private boolean bZoomEnabled = true;
   
   private GeolocationPermissions.Callback mCallback = null;
   private String mOrigin = null;
   private static final int WEBVIEW_REQUEST_LOCATION = 1;
   
    // Invokes a no-argument WebView method by name, ignoring any failure.
    private void callHiddenWebViewMethod(String name) {
        if (this.webView != null) {

            try {
                // getMethod finds public methods only; a method missing on this platform version
                // is skipped silently.
                Method method = WebView.class.getMethod(name);
                method.invoke(this.webView);
            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
    }

	/*
	 * =========================================================================
	 * Inner classes
	 * =========================================================================
	 */

   /**
    * Child WebView client. Handles links.
    */
   private class LinkWebViewClient extends WebViewClient
   {   
      /**
       * The last URL handled; it is loaded again when "about:blank" is requested.
       */
      String mLastURL = "";
      
      @Override
      public void onLoadResource(WebView view, String url)
      {
      }
      
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) 
      {
         // Flag that the page is loading.
         Custompage575100.this.mLoadingPage = true;
         
         Custompage575100.this.startProgress();
      }
      
      @Override
      public void onPageFinished(WebView view, String url) 
      {
         // Reset the page loading flag.
         Custompage575100.this.mLoadingPage = false;
         Custompage575100.this.stopProgress();

         // Writes cookies to storage after each page so they persist across restarts.
         CookieSyncManager.getInstance().sync();
      }

      @SuppressWarnings("deprecation")
		@Override
	   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	   {
      }
      
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
      
      // Override hyperlinks in the WebView.
		@SuppressWarnings("deprecation")
		@Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
			// Returning true tells the WebView the URL was dealt with here; returning false lets
			// the WebView load it itself.
			boolean bProcessed = false;

			// Special schemes are only checked for non-blank URLs.
			if ((url != null) && ( ! url.equals("")))
			{
				// Get the Uri represented by this URL.
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null)
				{
					// Get the scheme for this URI (e.g. "mailto").
					scheme = uri.getScheme();
				}
				
				
				// Check to make sure that activity protocol calls are accepted
				if(IntentUtils.isAndromoProtocol(Custompage575100.this, url) && IntentUtils.invokeActivityAndromoProtocol(Custompage575100.this, url)) {
				   // App-internal protocol links return before any scheme handling, and mLastURL
				   // is not updated for them.
				   return true;
				}
				
				// When we get a "tel:" scheme, we will call the phone dialer.
				if (scheme != null)
				{
					// tel: - start phone dialer
					if (scheme.equals("tel"))
					{
						try
						{
								// Start the phone dialer.
								Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url));
								// Any failure to start the dialer shows a message, yet the URL
								// still counts as handled so the WebView never tries to load a
								// "tel:" URL.
								Custompage575100.this.startActivity(intent);
								
								// Remember the URL.
								mLastURL = url;
							
								// Flag as processed: we've handled the URL.
								bProcessed = true;
						}
						catch (Exception ex)
						{
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							
							// Flag as processed.
							bProcessed = true;
						}
					}
					else if (scheme.equals("mailto") || scheme.equals("geo") || (scheme.equals("market")))
					{
						try
						{
							// Start the activity.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    	// If no app accepts the URL, the catch below hands it to the WebView
					    	// instead.
					    	Custompage575100.this.startActivity(intent);
					    	
					    	// Remember the URL.
							mLastURL = url;
							
							// Flag as processed: we've handled the URL.
							bProcessed = true;
						}
						catch (Exception ex)
						{
							// Try to load the URL in the WebView anyway.
							view.loadUrl(url);
							
				    		// Remember the URL.
							mLastURL = url;
							
							// Flag as processed.
							bProcessed = true;
						}
					}
               else if (scheme.equals("vnd.youtube"))
               {
                  try
                  {
                     // Start the activity.
                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                       Custompage575100.this.startActivity(intent);
                       
                       // Remember the URL.
                     mLastURL = url;
                     
                     // Flag as processed: we've handled the URL.
                     bProcessed = true;
                  }
                  catch (Exception ex)
                  {
                     // Try to load the URL in the WebView anyway.
                     view.loadUrl(url);
                     
                        // Remember the URL.
                     mLastURL = url;
                     
                     // Flag as processed.
                     bProcessed = true;
                  }
               }
				}
			}
				
			/* 
			 * The URL isn't a "special" scheme type that we handle here, so we handle it
			 * normally (in particular HTTP and HTTPS links).
			 */

			if ( ! bProcessed)
			{
				// http: links
				if (Custompage575100.this.bOpenLinksExternally)
				{
					// Any exception not caught inside, including one from the asset check, still
					// ends with the URL loaded in the WebView.
					try 
					{  
				    	// An android_asset URL only works in the WebView, so it is loaded there.
					   if ( ! URLUtil.isAssetUrl(url))
					   {
					      // Lauch the activity (overriding the default handler).
					      try
					      {
					         // Open the URL in the default browser; throws ActivityNotFoundException if not found.
					         IntentUtils.openUrlInDefaultBrowserWithFallback(view.getContext(), url);
					         
					         // Remember the URL.
					         mLastURL = url;
					         
					         // We've handled the URL.
					         bProcessed = true;
					      }
					      catch (ActivityNotFoundException ex)
					      {
						      // No default browser found on device: open the URL in the WebView.
	                  view.loadUrl(url);
	                  
	                  // Remember the URL.
	                  mLastURL = url;
	                  
	                  // We've handled the URL.
	                  bProcessed = true;
					      }
					   }
					   else
					   {
						   // Load the asset URL in the WebView.
	                  view.loadUrl(url);
	                  
	                  // Remember the URL.
	                  mLastURL = url;
	                  
	                  // We've handled the URL.
	                  bProcessed = true;
					   }
					}
					catch (Exception ex)
					{
						// Load the URL in the WebView.
	               view.loadUrl(url);
	               
	               // Remember the URL.
	               mLastURL = url;
	               
	               // We've handled the URL.
	               bProcessed = true;
					}
				}
				else
				{
	               // The URL "file:///android_asset/webkit/" is left to the WebView itself.
                  if ((url.equals("file:///android_asset/webkit/")))
                  {
	                  // Flag as unprocessed - so that the WebView will process it.
                     bProcessed = false;
                  }
                  else
                  {
                     // "about:blank" reloads the last URL instead.
                     if ( ! url.equals("about:blank"))
                     {
                        // Load the URL into the WebView.
                        view.loadUrl(url);
                        
                        // Remember the URL.
                        mLastURL = url;
                        
                        // Flag as processed.
                        bProcessed = true;
                     }
                     else
                     {
	                     // Refresh the WebView.
	                     view.loadUrl(mLastURL);

	                     // Flag as processed.
	                     bProcessed = true;
                     }
                  }
				}
			}
        
         return (bProcessed);
         
         } // END: shouldOverrideUrlLoading override.
      
	}
		
	/**
	 * WebChromeClient subclass handles UI-related calls.
	 */
   private class MyWebChromeClient extends WebChromeClient
   {
      private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener)
      {
         new android.support.v7.app.AlertDialog.Builder(Custompage575100.this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, okListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
      }

      /**
       * Handle database quota exceeded notification.
       */
      @SuppressWarnings("deprecation")
		@Override
      public void onExceededDatabaseQuota(String url, String databaseIdentifier, 
                                          long currentQuota, long estimatedSize, 
                                          long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
      {
          // Grants twice the size the page estimated, e.g. an estimate of 5 MB raises the quota to
          // 10 MB; the current and total quotas are not consulted.
          quotaUpdater.updateQuota(estimatedSize * 2);
      }
      
      @Override
      public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) 
      {
         if (Custompage575100.this.bGeolocationEnabled == true)
         {
   			   if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage575100.this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) 
   			   {
   			      // Kept in fields because the user's answer arrives later, in
   			      // onRequestPermissionsResult, not in this call.
   			      mCallback = callback;
   			      mOrigin = origin;

   			      if(ActivityCompat.shouldShowRequestPermissionRationale(Custompage575100.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) 
   			      {
   			         showMessageOKCancel(Custompage575100.this.getString(R.string.location_permission_request),
   		                  new DialogInterface.OnClickListener() 
   		                  {
   		                     @Override
   		                     public void onClick(DialogInterface dialog, int which) 
   		                     {
   		                        // Both dialog buttons are given this same listener, so the pressed
   		                        // button is told apart only by which.
   		                        switch(which) 
   		                        {
   		                           case DialogInterface.BUTTON_POSITIVE:
   		                              ActivityCompat.requestPermissions(Custompage575100.this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, WEBVIEW_REQUEST_LOCATION);
   		                              break;
   		                           case DialogInterface.BUTTON_NEGATIVE:
   		                              // Declining still invokes the callback so the page gets a
   		                              // denial.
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
   		                  });
   			      } else {
   					ActivityCompat.requestPermissions(Custompage575100.this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, WEBVIEW_REQUEST_LOCATION);
   			      }
   			   }
   			   else
   			   {
   			      // The last argument false means the WebView does not retain the decision, so the
   			      // next request for this origin prompts again.
   			      callback.invoke(origin, true, false);
   			   }
   		}
   		else
   		{
   			// With geolocation switched off for this page, every request is denied at once.
   			callback.invoke(origin, false, false);
   		}
      }
   }
   
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
   {
      switch(requestCode) 
      {
         case WEBVIEW_REQUEST_LOCATION:
            // A stored callback and origin exist only when a prompt had to ask for the permission,
            // so a result with nothing pending goes to the superclass.
            if(mCallback != null && mOrigin != null)
            {
               // Check if location permissions granted.
               boolean bLocationGranted = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
               
               mCallback.invoke(mOrigin, bLocationGranted, false);
               
               // Cleared after one use so a later result for the same request code cannot answer a
               // stale prompt a second time.
               mCallback = null;
               mOrigin = null;
               break;
            }
            // No pending request: fall through to the superclass.
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

	/*
	 * =========================================================================
	 * Override methods which handle Activity lifecycle events.
	 * =========================================================================
	 */
      
   @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call the Activity superclass.
		super.onCreate(savedInstanceState);
		
		// -1 means the index has not been set yet, so it is looked up only once.
		if (mActivityIndex == -1)
		{
		   mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);
		}

		// Set page title on ActionBar.
		setToolbarTitle(R.string.Custompage575100_activity_title);

		// CookieSyncManager.getInstance() throws unless createInstance has run first, and
		// onPageFinished, onPause and onResume all rely on it.
		CookieSyncManager.createInstance(this);

		// Add WebView chrome client.
		webView = findViewById(R.id.webView1);
		// The chrome client answers geolocation prompts, so it is attached before geolocation is
		// switched on.
		webView.setWebChromeClient(new MyWebChromeClient());
      
	   // Enable geolocation in WebView, if required.
      if (this.bGeolocationEnabled)
      {
         webView.getSettings().setGeolocationEnabled(true);
      }
		
		// Add WebView client.
		webView.setWebViewClient(new LinkWebViewClient());
		
		// Enable Javascript in the WebView.
		webView.getSettings().setJavaScriptEnabled(true);

		// Allow Javascript to open windows automatically.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically (true);
		
		// Enable light touch.
		webView.getSettings().setLightTouchEnabled(true);

		// Enable database support in the WebView.
      webView.getSettings().setDatabaseEnabled(true);

      // Set the database path.
      String databasePath = "/data/data/" + getPackageName() + "/databases/";
      webView.getSettings().setDatabasePath(databasePath);

   // Enable DOM storage in the WebView.
		webView.getSettings().setDomStorageEnabled(true);

      // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21, hence the
      // version check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
         // Use mixed content compatibility mode.
         webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
         
         // Allow third party cookies.
         CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
      }
		
		// Enable plugins.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			@SuppressWarnings({ "deprecation", "unused" })
         WebSettings.PluginState state;
			state = WebSettings.PluginState.ON;
			webView.getSettings().setPluginState(state);
		}
		
		// Set zoom controls.
		webView.getSettings().setBuiltInZoomControls(bZoomEnabled);
		// Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);

		// Set zoom depending on this app's setting.
		webView.getSettings().setSupportZoom(bZoomEnabled);
		
	   // Fit the page to the screen when zooming is enabled.
      webView.getSettings().setLoadWithOverviewMode(bZoomEnabled);
      // Overview mode and wide viewport follow the zoom setting, so a page without zoom is laid
      // out at device width.
      webView.getSettings().setUseWideViewPort(bZoomEnabled);
		
		// Handle file downloads.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, 
					String mimetype, 
					long contentLength)
			{
				// The download is offered to an app that handles this MIME type; if none exists,
				// the URL goes to the browser.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, mimetype);
		    	try
		    	{
		    		Custompage575100.this.startActivity(intent);
		    	}  
		    	catch(ActivityNotFoundException e)
		    	{
		    		IntentUtils.openUrlInDefaultBrowserWithFallback(webView.getContext(), url);    		
		    	}
			}
		});
		
      // Get the page (if any) sent to this activity.
		String htmlFileName = "";
	
      // Load the intent.
		Intent intent = getIntent();
		if (intent != null)
		{
			htmlFileName = intent.getStringExtra("org.syroren.Gazimustafakemal.NAVIGATION_PAGE");
		}
		
		// A null or empty extra means no page was requested; an explicit page takes priority over
		// saved state, and saved state over the default content.
		if ((htmlFileName != null) && (! htmlFileName.equals("")))
		{
			String generatedHtmlFileName;
		    
	      // Generate the URL for the asset.
			generatedHtmlFileName = "file:///android_asset/" + "Custompage575100" + htmlFileName;
		    
	      // Load in the app's WebView.
			webView.loadUrl(generatedHtmlFileName);
		}
		else if (savedInstanceState != null)
		{
			// Restore the previous WebView state.
			webView.restoreState(savedInstanceState);
		}
		else
		{
			// Load the page content into the app's WebView.
			webView.loadUrl(getString(R.string.Custompage575100_webview_content));
		}
	      
      // Insert the banner ad.
      AdManager.insertBannerAd(this, findViewById(R.id.contentAdLayout), AdHelper.SlideDirection.NONE, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// Saves the WebView's history and page so onCreate can restore it after the activity is
		// recreated.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		// Obtain the refresh menu item.
		mRefresh = menu.findItem(R.id.refresh);
		
		// The menu can be created after a page has started loading, when startProgress found no
		// menu item, so the loading indicator is applied here.
		if (mLoadingPage)
		{
			startProgress();
		}
		
		// Call the superclass, and return its status.
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy()
	{
		// Call the superclass.
		super.onDestroy();
	}

	/**
	 * Called when a key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bHandled = false;
		
		// If the back key is pressed, go back to the previous page in the WebView's browsing history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) 
		{
			webView.goBack();
			bHandled = true;
		}
		else
		{
			bHandled = super.onKeyDown(keyCode, event);
		}
		
		return bHandled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Record whether we have handled this event.
		boolean bHandled = false;
		 
		switch (item.getItemId())
		{
			case R.id.refresh:
			{
				// The item counts as handled even when there is no WebView to reload.
				bHandled = true;
				
				if (webView != null)
				{
					webView.reload();
				}
				
				break;
			}
			
			default:
			{
			   bHandled = super.onOptionsItemSelected(item);
			}
		}
		
		return bHandled;
	}

   @Override
   protected void onPause() 
   {
      super.onPause();

      // Pause the WebView and stop the cookie sync manager.
      this.callHiddenWebViewMethod("onPause");
      // Cookie syncing is stopped while the activity is in the background and started again in
      // onResume.
      CookieSyncManager.getInstance().stopSync();
   }

	@Override
	protected void onResume() 
	{
		super.onResume();

		this.callHiddenWebViewMethod("onResume");

      // Start the cookie sync manager.
      CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onStart()
	{
		// Call the superclass.
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		// Call the superclass.
		super.onStop();
	}
	
	protected void setContentView()
	{
		// Set the content view.
		setContentView(R.layout.webview_main);
	}
	
	@Override
   public void onBackPressed() 
   {  
      super.onBackPressed(); 
   }

   protected String getActivityTitleForAnalytics() 
   {
      return getString(R.string.Custompage575100_activity_title);
   }
   
   protected String getActivityTypeForAnalytics() 
   {
      return "Custom Page";
   }
   
   protected boolean getHandleCustomWindowColor() 
   {
      return false;
   }

   public String[] getParentClassNamesArray() 
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }
   
   /**
    * Whether this is a detail activity.
    */
   protected boolean isDetailActivity()
   {
   	return false;
   }

   protected boolean isParentReachable()
   {
	   return mParentCheck.isParentReachable(this, "material");
   }
   
   protected boolean isToolbarEnabled()
   {
      return true;
   }

   
   protected void startProgress()
   {
      // mRefresh stays null until the options menu exists; calls made before that do nothing.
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

}
