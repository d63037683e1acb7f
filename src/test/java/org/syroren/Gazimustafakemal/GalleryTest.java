/*
 * Runs the two photo gallery screens with native graphics on a 720x1280-pixel screen, so photos
 * decode and draw real pixels. The screens are driven with synthetic touch events whose timestamps
 * advance through the shared mTime. Other tests cover sharing through FileAssetProvider, which
 * serves gallery assets under content URIs. A last test sets the wallpaper after the storage
 * permission is granted, with LegacyMediaStore registered under the media store authority to
 * accept the inserted picture.
 */
package org.syroren.Gazimustafakemal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The two photo galleries as Android starts them, and the asset provider that shares their photos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryTest {
	/**
	 * Must match the authority that share URIs are built with, since the shared URI is compared in
	 * full.
	 */
	private static final String AUTHORITY = "org.syroren.Gazimustafakemal.provider.FileAssetProvider";
	/**
	 * Asset path of the first photo of Gallery129587, used as the URI path under the authority.
	 */
	private static final String RED_CIRCLE = "Gallery129587/gallery_749428_703063_129587/red_circle.jpg";

	/**
	 * Event times start at the current uptime and rise by 10 ms per event, so gesture detectors
	 * see events in order and with realistic spacing.
	 */
	private long mTime = SystemClock.uptimeMillis();

	@Test
	public void galleryShowsFirstPhotoAndSwipesToSecond() throws Exception {
		Gallery129587 activity = start(Gallery129587.class);
		// mAdapter and mPager are read directly from the activity.
		PhotoViewerFragment first = (PhotoViewerFragment) activity.mAdapter.getActiveFragment(0);

		assertEquals("Red circle", ((TextView) first.getView().findViewById(R.id.title)).getText().toString());
		Bitmap photo = ((BitmapDrawable) first.getImageView().getDrawable()).getBitmap();
		// The bitmap keeps its 320-pixel width. The colour check at (160, 120) uses loose
		// thresholds so that JPEG compression noise still passes.
		assertEquals(320, photo.getWidth());
		int centre = photo.getPixel(160, 120);
		assertTrue(Color.red(centre) > 180 && Color.green(centre) < 70 && Color.blue(centre) < 70);
		// Writes a PNG of the screen under target/ for inspection; FileOutputStream fails if that
		// directory does not exist.
		save(activity, "target/gallery-screen.png");

		// A 500-pixel leftward drag turns to the second page.
		drag(activity.mPager, 600, 100);

		assertEquals(1, activity.mPager.getCurrentItem());
		PhotoViewerFragment second = (PhotoViewerFragment) activity.mAdapter.getActiveFragment(1);
		assertEquals("Green square", ((TextView) second.getView().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void zoomedPhotoKeepsTheDragFromThePager() throws Exception {
		Gallery131345 activity = start(Gallery131345.class);

		// a double tap zooms in, then a long drag pans the photo instead of turning the page
		touch(activity.mPager, MotionEvent.ACTION_DOWN, 360, 500);
		touch(activity.mPager, MotionEvent.ACTION_UP, 360, 500);
		// The extra 100 ms puts the second press 110 ms after the first release, inside the
		// double-tap window, so the two taps count as one double tap.
		mTime += 100;
		touch(activity.mPager, MotionEvent.ACTION_DOWN, 360, 500);
		touch(activity.mPager, MotionEvent.ACTION_UP, 360, 500);
		drag(activity.mPager, 600, 100);

		// The drag pans the zoomed photo, so the page stays at 0.
		assertEquals(0, activity.mPager.getCurrentItem());
	}

	@Test
	public void shareSendsTheProviderUriThatOpensTheAsset() throws Exception {
		Gallery129587 activity = start(Gallery129587.class);
		// Registers the provider under AUTHORITY so the resolver below reaches it.
		Robolectric.setupContentProvider(FileAssetProvider.class, AUTHORITY);

		shadowOf(activity).clickMenuItem(R.id.share);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://" + AUTHORITY + "/" + RED_CIRCLE, stream.toString());

		ContentResolver resolver = activity.getContentResolver();
		try (AssetFileDescriptor afd = resolver.openAssetFileDescriptor(stream, "r");
				InputStream in = afd.createInputStream()) {
			// The length is the asset's size in bytes; 0xFF 0xD8 are the two bytes a JPEG file
			// starts with.
			assertEquals(3639, afd.getLength());
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void providerDescribesAnAssetAndRefusesAMissingOne() throws Exception {
		Robolectric.setupContentProvider(FileAssetProvider.class, AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse("content://" + AUTHORITY + "/" + RED_CIRCLE);

		assertEquals("image/jpeg", resolver.getType(uri));
		// The query answers one row with the display name, the size in bytes and the MIME type.
		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			cursor.moveToFirst();
			assertEquals("red_circle.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
			assertEquals(3639, cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
			assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
		}

		Uri missing = Uri.parse("content://" + AUTHORITY + "/Gallery129587/none.jpg");
		// A path with no asset behind it must fail with FileNotFoundException, and the message
		// must name the requested URI.
		try {
			resolver.openAssetFileDescriptor(missing, "r");
			fail();
		} catch (FileNotFoundException e) {
			assertEquals("Unable to open file: " + missing, e.getMessage());
		}
	}

	@Test
	public void setAsWallpaperAfterThePermissionSetsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registered before the screen starts, so the picture insert lands in LegacyMediaStore.
		Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
		Gallery131345 activity = start(Gallery131345.class);
		// With the rationale flag set, the menu item shows an explanation dialog before it asks
		// for the permission.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		Dialog rationale = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request),
				((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) rationale).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the request posted by the positive button run, so the permission request is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// no app here takes the "set as" chooser, so the photo goes straight to the wallpaper
		shadowOf(app).checkActivities(true);
		// Grant result 0 is PERMISSION_GRANTED. It is delivered by hand because Robolectric does
		// not answer the request itself.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});

		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Gazi Mustafa kemal/wallpaper.jpg");
		// The saved copy sits in a subfolder of the public Pictures directory.
		assertEquals(3873, copy.length());
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(wallpaper);
		// The wallpaper is set from the photo and keeps its 320-pixel width.
		assertEquals(320, wallpaper.getWidth());

		// the system tells of the change
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// The screen shows its success toast when this broadcast arrives.
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	/** The device's media store as an app built for API 25 sees it: it files a picture by its path. */
	public static class LegacyMediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// No rows are stored, so query and getType have nothing to answer.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Hands back the collection URI with a row id of 1 appended, the shape of URI an
			// insert returns.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Starts the screen, lays it out on a 720x1280 screen and waits for the first photo. */
	private static <T extends Activity> T start(Class<T> screen) throws Exception {
		T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		View root = activity.getWindow().getDecorView();
		// Measured exactly at the screen size so the pager and its images get real dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		PhotoViewPager pager = activity.findViewById(R.id.pager);
		// Each round sleeps, then idles the main looper so posted work can set the photo. 250
		// rounds of 20 ms wait up to about five seconds before the assertion below fails.
		for (int i = 0; i < 250 && pager.getCurrentImageView().getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(pager.getCurrentImageView().getDrawable());
		return activity;
	}

	private void drag(View view, int fromX, int toX) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, 500);
		// Moves in 50-pixel steps toward toX, so the distance must be a multiple of 50 or x never
		// equals toX and the loop never ends. From 600 to 100 it moves at 600, 550, down to 150.
		for (int x = fromX; x != toX; x += Integer.signum(toX - fromX) * 50) {
			touch(view, MotionEvent.ACTION_MOVE, x, 500);
		}
		// The last move lands exactly on toX before the finger lifts.
		touch(view, MotionEvent.ACTION_MOVE, toX, 500);
		touch(view, MotionEvent.ACTION_UP, toX, 500);
		// Idles so the pager's settling and page change run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(View view, int action, int x, int y) {
		mTime += 10;
		// Down time and event time are both mTime, and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(mTime, mTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch because obtain takes the event from a shared pool.
		event.recycle();
	}

	private static void save(Activity activity, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		// Draws the whole window into an off-screen bitmap of the laid-out size.
		activity.getWindow().getDecorView().draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
