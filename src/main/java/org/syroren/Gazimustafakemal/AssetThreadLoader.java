package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Loads bitmaps from the app's assets on a background thread and caches them,
 * either in memory or on disk. The on-disk variant clears cached images older
 * than 1 week when it is created.
 */
public class AssetThreadLoader {
	private static final String LOG_TAG = AssetThreadLoader.class.getName();
	/**
	 * A no-argument Handler binds to the creating thread's Looper, so the loader must be built on
	 * the UI thread for listeners to run there.
	 */
	private final Handler handler = new Handler();

	private final QueueRunner runner = new QueueRunner();

	// processing queue
	private final ArrayList<QueueItem> queue;
	// any implementer of cache can be passed in
	private final Cache cache;
	/**
	 * Weakly held; once the context is collected, queued assets are dropped and their listeners
	 * are never called.
	 */
	private WeakReference<Context> mContextRef = null;

	/**
	 * Private constructor, called from either getInMemoryInstance or
	 * getOnDiskInstance
	 * 
	 * @param cache
	 */
	private AssetThreadLoader(Cache cache, Context context) {
		this.cache = cache;
		this.queue = new ArrayList<QueueItem>();
		mContextRef = new WeakReference<Context>(context);
	}

	/**
	 * Creates an instance backed by an in-memory cache
	 * 
	 * @param context
	 * @return
	 */
	public static AssetThreadLoader getInMemoryInstance(Context context) {
		AssetThreadLoader instance = new AssetThreadLoader(new MemoryCache(),
				context);

		return instance;
	}

	/**
	 * Creates an instance backed by an on-disk cache
	 * 
	 * @param context
	 * @return
	 */
	public static AssetThreadLoader getOnDiskInstance(Context context) {
		AssetThreadLoader instance = new AssetThreadLoader(new DiskCache(
				context), context);

		return instance;
	}

	/**
	 * Call this method from, for example, list adapter's get view. If the item
	 * is in cache, it will be returned immediately. If not, a new queue item is
	 * created and the listener will be called when the image has been loaded
	 * 
	 * @param url
	 *            asset path of the image to load
	 * @param listener
	 *            ImageLoadedListener (self)
	 * @return
	 */
	public BitmapDrawable loadImage(String url, ImageLoadedListener listener) {

		// is element in cache map?
		if (cache.containsKey(url)) {

			// element in cache. Get the bitmap
			final Bitmap bitmap = cache.get(url);

			// not null, return, bitmap drawable
			if (bitmap != null) {
				// A cache hit returns at once and the listener is not called.
				return new BitmapDrawable(bitmap);
			}
		}

		// queue not in the map, or bitmap null
		// create a queue item and add it to the processing queue
		final QueueItem item = new QueueItem(url, listener);
		// The same url may be queued more than once; later copies are usually served from the
		// cache. The queue and the thread are shared with the runner, under the queue's lock.
		synchronized (queue) {
			queue.add(item);

			// if runner thread not started yet (or already finished), start it
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
			} else if (thread.getState() == Thread.State.TERMINATED) {
				thread = new Thread(runner);
				thread.start();
			}
		}

