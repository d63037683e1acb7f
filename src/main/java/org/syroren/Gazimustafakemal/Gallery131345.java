/*
 * A full-screen photo pager that shows the images listed in a string-array resource. The user can
 * swipe through them, toggle captions, share a photo, or set one as wallpaper. A
 * FragmentStatePagerAdapter builds one viewer fragment per array entry and keeps weak references
 * to them, so caption changes can reach pages that are still live. Sharing sends a
 * content-provider URI built from the asset path. Wallpaper requests pass through the
 * write-storage permission check, then either stream the asset straight to WallpaperManager or
 * copy it into a public Pictures album and offer an attach-data chooser. A receiver registered in
 * onCreate shows a success toast only while a wallpaper attempt has set m_bListenToWallpaper.
 */
package org.syroren.Gazimustafakemal;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery131345 extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Request code sent with requestPermissions and matched again in onRequestPermissionsResult
	 * and in the already-granted branch of requestWriteExternalStoragePermission.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER = 2;

	private static final String TAG = "PhotoActivity";
	/**
	 * Bundle key under which mCaptionVisible is saved in onSaveInstanceState and read back in
	 * onCreate and onRestoreInstanceState.
	 */
	private static final String CAPTION_STATE = "CaptionState";

	static final int NUM_ITEMS = 10;

	PhotoViewPager mPager;
	MyAdapter mAdapter;

	int mActivityIndex = -1;

	/**
	 * The starting-page extra in onCreate is read only when this is true; while it is false the
	 * pager opens on its first page.
	 */
	private boolean bIndexIncluded = false;

	/**
	 * Computed once per instance; it gates the wallpaper menu entries, setAsWallpaper and
	 * photoSetAs.
	 */
	private boolean bWallpaperEnabled = (!IntentUtils.isDeviceAKindleFire());
	/**
	 * Gates the share menu entries and both share-intent builders, which return null when it is
	 * false.
	 */
	private boolean bShareEnabled = true;
	/**
	 * When false, the captions menu item is removed; it also seeds mCaptionVisible on a fresh
	 * start.
	 */
	private boolean bCaptionEnabled = false;

	private final BroadcastReceiver mWallpaperReceiver = new WallpaperIntentReceiver();
	/**
	 * Set just before a wallpaper write and cleared on failure or once the receiver has shown its
	 * toast, so wallpaper changes made by other apps produce no toast.
	 */
	private boolean m_bListenToWallpaper = false;
	
	/**
	 * Caption state shared by all pages: passed to new fragments in getItem and reapplied while
	 * scrolling and on page selection.
	 */
	private boolean mCaptionVisible = bCaptionEnabled;
	
	/**
	 * Static, so one checker instance serves every instance of this activity.
	 */
	private static ParentCheck mParentCheck = new ParentCheck();
	
	private MenuItem mShareAction;
	private MenuItem mToggleAction;
			
	/**
	 * The density-scaled float is truncated toward zero by the cast; for example 16 dips at
	 * density 1.5 gives 24 pixels, and at density 1.33 gives 21.28, which becomes 21.
	 */
	public static int convertDipToPixels(Context ctx, int dips)
	{
		Resources r = ctx.getResources();
		
		return (int) TypedValue.applyDimension(					// Convert dips to pixels based on the screen density.
				TypedValue.COMPLEX_UNIT_DIP, dips,
				r.getDisplayMetrics());
	}
	
	/**
	 * Share URIs are this prefix followed by the asset path from getFullSizePhoto, so the provider
	 * receives the same path used to open the asset.
	 */
	private static final String ASSET_URI_BASE = "content://org.syroren.Gazimustafakemal.provider.FileAssetProvider/";	
	private static final String PICTURES_DIR = "Pictures";
	/**
	 * Base name for every wallpaper copy; getUniqueDestPath appends a counter when a file with
	 * that name already exists.
	 */
	private static final String DEFAULT_FILENAME = "wallpaper";
	
	/**
	 * Created in onCreate and handed to every fragment built in getItem, so all pages share one
	 * loader.
	 */
	private AssetThreadLoader mImageLoader = null;		// Our in memory asset image loader
	
	/**
	 * Copies the asset's bytes into dst in 8 KB chunks until read returns -1, creating or
	 * overwriting dst. An IOException from the copy is printed and rethrown, so the caller sees
	 * the failure.
	 */
	private void copyAssetFile(AssetFileDescriptor afd, File dst) throws IOException {
	  InputStream fileStream = null;
	  OutputStream output = null;

	  try {
		// Obtain a stream to read from the asset file data.
		byte[] buffer = new byte[8192];									// Use a 8Kb buffer.
		fileStream = new BufferedInputStream(afd.createInputStream());
		output = new BufferedOutputStream(new FileOutputStream(dst));	// Ready a stream where we'll put the copied data from this asset.
    
	    int length;
	    while ((length = fileStream.read(buffer)) != -1) {				// Write the stream out to the owner provided location.
	      output.write(buffer, 0, length);
	    }
	  } catch (IOException e) {
		  e.printStackTrace();
		  throw e;													// Rethrow the exception to anyone higher up that may be interested.
	  } finally {
		// Close resources to free up memory.
		try {
			if (fileStream != null) fileStream.close();
			if (output != null) output.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	  }
	}

	/**
	 * Remembers which action asked for storage access, so the dialog callback and the granted
	 * branch know what to resume; only the wallpaper code is acted on.
	 */
	private int	mRequestType = 0;

	/**
	 * There are three outcomes. If the permission is already granted, the pending action runs at
	 * once. If the system says a rationale should be shown, an OK/Cancel dialog comes first and
	 * only OK makes the system request. Otherwise the system request is made directly. In both
	 * request paths, the action resumes in onRequestPermissionsResult.
	 */
	private void requestWriteExternalStoragePermission(int	requestType)
	{
		mRequestType = requestType;
		
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
		        Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
		
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
		    		Manifest.permission.WRITE_EXTERNAL_STORAGE))
		    {
		    	showMessageOKCancel(getString(R.string.file_save_permission_request),
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        // showMessageOKCancel attaches this listener to both buttons, so
		                        // BUTTON_NEGATIVE also arrives here and falls through the switch
		                        // with no action.
		                        switch (which) {
		                            case DialogInterface.BUTTON_POSITIVE:
		            					ActivityCompat.requestPermissions(Gallery131345.this,
		            		    				new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
		            		    				mRequestType);
		                                break;
		                        }
		                    }
		                });
		    }
		    else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(	this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						mRequestType);
			}

		}
		else	// We do have storage access, continue with what we wanted to do!
		{
			// Acts on whichever page the pager shows at this moment.
			switch (mRequestType) {
				case (REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER):
					setAsWallpaper(mPager.getCurrentItem());
					break;
			}
		}		
	}

	/**
	 * Out-of-range positions are ignored, which lets onPageScrolled pass position+1 past the last
	 * page. The fragment is fetched through instantiateItem, which also refreshes the adapter's
	 * weak-reference entry for that position.
	 */
	private void setFragmentCaptionVisible(int position, boolean bDisplay, boolean bFadeAnimation)
	{
		if ((position < 0) || (position >= mAdapter.getCount()))
			return;

		PhotoViewerFragment frag = (PhotoViewerFragment) mAdapter.instantiateItem(mPager, position);
		
		if (frag != null)
		{
			frag.displayCaption(bDisplay, bFadeAnimation);
		}
	}
	
	/**
	 * Because one listener serves both buttons, callers tell OK from Cancel by the button id
	 * passed to onClick.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
	    new android.support.v7.app.AlertDialog.Builder(Gallery131345.this)
	            .setMessage(message)
	            .setPositiveButton(android.R.string.ok, okListener)
	            .setNegativeButton(android.R.string.cancel, okListener)
	            .create()
	            .show();
	}
	
	/**
	 * Wraps the send intent in a chooser titled with share_using. Returns null when sharing is off
	 * or the position has no photo.
	 */
	public Intent createShareIntent(int position)
	{	
		Intent	intent = null;
		
		if (bShareEnabled)
		{
			intent = createShareIntentForProvider(position);
			if (intent != null)
			{
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return intent;
	}
 
	
	/**
	 * Builds an ACTION_SEND intent typed image/jpeg whose EXTRA_STREAM is ASSET_URI_BASE plus the
	 * asset path. For example, an entry "a.jpg" gives the base, then the gallery folder prefix,
	 * then "a.jpg". Returns null when there is no photo.
	 */
	public Intent createShareIntentForProvider(int position)
	{	
		Intent	intent = null;
		
		if (bShareEnabled)
		{
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			
			String strShareFile = getFullSizePhoto(position);
			
			if (strShareFile != "")
			{	
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(ASSET_URI_BASE + strShareFile));
			}
			else
			{
				intent = null;
			}
		}
		
		return intent;
	}

	@Override
	protected	String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery131345_activity_title);
	}	

	@Override
	protected	String getActivityTypeForAnalytics()
	{
		return "Photo";
	}	

	/**
	 * Replaces each of the two unpinned detail styles with its pinned counterpart; any other style
	 * id is returned unchanged.
	 */
	@Override
	protected	int getDetailOverridesResId()
	{
		int	nResId = super.getDetailOverridesResId();
		
		if (nResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			nResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (nResId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			nResId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return nResId;
	}	
	
	/**
	 * Builds the asset-relative path from the fixed gallery folder prefix plus the array entry. An
	 * out-of-range position or an empty entry gives "", which every caller here treats as "no
	 * photo".
	 */
	protected	String getFullSizePhoto(int position)
	{		
		String strPhotoName = "";
		
		Resources r = getResources();
		String[] strPhotoFiles = r.getStringArray(R.array.Gallery131345_photo_files);
		
		if ((position >= 0) && (position < strPhotoFiles.length))
		{
			if (!"".equals(strPhotoFiles[position]))
			{
				strPhotoName = "Gallery131345/gallery_749428_703063_131345/" + strPhotoFiles[position];
			}
		}		

		return strPhotoName;
	}

	@Override
	protected	boolean getHandleCustomWindowColor()
	{
		return(false);
	}
	
	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI; for example, id 42 gives EXTERNAL_CONTENT_URI/42. If no row matches
	 * and the file exists, a row holding only that path is inserted and its URI returned. If the
	 * file does not exist, the result is null.
	 */
	protected Uri getImageContentUri(Context context, File imageFile) {
		  String filePath = imageFile.getAbsolutePath();
		  Cursor cursor = context.getContentResolver().query(
		    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		    new String[] { MediaStore.Images.Media._ID },
		    MediaStore.Images.Media.DATA + "=? ",
		    new String[] { filePath }, null);

		  // The cursor is closed in both branches before the method returns.
		  if (cursor != null && cursor.moveToFirst()) {
		    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		    cursor.close();
		    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		    return Uri.withAppendedPath(baseUri, "" + id);
		  } else {
		    if (cursor != null) cursor.close();
		    if (imageFile.exists()) {
		      ContentValues values = new ContentValues();
		      values.put(MediaStore.Images.Media.DATA, filePath);
		      return context.getContentResolver().insert(
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    } else {
		      return null;
		    }
		  }
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		Resources r = getResources();
		// The parent-class list comes from the shared activity_000_classes array resource.
		String[] strArray = r.getStringArray(	R.array.activity_000_classes);
		
		return strArray;
	}
	
	/**
	 * Returns the app's sub-album inside the public Pictures directory, creating missing parent
	 * folders first. Before FROYO the same layout is built by hand from the external storage root.
	 * The path is returned whether or not mkdirs succeeds.
	 */
	public String getSubAlbumDir()
	{
		File album = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{	 	
			album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Gazi Mustafa kemal");
		}
		else
		{
			album = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Gazi Mustafa kemal");
		}
		
		if (!album.exists())
		{
			album.mkdirs();
		}

		return album.getAbsolutePath();
	}
	
	public String getUniqueDestPath(String strSavePath, String strFileName, String strFileExt)
	{
		int dupeCount = 0;
		String strSaveName = strFileName + strFileExt;	

		File f = new File(strSavePath, strSaveName);
		while(f.exists())
		{
			dupeCount++;
			strSaveName = strFileName + dupeCount + strFileExt;	

			f = new File(strSavePath, strSaveName);					// Verify we create a unique file name, even if that requires
		}															// appending a number to the name.
		
		return("file://" + strSavePath + File.separator + strSaveName);
	}

	//
	// Purpose:
	//		Determines if this activity is tracked within analytics as a detail activity or not.
	//
	// Outputs:
	//		True if this activity is to be treated as a detail activity, false if it is not.
	//
	
	@Override
	protected	boolean	isDetailActivity()
	{
		return(true);
	}
	
				
	@Override
	protected	boolean isParentReachable()
	{
		// The reachability decision is delegated to the shared static checker, keyed with
		// "material".
		return(mParentCheck.isParentReachable(this, "material"));
	}
		
	@Override
	protected	boolean isToolbarEnabled()
	{
		return(true);
	}
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches on group id, matching the groups added in onCreateContextMenu: 1 means set as
	 * wallpaper and 3 means share. Group 2 is consumed with no action, and any other group goes to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = mPager.getCurrentItem();

		if (position != -1)
		{
			switch(item.getGroupId())
			{
			case 1: // Set as
				if (bWallpaperEnabled)
				{
					requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER);
				}
				break;
			case 2:
				break;
			case 3: // Share picture
				if (bShareEnabled)
				{
					Intent intent = createShareIntent(position);
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery131345_activity_title);					// Set default toolbar heading to locale specific activity title.

		// Restoring the caption state before the adapter exists means getItem passes the right
		// flag to the first fragments it builds.
		if (savedInstanceState != null) {
			// A saved bundle without the key yields true, unlike a fresh start, which takes
			// bCaptionEnabled.
			mCaptionVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
		} else {
			mCaptionVisible = bCaptionEnabled;
		}

		// Create an in memory asset image loader.
		mImageLoader = AssetThreadLoader.getInMemoryInstance(this);
		
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered once per activity instance and unregistered in onDestroy.
		registerReceiver(mWallpaperReceiver, filter);

		// Build the adapter
		mAdapter = new MyAdapter(getSupportFragmentManager());

		mPager = findViewById(R.id.pager);
		// Pages are separated by 16 dips, converted for this screen's density.
		mPager.setPageMargin(convertDipToPixels(this, 16));
		mPager.setAdapter(mAdapter);
		// The activity itself receives page callbacks so captions stay in step with the shared
		// state.
		mPager.setOnPageChangeListener(this);

	    if (bIndexIncluded)
	    {
			Bundle extras = getIntent().getExtras();
			int activityIndex = -1;
			
			if (extras != null)
			{
				// An absent extra or bundle leaves -1, which keeps the pager on its first page.
				activityIndex = extras.getInt("index_position", -1);
			}
			
			if (activityIndex != -1)									// Display the dynamically passed index or the default starting image.
			{
				mPager.setCurrentItem(activityIndex, false);
			}
	    }

		AdHelper.SlideDirection slideDirection = AdHelper.SlideDirection.UP;
		
		// The banner goes into contentAdLayout and slides in upward.
		AdManager.insertBannerAd(this, findViewById(R.id.contentAdLayout), slideDirection);
	}

	/**
	 * Group ids 1 and 3 are the ones onContextItemSelected dispatches on; each entry is added only
	 * when its feature flag is on.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (bWallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (bShareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		// Items for disabled features are removed from the inflated menu.
		if (menu != null)
		{
			if (!bCaptionEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			
			if (!bWallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (bShareEnabled)
		{
			// The share item is added in code with the R.id.share id that onOptionsItemSelected
			// matches, and it is shown as a toolbar action with an icon.
			MenuItem mi = menu.add(	0,										// No group
									R.id.share,							// ID for this item
									0,										// Ordering of item on menu
									R.string.options_menu_share);			// Title for menu item

			if (mi != null)
			{
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			
			if (mi != null)
			{
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				mi.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mWallpaperReceiver);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bMenuConsumed = true;
		
		// Handle item selection
		switch (item.getItemId()) 
		{
		// createShareIntent returns null when sharing is off or the page has no photo.
		case R.id.share:
			startActivity(createShareIntent(mPager.getCurrentItem()));
			break;
		case R.id.set_as_wallpaper:
			requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER);
			break;
		case R.id.captions:
			// Flips the shared caption state. The current page fades, and the other live pages
			// switch without animation.
			mCaptionVisible = !mCaptionVisible;
			int selected = mPager.getCurrentItem();
			setFragmentCaptionVisible(selected, mCaptionVisible, true);

			// Only pages whose fragments are still weakly referenced are updated; pages built
			// later pick up mCaptionVisible in getItem.
			for (int i=0; i < mAdapter.getCount(); i++)
			{
				PhotoViewerFragment frag = (PhotoViewerFragment) mAdapter.getActiveFragment(i);
				if (i != selected)
				{
					if (frag != null)
					{
						frag.displayCaption(mCaptionVisible, false);
					}
				}
			}
			
			break;
		default:
			bMenuConsumed = super.onOptionsItemSelected(item);
			break;
		}
		
		return(bMenuConsumed);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int prevIndex, float positionOffset, int positionOffsetPixels)
	{
		// During a swipe, the page at prevIndex and the one after it are both on screen, so both
		// get the current caption state; setFragmentCaptionVisible drops the second call past the
		// last page.
		setFragmentCaptionVisible(prevIndex, mCaptionVisible, false);
		setFragmentCaptionVisible(prevIndex+1, mCaptionVisible, false);
	}

	@Override
	public void onPageSelected(int index) {
		mPager.resetCurrentView();
		// The newly selected page is brought to the shared caption state without animation.
		setFragmentCaptionVisible(index, mCaptionVisible, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(	int requestCode,
											String[] permissions,
											int[] grantResults) {
		
		// Only the wallpaper code is handled here. A grant resumes on the current page, while a
		// denial or an empty result array (a cancelled request) does nothing.
		switch (requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsWallpaper(mPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Re-reads the caption state, with the same default of true as onCreate when the key is
		// absent.
		if (savedInstanceState != null) {
			mCaptionVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The flag is added after the superclass has written its state, into the same bundle.
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			savedInstanceState.putBoolean(CAPTION_STATE, mCaptionVisible);			
		}
	}
	
    @Override
    protected void onStart() {
    	super.onStart();

 	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

	/**
	 * Copies the asset into the public album, resolves or registers its MediaStore URI, and offers
	 * an ACTION_ATTACH_DATA chooser with read and write grants. If no activity can take the
	 * intent, NookUtils.isSomeKindOfNook decides between NookUtils.setWallpaper and streaming the
	 * asset straight to WallpaperManager. Nothing is launched when no MediaStore URI is found.
	 */
	protected void photoSetAs(int position)
	{	
        if (bWallpaperEnabled)
        {        
        	String	strSelectedPhoto = getFullSizePhoto(position);
        	
        	if (strSelectedPhoto != "")
        	{
        	
				Uri uri = saveImageToGallery(position, true);
				Uri imageUri = getImageContentUri(this, new File(uri.getPath()));
				if (imageUri != null) {
					
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(imageUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					intent = Intent.createChooser(	intent,
													getString(R.string.set_as_chooser_title));
					
					// NEW_TASK is added to the chooser intent itself, after wrapping.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// The analytics events are recorded before the launch, so they are logged even
					// when the catch branch runs instead.
					AndromoFirebaseAnalytics.recordEvent("photo_event", "activity_name", getActivityTitleForAnalytics(), "set_picture_as", strSelectedPhoto);
					AnalyticsUtils.trackUserEvent("Photo", "Set picture as", strSelectedPhoto, null);
					AnalyticsUtils.trackAndromoEvent("Photo", "Set picture as", null, null);
	
					try
					{
						startActivity(intent);
					}
					catch(ActivityNotFoundException e)
					{
						// No chooser target available; Nook devices get their own handling.
						if (NookUtils.isSomeKindOfNook())
						{
							NookUtils.setWallpaper(this);
						}
						else							// Fall back to setting the wallpaper directly.
						{
							try
			    			{
	        					if (strSelectedPhoto != "")
	        					{
	        						try
	        						{
		        						// Set before the write so the resulting
		        						// ACTION_WALLPAPER_CHANGED broadcast shows the success
		        						// toast.
		        						m_bListenToWallpaper = true;
										InputStream ims = getResources().getAssets().open(strSelectedPhoto);
										try {
											WallpaperManager.getInstance(this).setStream(ims);
										} finally {
											ims.close();
										}
										
										AndromoFirebaseAnalytics.recordEvent("photo_event", "activity_name", getActivityTitleForAnalytics(), "set_as_wallpaper", strSelectedPhoto);
										AnalyticsUtils.trackUserEvent("Photo", "Set as wallpaper", strSelectedPhoto, null);
										AnalyticsUtils.trackAndromoEvent("Photo", "Set as wallpaper", null, null);
	        						}
	        						catch (IOException ioe) 
	        						{
	        							m_bListenToWallpaper = false;
	        						    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        						}
	        					}
								
							}
							catch(NullPointerException npe)
			    			{
			    				// nothing to do
			    			}
						}
				    }
				}
			}
        }
	}
	
	/**
	 * Copies the page's asset into the album under a unique name and asks the media scanner to
	 * index it, returning the file URI that was chosen. For wallpaper, the name becomes
	 * DEFAULT_FILENAME with the asset's extension; for example, an asset ending in "sunset.png"
	 * saves as wallpaper.png, or wallpaper1.png if that already exists.
	 */
	protected Uri saveImageToGallery(int position, boolean bForWallpaper)
	{
		Uri uriSavePath = null;
		
		String	strFilePath = getFullSizePhoto(position);

		if (strFilePath != "")
		{			
			Uri uri = Uri.parse(strFilePath);
			if (uri != null) {
				
				String strSaveName = uri.getLastPathSegment();
				// The extension starts at the last dot, so "sunset.png" gives ".png".
				String	strSaveExt = strSaveName.substring(strSaveName.lastIndexOf("."));
				
				// If we are saving for wallpaper then let's try and create a nice friendly filename
				if (bForWallpaper)
				{
					if ((strSaveName == null) || ("".equals(strSaveName)))
					{
						strSaveName = DEFAULT_FILENAME;														// Worst case wallpaper
						strSaveExt = ".jpg";
					}
					else
					{
						strSaveExt = strSaveName.substring(strSaveName.lastIndexOf("."));					// If we have a valid filename let's use that as our target
						strSaveName = DEFAULT_FILENAME;
					}
				}
				else
				{
					if ((strSaveName == null) || ("".equals(strSaveName)))
					{
						strSaveName = "image";																// Worst case image
						strSaveExt = ".jpg";
					}
				}
				
				String strSaveForeignUri = getSubAlbumDir();
		        
				if (strSaveForeignUri != null)
				{
					strSaveForeignUri = getUniqueDestPath(strSaveForeignUri, strSaveName, strSaveExt);
				}

				if (strSaveForeignUri != null)
				{
					uriSavePath = Uri.parse(strSaveForeignUri);
				}
		        
				File f = null;

				if (uriSavePath != null)
				{
					f = new File(uriSavePath.getPath());
				}
				
				if (f != null)
				{
					try
					{
						// Retrieve the asset file descriptor and copy the asset data from it.
						AssetFileDescriptor afd = getResources().getAssets().openFd(strFilePath);	// Retrieve file descriptor for asset.
						copyAssetFile(afd, f);

						// The scan broadcast makes the copied file visible to gallery apps.
						Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriSavePath);	// Issue broadcast message required to ensure that this asset will show up in the media scanner.
						sendBroadcast(i);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return uriSavePath;
	}

	/**
	 * Below GINGERBREAD, unless NookUtils.isOldNook is true, the asset is streamed straight to
	 * WallpaperManager; on every other setup, the work goes to photoSetAs. Failures clear the
	 * listen flag and show a toast.
	 */
	protected void setAsWallpaper(int position)
	{
        if (bWallpaperEnabled)
        {
			int vApi = Build.VERSION.SDK_INT;
			if ((vApi < Build.VERSION_CODES.GINGERBREAD) && !NookUtils.isOldNook())
			{
				String	strSelectedPhoto = getFullSizePhoto(position);

				if (strSelectedPhoto != "")
				{
					try
					{
						m_bListenToWallpaper = true;
						// The stream is closed in the finally block whether or not setStream
						// throws.
						InputStream ims = getResources().getAssets().open(strSelectedPhoto);
						try {
							WallpaperManager.getInstance(this).setStream(ims);
						} finally {
							ims.close();
						}
						
						AndromoFirebaseAnalytics.recordEvent("photo_event", "activity_name", getActivityTitleForAnalytics(), "set_as_wallpaper", strSelectedPhoto);
						AnalyticsUtils.trackUserEvent("Photo", "Set as wallpaper", strSelectedPhoto, null);
						AnalyticsUtils.trackAndromoEvent("Photo", "Set as wallpaper", null, null);

					}
					catch (IOException e) 
					{
						m_bListenToWallpaper = false;
					    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			}
			else
			{
				photoSetAs(position);
			}
        }
	}

	@Override
	protected void setContentView() 
	{
		setContentView(R.layout.photo_main);
	}

	/**
	 * Reacts to ACTION_WALLPAPER_CHANGED. Clearing the flag after the toast limits it to one toast
	 * per attempt.
	 */
	private class WallpaperIntentReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (m_bListenToWallpaper)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				m_bListenToWallpaper = false;
			}
		}

	}
			
	public void updateInterface()
	{
	}
	
	/**
	 * FragmentStatePagerAdapter destroys off-screen fragments and saves their state. The weak map
	 * lets the activity look up the fragment currently live at a position without keeping it in
	 * memory.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter
	{		
		// Keep a map of weak references to the fragments we've created as we go.
		private Map<Integer, WeakReference<Fragment>> mWeakFragmentMap = new HashMap<Integer, WeakReference<Fragment>>();

	    public MyAdapter(FragmentManager fm) {
			super(fm);
	    }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The reference is cleared but its key stays, so getActiveFragment returns null for
			// this position until the page is instantiated again.
			super.destroyItem(container, position, object);

			WeakReference<Fragment> ref = mWeakFragmentMap.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		public Fragment getActiveFragment(int position) {
			Fragment frag = null;
			WeakReference<Fragment> ref = mWeakFragmentMap.get(position);
			if (ref != null) {
				frag = ref.get();
			}
			return frag;
		}

	    @Override
	    public int getCount() {
	    	Resources r = getResources();
	    	String[] strFileList = r.getStringArray(R.array.Gallery131345_photo_files);
	    	return	strFileList.length;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	PhotoViewerFragment frag = null;
	    	Resources r = getResources();
	    	if (r != null)
	    	{
	    		String[] strFileList = r.getStringArray(R.array.Gallery131345_photo_files);
	    		String[] strTitleList = r.getStringArray(R.array.Gallery131345_photo_titles);
	    		String[] strCaptionList = r.getStringArray(R.array.Gallery131345_photo_captions);
	    		if ((strFileList != null) && (strTitleList != null) && (strCaptionList != null))
	    		{
	    			
	    			frag = PhotoViewerFragment.newInstance("Gallery131345/gallery_749428_703063_131345/" + strFileList[position], 
	    											strTitleList[position], strCaptionList[position], mCaptionVisible, mImageLoader);
	    		}
	    	}
	        return frag;
	    }
	    
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) obj;
				// Store a weak reference to this fragment so we can
				// figure out current active fragment in pager.
				WeakReference<Fragment> ref = mWeakFragmentMap.get(position);
				if (ref != null) {
					ref.clear();
				}
				mWeakFragmentMap.put(position, new WeakReference<Fragment>(frag));
			}

			return obj;
		}

	}
}
