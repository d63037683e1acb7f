/*
 * Shows a swipeable gallery of photos bundled as app assets, one page per entry in the photo file
 * string array, and lets the user share the current photo or set it as wallpaper. MyAdapter builds
 * a PhotoViewerFragment for each page from parallel file, title and caption arrays, and keeps weak
 * references to live fragments so the activity can switch captions on every page that is still
 * alive. Setting a wallpaper always starts with the write-storage permission check. Below
 * Gingerbread, except on devices the old-device helper reports, the asset is streamed straight
 * into WallpaperManager; otherwise it is copied to a public Pictures subfolder, registered with
 * the media store and passed to a "set as" chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only after this activity's own wallpaper
 * attempt, and caption visibility survives recreation through the saved instance state.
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
import android.content.res.AssetManager;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

/**
 * This class demonstrates how to do paging with {@link ViewPager}, using
 * {@link FragmentStatePagerAdapter}.
 */
public class Gallery129587 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int mActivityIndex = -1;

    private static final String TAG = "PhotoActivity";

    /**
     * Prefix for share URIs. createShareIntentForProvider appends the asset-relative path from
     * getFullSizePhoto, so the receiving app reads the photo through this content provider
     * authority rather than through a file path.
     */
    private static final String ASSET_URI_BASE = "content://org.syroren.Gazimustafakemal.provider.FileAssetProvider/";
    /**
     * Base name for copies saved for wallpaper use; getUniqueDestPath turns it into wallpaper.jpg,
     * then wallpaper1.jpg, wallpaper2.jpg and so on as names are taken.
     */
    private static final String DEFAULT_FILENAME  = "wallpaper";

    /**
     * Bundle key for caption visibility. onSaveInstanceState writes it, and both onCreate and
     * onRestoreInstanceState read it back, defaulting to true when it is absent.
     */
    private static final String CAPTION_STATE = "CaptionState";

    /**
     * Used both as the type switched on in requestWriteExternalStoragePermission and as the
     * request code matched in onRequestPermissionsResult, so the two must stay equal.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER = 2;

    /**
     * Keeps the pending request type, because the rationale dialog's OK listener runs after
     * requestWriteExternalStoragePermission has returned and still needs it.
     */
    private int mRequestType;

    /**
     * Folder name used only on the pre-Froyo path of getSubAlbumDir, where the public Pictures
     * directory has to be built by hand.
     */
    private static final String PICTURES_DIR = "Pictures";

    // When requested, this adapter returns a PhotoViewerFragment,
    // representing an object in the collection.
    MyAdapter mAdapter;
    /**
     * The pager whose current item decides which photo is shared or set as wallpaper;
     * onPageSelected calls its resetCurrentView on every selection.
     */
    PhotoViewPager mPager;

    /**
     * Static, so one parent check is shared by all instances of this activity; isParentReachable
     * delegates to it.
     */
    private static AndromoActivity.ParentCheck mParentCheck = new AndromoActivity.ParentCheck();

    private MenuItem mShareAction;

    private boolean bIndexIncluded = false;
    /**
     * False when IntentUtils reports the device family it checks for. This single flag hides the
     * wallpaper context item and options item and makes setAsWallpaper and photoSetAs do nothing.
     */
    private boolean bWallpaperEnabled = !IntentUtils.isDeviceAKindleFire();
    private boolean bShareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the captions item and a fresh launch starts with
     * captions hidden.
     */
    private boolean bCaptionEnabled = false;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED from the moment onCreate registers it until onDestroy
     * unregisters it.
     */
    private final BroadcastReceiver mWallpaperReceiver = new WallpaperIntentReceiver();
    /**
     * Set to true just before this activity writes a wallpaper, and cleared on failure or once the
     * receiver has shown its toast. Wallpaper changes made by other apps therefore produce no
     * toast.
     */
    private boolean m_bListenToWallpaper = false;
    private MenuItem mToggleAction;
    /**
     * Field initializers run in declaration order, so this copies bCaptionEnabled after that field
     * has been set to false.
     */
    private boolean mCaptionVisible = bCaptionEnabled;
    /**
     * One in-memory loader, obtained in onCreate and handed to every fragment that getItem
     * creates.
     */
    private AssetThreadLoader mImageLoader = null;

    static final int NUM_ITEMS = 10;

    /**
     * Streams every byte of the asset into dst, creating or overwriting that file. Any IOException
     * is printed and rethrown, so saveImageToGallery sees the failure; the streams are closed in
     * the finally block.
     */
    private void copyAssetFile(AssetFileDescriptor source, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte [] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from in to out
            int len;
            // read returns -1 at end of stream, and only len bytes are written because the last
            // chunk is usually partial. For example, a 20000-byte asset is copied as 8192, 8192
            // and then 3616 bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException  e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }catch (IOException  e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Performs the requested operation right away if the permission is already granted;
    // otherwise asks for the permission first.
    private void requestWriteExternalStoragePermission(int type) {
        // Stored before any branch because the dialog path needs it later, after this call has
        // returned.
        mRequestType = type;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // True when the user has denied the permission before without choosing not to be asked
            // again, so an explanation is shown before the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageOKCancel(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same listener serves both dialog buttons; only
                                // BUTTON_POSITIVE leads to a request, so Cancel simply dismisses
                                // and nothing happens.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery129587.this,
                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                mRequestType);
                                        break;
                                }
                            }
                        }
                );
            } else {
                // The outcome arrives later in onRequestPermissionsResult, with this type as the
                // request code.
                ActivityCompat.requestPermissions(Gallery129587.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission is already held, so the action runs at once on whichever page is current.
            switch (type) {
                case REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER:
                    setAsWallpaper(mPager.getCurrentItem());
                    break;
            }

        }
    }

    private void setFragmentCaptionVisible(int position, boolean visible, boolean immediate) {
        // Rejects positions such as -1 or getCount(). onPageScrolled passes position + 1, which is
        // out of range while the last page is showing.
        if (position >= 0 && position < mAdapter.getCount()) {
            // Goes through the adapter's instantiateItem, which returns the page's fragment and
            // also refreshes MyAdapter's weak reference for that position.
            PhotoViewerFragment fragment = (PhotoViewerFragment)mAdapter.instantiateItem(mPager, position);
            if (fragment != null) {
                fragment.displayCaption(visible, immediate);
            }
        }
    }

    /**
     * Both buttons share one listener, so the listener tells them apart by its which argument.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }

    /**
     * Scales a dp value by the display density and truncates it to an int. For example, 16 dp at
     * density 2.0 gives 32 px, and at density 1.5 gives 24 px.
     */
    public static int convertDipToPixels(Context context, int dipValue)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int realPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dipValue,
                        metrics);
        return realPx;
    }

    /**
     * Wraps the ACTION_SEND intent in a chooser titled with share_using. Returns null when sharing
     * is off or the position has no photo file.
     */
    public Intent createShareIntent(int position)
    {
        if (this.bShareEnabled) {
            Intent shareIntent = createShareIntentForProvider(position);

            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Builds a JPEG ACTION_SEND intent whose EXTRA_STREAM is ASSET_URI_BASE plus the asset path.
     * For an entry a.jpg the stream becomes that base followed by
     * Gallery129587/gallery_749428_703063_129587/a.jpg.
     */
    public Intent createShareIntentForProvider(int position)
    {
        if (this.bShareEnabled) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String shareUri = getFullSizePhoto(position);

            if (shareUri != "") {
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(ASSET_URI_BASE + shareUri));
                return shareIntent;
            }
        }

        return null;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129587_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Converts the base class's unpinned detail styles into their pinned versions; any other
        // style id is returned unchanged.
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;

        return resId;
    }

    /**
     * Maps a pager position to an asset path under the gallery folder. Returns an empty string for
     * a position outside the array or a blank entry, which callers test before acting.
     */
    protected String getFullSizePhoto(int position) {
        String photoPath = "";
        Resources res = getResources();
        String[] fileList = res.getStringArray(R.array.Gallery129587_photo_files);
        if (position >= 0 && position < fileList.length && !"".equals(fileList[position])) {
            photoPath = "Gallery129587/gallery_749428_703063_129587/" + fileList[position];
        }

        return photoPath;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Finds the media store row whose DATA column equals the file's absolute path and returns its
     * content URI. If there is no row but the file exists, it inserts one; otherwise it returns
     * null. The cursor is closed in every case.
     */
    protected Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        Uri outUri = null;

        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Appends the row id to the images base URI, so id 42 yields that base followed by
            // /42.
            outUri = Uri.withAppendedPath(baseUri, "" + imageId);
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            outUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        return outUri;
    }

    @Override
    public String [] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returns the absolute path of the app's album folder under the public Pictures directory,
     * creating the folder and any missing parents first.
     */
    public String getSubAlbumDir()
    {
        File destDir = null;

        // getExternalStoragePublicDirectory first appeared in Froyo, so older builds join the
        // external storage root, Pictures and the album name themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Gazi Mustafa kemal");
        } else {
            destDir = new File(Environment.getExternalStorageDirectory() + File.separator
                    + PICTURES_DIR + File.separator + "Gazi Mustafa kemal");
        }

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return destDir.getAbsolutePath();
    }

    public String getUniqueDestPath(String destDir, String baseFileName, String extension)
    {
        String destName = baseFileName + extension;
        int counter = 0;

        for (File destFile = new File(destDir, destName);
             destFile.exists();
             destFile = new File(destDir, destName))
        {
            counter++;
            destName = baseFileName + counter + extension;
        }

        return "file://" + destDir + File.separator + destName;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static check, passing the "material" key.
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
    public boolean onContextItemSelected(MenuItem item) {
        boolean bReturn = false;
        int position = mPager.getCurrentItem();
        if (position != -1) {
            // The group ids here match those added in onCreateContextMenu: 1 is wallpaper and 3 is
            // share. Group 2 is consumed without any action, and other groups go to the base
            // class.
            switch (item.getGroupId()) {
                case 1:
                    if (this.bWallpaperEnabled) {
                        // The permission result can arrive later, and the wallpaper is then set
                        // for whichever page is current at that moment.
                        requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER);
                    }

                    bReturn = true;
                    break;

                case 2:
                    bReturn = true;
                    break;

                case 3: /* share */
                    if (this.bShareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    bReturn = true;
                    break;

                default:
                    bReturn = super.onContextItemSelected(item);
                    break;
            }
        } else {
            bReturn = super.onContextItemSelected(item);
        }

        return bReturn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery129587_activity_title);

        if (savedInstanceState != null) {
            // Defaults to true if the bundle exists but lacks the key.
            mCaptionVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        } else {
            mCaptionVisible = bCaptionEnabled;
        }

        mImageLoader = AssetThreadLoader.getInMemoryInstance(this);

        // Registered here so that it pairs with the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(mWallpaperReceiver, filter);

        mAdapter = new MyAdapter(getSupportFragmentManager());

        mPager = findViewById(R.id.pager);
        // Leaves a 16 dp gap between neighbouring photos while swiping.
        mPager.setPageMargin(convertDipToPixels(this, 16));
        mPager.setAdapter(mAdapter);
        // The activity receives scroll and selection callbacks so that captions on incoming pages
        // follow mCaptionVisible.
        mPager.setOnPageChangeListener(this);

        // Only when bIndexIncluded is set does the index_position extra choose the first page,
        // jumping there without animation; a missing extra or a value of -1 leaves the pager on
        // page 0.
        if (bIndexIncluded) {
            Bundle bundle = this.getIntent().getExtras();
            int position = (bundle != null)?bundle.getInt("index_position", -1):-1;
            if (position != -1)
                mPager.setCurrentItem(position, false);
        }

        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        // Places a banner ad in contentAdLayout with an upward slide.
        AdManager.insertBannerAd(this, adLayout, AdHelper.SlideDirection.UP);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The first argument is the group id that onContextItemSelected switches on.
        if (this.bWallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper); // group, itemId, order, text
        if (this.bShareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share); // group, itemId, order, text
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The menu resource is inflated first, and items disabled by the feature flags are then
        // removed by id.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!bCaptionEnabled)
                menu.removeItem(R.id.captions);

            if (!this.bWallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (this.bShareEnabled) {
            // Share is added in code with R.id.share so onOptionsItemSelected can match it, and it
            // always shows as an action.
            MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(mWallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the global state, applies it at once to the current page, then applies it
                // without animation to every other fragment that is still alive. Pages whose
                // fragments are gone pick up mCaptionVisible when getItem recreates them.
                mCaptionVisible = !mCaptionVisible;

                int currentItem = mPager.getCurrentItem();

                setFragmentCaptionVisible(currentItem, mCaptionVisible, true);

                for (int i = 0; i < mAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment = (PhotoViewerFragment)mAdapter.getActiveFragment(i);
                    if (i != currentItem && fragment != null) {
                        fragment.displayCaption(mCaptionVisible, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER);
                break;

            case R.id.share:
                // Shares the photo on the page currently showing.
                startActivity(createShareIntent(mPager.getCurrentItem()));
                break;

            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }

        return bResult;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // While dragging, both the page on the left (position) and the one coming in (position +
        // 1) are given the current caption state so no caption pops in after settling.
        setFragmentCaptionVisible(position, mCaptionVisible, false);
        setFragmentCaptionVisible(position + 1, mCaptionVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
       mPager.resetCurrentView();
       setFragmentCaptionVisible(position, mCaptionVisible, false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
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
        if (savedInstanceState != null) {
            // Runs after onCreate, so this restored value is the one that stays.
            mCaptionVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Calls super first so the base class saves its own state before the caption flag is
        // added.
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.putBoolean(CAPTION_STATE, mCaptionVisible);
        }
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

    /**
     * Copies the photo into the gallery folder, resolves a media store content URI for the copy
     * and offers it through an ACTION_ATTACH_DATA chooser with read and write grants. If no
     * activity can handle the chooser, it falls back to the device helper or streams the asset
     * straight into WallpaperManager.
     */
    protected void photoSetAs(int position)
    {
        if (this.bWallpaperEnabled) {
            String photoFilePath = getFullSizePhoto(position);

            if (photoFilePath != "") {
                Uri outUri = saveImageToGallery(position, this.bWallpaperEnabled);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                File newFile = new File(outUri.getPath());

                // A media store content URI is used for the intent data because other apps receive
                // it along with the grant flags.
                Uri contentUri = getImageContentUri(this, newFile);

                if (contentUri != null) {
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // These analytics events record the asset path that was offered to the "set
                    // as" chooser.
                    AndromoFirebaseAnalytics.recordEvent("photo_event", "activity_name", getActivityTitleForAnalytics(), "set_picture_as", photoFilePath);
                    AnalyticsUtils.trackUserEvent("Photo", "Set picture as", photoFilePath, null);
                    AnalyticsUtils.trackAndromoEvent("Photo", "Set picture as", null, null);

                    try {
                        startActivity(chooser);
                    }
                    catch (android.content.ActivityNotFoundException ex)
                    {
                        // On devices the helper recognises, its own wallpaper routine replaces the
                        // direct stream write.
                        if (NookUtils.isSomeKindOfNook()) {
                            NookUtils.setWallpaper(this);
                        } else {
                            try {
                                if (photoFilePath != "") {
                                    try {
                                        // Set before setStream so the WALLPAPER_CHANGED broadcast
                                        // that follows shows the success toast; it is reset if the
                                        // write fails.
                                        m_bListenToWallpaper = true;
                                        AssetManager asset = getResources().getAssets();
                                        InputStream is = asset.open(photoFilePath);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try {
                                            wm.setStream(is);
                                        } finally {
                                            is.close();
                                        }

                                        AndromoFirebaseAnalytics.recordEvent("photo_event", "activity_name", getActivityTitleForAnalytics(), "set_as_wallpaper", photoFilePath);
                                        AnalyticsUtils.trackUserEvent("Photo", "Set as wallpaper", photoFilePath, null);
                                        AnalyticsUtils.trackAndromoEvent("Photo", "Set as wallpaper", null, null);
                                    } catch (IOException e) {
                                        m_bListenToWallpaper = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (NullPointerException npe) {
                                ;
                            }
                        }
                    }
                }
            }
        }
    }

    protected Uri saveImageToGallery(int position, boolean bWallpaper)
    {
        String photoFilePath = getFullSizePhoto(position);
        if (photoFilePath != "") {
            File outputFile = null;
            String filename = "image";
            String extension = ".jpg";

            Uri photoUri = Uri.parse(photoFilePath);

            if (photoUri != null) {
                // The last segment of the asset path, such as a.jpg; the extension is everything
                // from its last dot, here .jpg.
                String path = photoUri.getLastPathSegment();

                extension = path.substring(path.lastIndexOf("."));

                if (bWallpaper) {
                    if (path != null && !"".equals(path)) {
                        // For a wallpaper copy, a.jpg is saved as wallpaper.jpg, or as a numbered
                        // variant if that name is already taken.
                        filename = DEFAULT_FILENAME;
                        extension = path.substring(path.lastIndexOf("."));

                    } else {
                        filename = DEFAULT_FILENAME;
                        extension = ".jpg";
                    }
                } else {
                    if (path != null && !"".equals(path)) {
                        filename = path;
                        extension = path.substring(path.lastIndexOf("."));

                    } else {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                // Builds the destination by first creating the album folder, then choosing a file
                // name there that is not yet used.
                String uniqueUri = getSubAlbumDir();
                if (uniqueUri != null) {
                    uniqueUri = getUniqueDestPath(uniqueUri, filename, extension);
                }

                Uri outputUri = null;
                if (uniqueUri != null) {
                    outputUri = Uri.parse(uniqueUri);

                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        AssetManager asset = getResources().getAssets();

                        AssetFileDescriptor fd = asset.openFd(photoFilePath);
                        copyAssetFile(fd, outputFile);
                        // Asks the media scanner to index the new file so it appears in the
                        // gallery and getImageContentUri can find its row.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(intent);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return outputUri;
            }
        }

        return null;
    }

    protected void setAsWallpaper(int position) {
        // Below Gingerbread, and not on a device the old-device helper reports, the asset stream
        // is written straight into WallpaperManager. Everywhere else the work goes through
        // photoSetAs.
        if (this.bWallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !NookUtils.isOldNook()) {
                String photoFilePath = getFullSizePhoto(position);
                if (photoFilePath != "") {
                    try {
                        // Set before the write so the resulting wallpaper broadcast produces the
                        // success toast; it is cleared again if the write throws.
                        m_bListenToWallpaper = true;
                        AssetManager asset = getResources().getAssets();
                        InputStream is = asset.open(photoFilePath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(is);
                        } finally {
                            is.close();
                        }

                        AndromoFirebaseAnalytics.recordEvent("photo_event", "activity_name", getActivityTitleForAnalytics(), "set_as_wallpaper", photoFilePath);
                        AnalyticsUtils.trackUserEvent("Photo", "Set as wallpaper", photoFilePath, null);
                        AnalyticsUtils.trackAndromoEvent("Photo", "Set as wallpaper", null, null);
                    } catch (IOException e) {
                        m_bListenToWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                photoSetAs(position);
            }
        }
    }

    @Override
    protected void setContentView() {
                setContentView(R.layout.photo_main);
    }

    public void updateInterface() {}

    private class WallpaperIntentReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Shows the toast only for this activity's own attempt, then clears the flag so later
            // wallpaper changes stay silent.
            if (m_bListenToWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                m_bListenToWallpaper = false;
            }
        }
    }

    /**
     * This is a subclass of FragmentStatePagerAdapter. It uses a cache of weak references to the
     * fragments.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to the last fragment instantiated for it. The references are weak, so
         * the map never keeps a destroyed fragment alive.
         */
        private Map<Integer, WeakReference<Fragment>> mWeakFragmentMap = new HashMap<>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The file, title and caption arrays are read with the same index, so each must have
            // at least getCount() entries. The current mCaptionVisible is passed in so a newly
            // created page matches the toggle.
            PhotoViewerFragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] fileList = res.getStringArray(R.array.Gallery129587_photo_files);
                String[] titleList = res.getStringArray(R.array.Gallery129587_photo_titles);
                String[] captionList = res.getStringArray(R.array.Gallery129587_photo_captions);

                if (fileList != null && titleList != null && captionList != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery129587/gallery_749428_703063_129587/" + fileList[position],
                            titleList[position], captionList[position], mCaptionVisible,
                            mImageLoader);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the page's existing fragment or creates one through getItem. Any
            // earlier reference for that position is cleared and replaced.
            PhotoViewerFragment fragment = (PhotoViewerFragment)super.instantiateItem(container, position);

            if (fragment != null) {
                WeakReference<Fragment> activeFragment = mWeakFragmentMap.get(position);

                if (activeFragment != null) {
                    activeFragment.clear();
                }

                mWeakFragmentMap.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry stays but its reference is cleared, so getActiveFragment returns null
            // for a destroyed page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragment = mWeakFragmentMap.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the file array alone.
            return getResources().getStringArray(R.array.Gallery129587_photo_files).length;
        }

        public Fragment getActiveFragment(int position) {
            WeakReference<Fragment> weakRef = mWeakFragmentMap.get(position);
            // Null when the position was never instantiated, has been destroyed, or its fragment
            // has been garbage collected.
            return (weakRef != null) ? weakRef.get() : null;
        }
    }
}