		// Null means the result arrives later through the listener, if at all.
		return null;
	}

	/**
	 * Decodes the asset for the given item and caches it.
	 * <strong>This method runs on the queue thread</strong>. The listener is
	 * called from the handler post runnable, because views must be accessed
	 * from the UI thread.
	 * 
	 * @param item
	 *            item to load
	 */
	private void getAssetItem(final QueueItem item) {

		Context context = null;

		if (mContextRef != null) {

			context = mContextRef.get();

		}

		try {

			if (context != null) {

				InputStream is = context.getResources().getAssets()
						.open(item.getUrl());

				try {

					// Asks the decoder for a 1024x1024 target size.
					Bitmap bitmap = ImageUtils
							.decodeSampledBitmapFromInputStream(is, 1024, 1024);

					// A failed decode caches nothing and never calls the listener.
					if (bitmap != null) {
						// caching is handled by our cache implementations
						cache.put(item.getUrl(), bitmap);

						final BitmapDrawable bd = new BitmapDrawable(
								context.getResources(), bitmap);

						// deliver the result on the UI thread
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (item.getListener() != null) {
									item.getListener().imageLoaded(bd);
								}
							}
						});
					}

				} finally {

					// Closed in finally so a throwing decode does not leak the stream.
					is.close();

				}

			}

		} catch (IOException e) {

		}
	}

	private void getCachedItem(final QueueItem item) {
		// Post to the main handler:
		handler.post(new Runnable() {

			@Override
			public void run() {
				// this is the listener set when the QueueItem was created.
				if (item.getListener() != null) {

					// The cache is read again here on the UI thread; with the disk cache this
					// decodes a file on the UI thread, and a soft reference cleared since the
					// check yields no callback.
					final Bitmap bitmap = cache.get(item.getUrl());

					if (bitmap != null) {
						item.getListener().imageLoaded(
								new BitmapDrawable(bitmap));
					}
				}
			}
		});
	}

	// ////////////////// QueueRunner - implements runnable //////////////

	private class QueueRunner implements Runnable {
		/**
		 * processes the queue until it is empty
		 */
		@Override
		public void run() {
			// synchronize on this instance, so one drain runs at a time. Calls to get image come
			// from the UI thread, so the queue is only touched under its own lock.
			synchronized (this) {
				// Drains until empty, then leaves a fresh thread for loadImage to start.
				while (true) {
					// the next item in the queue
					final QueueItem item;
					synchronized (queue) {
						if (queue.size() == 0) {
							thread = new Thread(runner);
							break;
						}
						item = queue.remove(0);
					}

					// if we have a valid queue item here
					if (item != null) {
						// containsKey alone is not enough: a soft reference may be cleared or a
						// disk file may not decode.
						if (cache.containsKey(item.getUrl())
								&& cache.get(item.getUrl()) != null) {
							// already cached: post this to the UI thread
							getCachedItem(item);
						} else {
							getAssetItem(item);
						}
					} else {
						break;
					}
				}

			}
		}
	}

	// ////////////////Cache implementations /////////////////////////////
	/**
	 * MemCache gets put in place for high performance, and allows us to check
	 * for the existence of an item without going to disk
	 * 
	 * 
	 */
	protected static class MemoryCache implements Cache {

		private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

		public MemoryCache() {
		}

		@Override
		public synchronized boolean containsKey(String key) {
			return cache.containsKey(key);
		}

		@Override
		public synchronized Bitmap get(String key) {
			// Throws if the key is absent, so callers check containsKey first; returns null once
			// memory pressure clears the reference.
			return cache.get(key).get();
		}

		@Override
		public synchronized void put(String key, Bitmap bitmap) {
			cache.put(key, new SoftReference<Bitmap>(bitmap));
		}

	}

	protected static class DiskCache implements Cache {

		private final Context context;

		public DiskCache(Context context) {
			this.context = context;
			cleanCache();
		}

		private void cleanCache() {
			// delete only old files for this class
			// don't run on calling thread, as this is called in a constructor
			new Thread(new Runnable() {

				private void removeFiles(String folder, String regex,
						int daysBackToKeep) {

					// get a threshold date from which to delete
					long purgeTime = (new Date()).getTime()
							- (daysBackToKeep * DateUtils.DAY_IN_MILLIS);

					File dir = new File(folder);
					if (dir.exists()) {
						// matches() tests the whole name, so only 24-character names ending in
						// "==" are touched.
						for (String f : dir.list()) {
							// matches regex?
							if (f.matches(regex)) {
								File file = new File(folder, f);

								// If file is created before our threshold date
								if (file.lastModified() < purgeTime) {
									file.delete();
								}
							}
						}
					}
				}

				// this is the method kicked off in the thread
				@Override
				public void run() {

					// remove matching files in the files dir regardless of age
					removeFiles(context.getFilesDir().getAbsolutePath(),
							".{22}==$", 0);

					// remove cached files more than 7 days old
					removeFiles(getCachePath(context), ".{22}==$", 7);
				}

			}).start();
		}

		/**
		 * A subfolder named after this class, created on first use.
		 */
		public static String getCachePath(Context context) {
			// Find the dir to save cache
			File cacheDir_ = new File(context.getCacheDir(),
					AssetThreadLoader.class.getName());
			// Make cache dir if missing
			if (!cacheDir_.exists())
				cacheDir_.mkdirs();
			return cacheDir_.getAbsolutePath();
		}

		public static String makeCacheFileName(String url) {

			if (url != null) {
				try {
					MessageDigest digester = MessageDigest.getInstance("MD5");
					// ISO-8859-1 encodes one byte per char, so url.length() covers every byte;
					// characters outside it become '?'.
					digester.update(url.getBytes("iso-8859-1"), 0, url.length());
					// Base64 of the 16-byte digest: 22 characters followed by
					// "==", as matched by cleanCache
					return Base64.encodeToString(digester.digest(),
							Base64.URL_SAFE | Base64.NO_WRAP);
				} catch (NoSuchAlgorithmException e) {
					// fall through and return null
				} catch (UnsupportedEncodingException e) {
					// fall through and return null
				}
			}

			return null;
		}

		@Override
		public boolean containsKey(String key) {

			if (key == null) {
				return false;
			}

			File file = new File(getCachePath(context), makeCacheFileName(key));
			// Existence only; the file may still fail to decode in get.
			return file.exists();
		}

		@Override
		public Bitmap get(String key) {

			Bitmap bitmap = null;

			if (key != null) {
				try {

					File file = new File(getCachePath(context),
							makeCacheFileName(key));
					FileInputStream fis = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();

				} catch (FileNotFoundException e) {
					// not an exception. returns null later
				} catch (IOException e) {
				}
			}

			return bitmap;
		}

		@Override
		public void put(String key, Bitmap bitmap) {
			if (key != null) {
				try {

					// default in case of no match
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

					// Keys ending in "png", in any case, keep PNG and its alpha; all others become
					// JPEG.
					if (key.toLowerCase().endsWith("png")) {
						format = Bitmap.CompressFormat.PNG;
					}

					FileOutputStream fos = new FileOutputStream(new File(
							getCachePath(context), makeCacheFileName(key)));
					// Quality 50 affects JPEG only; PNG output is lossless and ignores it.
					bitmap.compress(format, 50, fos);
					fos.flush();
					fos.close();

				} catch (FileNotFoundException e) {
					// nothing is cached
				} catch (IOException e) {
				}
			}
		}

	}
	/**
	 * Listener to fire once image has loaded
	 */
	public interface ImageLoadedListener {
		void imageLoaded(BitmapDrawable imageBitmap);
	}

	protected interface Cache {
		public boolean containsKey(String key);

		public Bitmap get(String key);

		public void put(String key, Bitmap bitmap);
	}

	private final class QueueItem {
		private final String url;
		private final ImageLoadedListener listener;

		public QueueItem(String url, ImageLoadedListener listener) {
			this.url = url;
			this.listener = listener;
		}

		public final ImageLoadedListener getListener() {
			return listener;
		}

		public final String getUrl() {
			return url;
		}
	}

	/**
	 * Field initializers run in textual order, so runner is already set when this Thread is built.
	 */
	private Thread thread = new Thread(runner);

}
