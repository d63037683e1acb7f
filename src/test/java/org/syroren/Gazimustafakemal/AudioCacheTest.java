/*
 * Drives AudioCacheService through its intents in Robolectric, against a local HTTP server on a
 * free port that serves one audio body and one HTML page. Robolectric only records the helper
 * services the cache service starts, so runStartedHelpers builds and runs each one. Idling the
 * main looper then delivers their results. Every broadcast is recorded, so each step can check the
 * last action.
 */
package org.syroren.Gazimustafakemal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * AudioCacheService with its helper services (FileDownloader, DeleteFileTask, AudioCacheSaver,
 * AudioCacheLoader), each started with the intent the cache service sent; downloads come from
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	private Application app;
	private HttpServer server;
	private String base;
	private List<Intent> broadcasts;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// External storage reads as mounted, so code that checks the storage state sees it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port, which base reads back below; a backlog of 0
		// uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		AudioPlayerTest.serve(server, "/episode.mp3", "audio/mpeg", "ID3 episode bytes");
		// Served as text/html with a charset, to check that a download of that type is refused.
		AudioPlayerTest.serve(server, "/login.mp3", "text/html; charset=utf-8", "<html>Please log in</html>");
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Registered anew in each test. The list grows in arrival order across all seven actions.
		broadcasts = AudioPlayerTest.recordBroadcasts(AudioCacheService.BROADCAST_DOWNLOADED,
				AudioCacheService.BROADCAST_ALREADY_IN_CACHE,
				AudioCacheService.BROADCAST_DELETED,
				AudioCacheService.BROADCAST_ERROR,
				AudioCacheService.BROADCAST_SAVED,
				AudioCacheService.BROADCAST_LOADED,
				AudioCacheService.BROADCAST_STATUS_CHANGE);
	}

	@After
	public void tearDown() {
		// Delay 0 closes the server at once, freeing its port.
		server.stop(0);
	}


	private Intent cacheIntent(String action, String extra, String value) {
		// An explicit intent to AudioCacheService carrying one string extra, the form its
		// onStartCommand is given throughout these tests.
		Intent intent = new Intent(action, null, app, AudioCacheService.class);
		intent.putExtra(extra, value);
		return intent;
	}

	/**
	 * Runs the helper services that the cache service started, as Android would.
	 */
	private void runStartedHelpers() {
		Intent intent;
		// Loops until no started service is left, so services started while a helper runs are run
		// as well.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// Each match builds a fresh IntentService with that intent and runs handleIntent
			// synchronously. Started services of other classes are taken off the queue without
			// being run.
			if (name.equals(FileDownloader.class.getName())) {
				Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();
			} else if (name.equals(AudioCacheSaver.class.getName())) {
				Robolectric.buildIntentService(AudioCacheSaver.class, intent).create().handleIntent();
			} else if (name.equals(AudioCacheLoader.class.getName())) {
				Robolectric.buildIntentService(AudioCacheLoader.class, intent).create().handleIntent();
			}
			// Idling after each helper delivers what it posted to the main looper before the next
			// helper starts.
			AudioPlayerTest.idle();
		}
	}

	private String lastAction() {
		// Throws if no broadcast has arrived yet.
		return broadcasts.get(broadcasts.size() - 1).getAction();
	}

	@Test
	public void downloadDeleteAndTheCacheFileRoundTrip() throws Exception {
		String url = base + "/episode.mp3";
		ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
		AudioCacheService cache = controller.get();
		// The last argument is the start id; each call in this test uses a new one.
		cache.onStartCommand(cacheIntent(AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.FILENAME, "test_cache.dat"), 0, 0);
		runStartedHelpers();

		// The download goes through FileDownloader, which runStartedHelpers runs against the local
		// server.
		cache.onStartCommand(cacheIntent(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.FROM_URI, url), 0, 1);
		runStartedHelpers();
		assertEquals(AudioCacheService.BROADCAST_DOWNLOADED, lastAction());
		assertTrue(cache.isCached(url));
		assertEquals(CacheItem.Status.DOWNLOADED, cache.getStatus(url));
		// Scans every broadcast, not just the last, because the status change comes before
		// DOWNLOADED.
		boolean statusBroadcast = false;
		for (Intent intent : broadcasts) {
			statusBroadcast |= AudioCacheService.BROADCAST_STATUS_CHANGE.equals(intent.getAction())
					&& "DOWNLOADED".equals(intent.getStringExtra(AudioCacheService.STATUS));
		}
		assertTrue(statusBroadcast);
		File file = new File(cache.getCacheFilePath(url));
		// The cached file must hold exactly the bytes the server sent.
		assertEquals("ID3 episode bytes", new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Only the main looper is idled here: the answer for a URL that is already cached is
		// expected without running any helper.
		cache.onStartCommand(cacheIntent(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.FROM_URI, url), 0, 2);
		AudioPlayerTest.idle();
		assertEquals(AudioCacheService.BROADCAST_ALREADY_IN_CACHE, lastAction());

		// Saved under a name, the map comes back in a new cache service.
		cache.setSeekAndStatus(url, 4000, CacheItem.Status.PAUSED);
		cache.onStartCommand(cacheIntent(AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.FILENAME, "test_cache.dat"), 0, 4);
		runStartedHelpers();
		assertEquals(AudioCacheService.BROADCAST_SAVED, lastAction());
		AudioCacheService restored = Robolectric.buildService(AudioCacheService.class).create().get();
		// The load finishes only when runStartedHelpers runs the started helpers, so the map is
		// read after that.
		restored.setCurrentAudioCache("test_cache.dat");
		runStartedHelpers();
		assertEquals(AudioCacheService.BROADCAST_LOADED, lastAction());
		assertTrue(restored.isCached(url));
		assertEquals(4000, restored.getSeek(url));
		assertEquals(CacheItem.Status.PAUSED, restored.getStatus(url));

		cache.onStartCommand(cacheIntent(AudioCacheService.ACTION_DELETE, AudioCacheService.FROM_URI, url), 0, 5);
		// The deletion is not run by runStartedHelpers. waitFor sleeps and idles in turns until
		// DELETED is the last action.
		AudioPlayerTest.waitFor(() -> AudioCacheService.BROADCAST_DELETED.equals(lastAction()));
		assertFalse(file.exists());
		assertFalse(cache.isCached(url));

		// A deletion that ends after its service is destroyed still reports.
		cache.onStartCommand(cacheIntent(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.FROM_URI, url), 0, 6);
		runStartedHelpers();
		cache.onStartCommand(cacheIntent(AudioCacheService.ACTION_DELETE, AudioCacheService.FROM_URI, url), 0, 7);
		// The service is destroyed right after the delete request, before the deletion has
		// reported.
		controller.destroy();
		AudioPlayerTest.waitFor(() -> AudioCacheService.BROADCAST_DELETED.equals(lastAction()));
		assertFalse(file.exists());
	}

	@Test
	public void anHtmlAnswerIsRefused() {
		String url = base + "/login.mp3";
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();

		cache.onStartCommand(cacheIntent(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.FROM_URI, url), 0, 1);
		runStartedHelpers();

		assertEquals(AudioCacheService.BROADCAST_ERROR, lastAction());
		// The message names the type without its parameters: "text/html; charset=utf-8" is
		// reported as "text/html".
		assertEquals(app.getString(R.string.download_unacceptable_type, "text/html"),
				broadcasts.get(broadcasts.size() - 1).getStringExtra(AudioCacheService.ERROR_MESSAGE));
		assertEquals(CacheItem.Status.ERROR, cache.getStatus(url));
		assertFalse(cache.isCached(url));
	}

	@Test
	public void firstLoadGivesAnEmptyMap() {
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();

		// A name that was never saved has no stored map to read.
		cache.setCurrentAudioCache("never_saved.dat");
		runStartedHelpers();

		assertEquals(AudioCacheService.BROADCAST_LOADED, lastAction());
		assertTrue(cache.isLoaded("never_saved.dat"));
		// A URL the map has never seen reads as NONE.
		assertEquals(CacheItem.Status.NONE, cache.getStatus(base + "/episode.mp3"));
	}

	@Test
	public void cancelledDownloadLeavesNoFile() {
		String url = base + "/episode.mp3";
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Only requests the download. Its FileDownloader intent is taken from the queue but not
		// run yet, so the cancel can reach the downloader first.
		cache.downloadAndAddToCache(url, false, false);
		Intent download = shadowOf(app).getNextStartedService();
		// The status is set by hand so that cancelDownload acts on the URL as a download in
		// progress.
		cache.setStatus(url, CacheItem.Status.DOWNLOADING);
		cache.cancelDownload(url);
		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloader.ACTION_CANCEL, cancel.getAction());

		FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
		// The cancel reaches the downloader through onStartCommand before onHandleIntent runs the
		// download. The download must then end as CANCELLED and leave no file behind.
		downloader.onStartCommand(cancel, 0, 1);
		downloader.onHandleIntent(download);
		AudioPlayerTest.idle();

		assertEquals(CacheItem.Status.CANCELLED, cache.getStatus(url));
		assertFalse(new File(cache.getCacheFilePath(url)).exists());
	}
}
