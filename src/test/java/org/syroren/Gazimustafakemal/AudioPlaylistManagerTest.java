/*
 * Tests drive the playlist manager service through its EXPAND, LOAD and CANCEL intents against an
 * HTTP server on a system-chosen loopback port that serves M3U, PLS and ASX bodies. A subclass
 * swaps the resource string arrays, so the manager sees one asset track and three remote list URLs
 * built from that port. Every test records the manager's broadcasts in arrival order. It then
 * checks the first or last action and its STATUS extra, along with the static playlist and the
 * stored status. The load test first runs an expand, because LOAD reads the file that EXPAND
 * saved.
 */
package org.syroren.Gazimustafakemal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Audio266800_PlaylistManager driven with its intents: remote playlists are served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaylistManagerTest {
	/**
	 * Storage file that EXPAND saves to and LOAD reads, so both intents must carry the same name.
	 */
	private static final String FILENAME = "Audio266800_playlist.json";
	private Application app;
	private HttpServer server;
	/**
	 * Built from the port chosen at setup; the playlist bodies and the expected track files all
	 * use it.
	 */
	private String base;
	/**
	 * Filled in arrival order, so index 0 is the first recorded broadcast and lastAction reads the
	 * newest.
	 */
	private List<Intent> broadcasts;

	/**
	 * The manager with the track arrays of a screen whose list holds remote playlists.
	 */
	public static class ManagerWithRemoteTracks extends Audio266800_PlaylistManager {
		/**
		 * Static because Robolectric creates the manager instance, not the test; set it before
		 * handle runs. Index 0 holds files, 1 titles, 2 descriptions and 3 track types.
		 */
		static String[][] arrays;

		@Override
		public Resources getResources() {
			Resources resources = super.getResources();
			// New Resources over the same assets, metrics and configuration, so only
			// getStringArray behaves differently.
			return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					if (id == R.array.Audio266800_track_files) {
						return arrays[0];
					} else if (id == R.array.Audio266800_track_titles) {
						return arrays[1];
					} else if (id == R.array.Audio266800_track_descriptions) {
						return arrays[2];
					}
					// Every other id, including the track-types id, gets the types array.
					return arrays[3];
				}
			};
		}
	}


	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port; backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// One relative entry and one absolute entry; the test expects the relative song-a.mp3 to
		// resolve against the server base, and the -1 length entry to still yield a track.
		AudioPlayerTest.serve(server, "/list.m3u", "audio/x-mpegurl",
				"#EXTM3U\n#EXTINF:123,Song A\nsong-a.mp3\n#EXTINF:-1,Song B\n" + base + "/song-b.mp3\n");
		AudioPlayerTest.serve(server, "/radio.pls", "audio/x-scpls",
				"[playlist]\nFile1=" + base + "/radio\nTitle1=Radio One\nNumberOfEntries=1\nVersion=2\n");
		// One entry with two Ref hrefs; the expected playlist keeps only the first, so this list
		// yields one track.
		AudioPlayerTest.serve(server, "/clip.asx", "video/x-ms-asf", "<ASX version=\"3.0\"><Entry><Title>Clip</Title>"
				+ "<Ref href=\"" + base + "/clip.wma\"/><Ref href=\"http://backup.example.test/clip.wma\"/></Entry></ASX>");
		// The asset row is kept as it is and each remote row is replaced by its entries: 1 + 2 + 1
		// + 1 gives the 5 tracks asserted below.
		ManagerWithRemoteTracks.arrays = new String[][] {
				{ "track1.wav", base + "/list.m3u", base + "/radio.pls", base + "/clip.asx" },
				{ "First track", "M3U list", "PLS list", "ASX list" },
				{ "", "", "", "" },
				{ "ASSET", "PLAYLIST", "PLAYLIST", "PLAYLIST" } };
		// Only these five actions are captured, so lastAction means the latest of them.
		broadcasts = AudioPlayerTest.recordBroadcasts(Audio266800_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED,
				Audio266800_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
				Audio266800_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
				Audio266800_PlaylistManager.BROADCAST_PLAYLIST_SAVED,
				Audio266800_PlaylistManager.BROADCAST_ERROR);
	}

	@After
	public void tearDown() {
		// Zero delay releases the port as soon as the test ends.
		server.stop(0);
	}

	private void handle(Intent intent) {
		// Runs the handler synchronously on the test thread; idle then drains queued work so the
		// broadcasts arrive before the asserts.
		Robolectric.buildIntentService(ManagerWithRemoteTracks.class, intent).create().handleIntent();
		AudioPlayerTest.idle();
	}

	/**
	 * The EXPAND intent as the screen sends it.
	 */
	private Intent expandIntent() {
		// Sets the static playlist that the expand fills, giving it the test folder and the
		// screen's activity class.
		Audio266800_PlaylistManager.setPlaylist(new Playlist.Builder(app).setFolder(AudioPlayerTest.FOLDER)
				.setActivityClassName(Audio266800.class.getName()).build());
		Intent intent = new Intent(Audio266800_PlaylistManager.ACTION_EXPAND);
		intent.putExtra(Audio266800_PlaylistManager.FILES_RES_ID, R.array.Audio266800_track_files);
		intent.putExtra(Audio266800_PlaylistManager.TITLES_RES_ID, R.array.Audio266800_track_titles);
		intent.putExtra(Audio266800_PlaylistManager.DESCRIPTIONS_RES_ID, R.array.Audio266800_track_descriptions);
		intent.putExtra(Audio266800_PlaylistManager.TRACK_TYPES_RES_ID, R.array.Audio266800_track_types);
		intent.putExtra(Audio266800_PlaylistManager.FILENAME, FILENAME);
		// Asks the manager to write the result to FILENAME, which produces the SAVED broadcast
		// checked last.
		intent.putExtra(Audio266800_PlaylistManager.SAVE_AFTER_EXPANDING, true);
		return intent;
	}

	private Intent loadIntent(long maxAge) {
		Intent intent = new Intent(Audio266800_PlaylistManager.ACTION_LOAD);
		intent.putExtra(Audio266800_PlaylistManager.FILENAME, FILENAME);
		// A saved file older than this many milliseconds is reported as STALE instead of being
		// loaded.
		intent.putExtra(Audio266800_PlaylistManager.MAX_AGE_MILLISECS, maxAge);
		return intent;
	}

	private String lastAction() {
		return broadcasts.get(broadcasts.size() - 1).getAction();
	}

	@Test
	public void expandTurnsM3uPlsAndAsxIntoTracksAndSavesThem() {
		handle(expandIntent());

		assertEquals(Audio266800_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED, broadcasts.get(0).getAction());
		assertEquals(Audio266800_PlaylistManager.BROADCAST_PLAYLIST_SAVED, lastAction());
		assertEquals(PlaylistManagerStatus.SAVED, Audio266800_PlaylistManager.getStatus(app));
		Playlist playlist = Audio266800_PlaylistManager.getPlaylist();
		assertEquals(5, playlist.size());
		assertEquals("track1.wav", playlist.getItem(0).getFile());
		assertEquals(base + "/song-a.mp3", playlist.getItem(1).getFile());
		assertEquals("Song A", playlist.getItem(1).getTitle());
		assertEquals(base + "/song-b.mp3", playlist.getItem(2).getFile());
		assertEquals("Radio One", playlist.getItem(3).getTitle());
		assertEquals(base + "/radio", playlist.getItem(3).getFile());
		assertEquals("Clip", playlist.getItem(4).getTitle());
		assertEquals(base + "/clip.wma", playlist.getItem(4).getFile());
		assertEquals(AudioItem.TrackType.PLAYLIST, playlist.getItem(4).getTrackType());
	}

	@Test
	public void loadGivesTheSavedListWhileFreshAndNotWhenStale() throws Exception {
		handle(expandIntent());
		Playlist expanded = Audio266800_PlaylistManager.getPlaylist();
		// Clears the in-memory list, so the items checked next can only come from the saved file.
		Audio266800_PlaylistManager.setPlaylist(null);

		handle(loadIntent(Audio266800.MAX_AGE_MILLISECS));
		assertEquals(Audio266800_PlaylistManager.BROADCAST_PLAYLIST_LOADED, lastAction());
		assertEquals(PlaylistManagerStatus.FRESH, Audio266800_PlaylistManager.getStatus(app));
		Playlist loaded = Audio266800_PlaylistManager.getPlaylist();
		assertEquals(5, loaded.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(expanded.getItem(i), loaded.getItem(i));
		}

		// Sleeping 5 ms makes the file older than the 1 ms max age used next.
		Thread.sleep(5);
		handle(loadIntent(1));
		assertEquals(Audio266800_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, lastAction());
		assertEquals("STALE", broadcasts.get(broadcasts.size() - 1).getStringExtra(Audio266800_PlaylistManager.STATUS));

		// With the file gone, the same load reports NOT_FOUND instead of STALE.
		app.deleteFile(FILENAME);
		handle(loadIntent(1));
		assertEquals("NOT_FOUND", broadcasts.get(broadcasts.size() - 1).getStringExtra(Audio266800_PlaylistManager.STATUS));
	}

	@Test
	public void cancelStopsTheExpandOfThatManager() {
		Intent cancel = new Intent(Audio266800_PlaylistManager.ACTION_CANCEL);
		org.robolectric.android.controller.IntentServiceController<ManagerWithRemoteTracks> controller =
				Robolectric.buildIntentService(ManagerWithRemoteTracks.class, cancel).create();
		// CANCEL reaches this instance through onStartCommand before the expand is handled
		// directly on it; the expand then ends early with CANCELLED_EXPANDING as the first
		// broadcast, and the service stops itself.
		controller.get().onStartCommand(cancel, 0, 1);
		controller.get().onHandleIntent(expandIntent());
		AudioPlayerTest.idle();

		assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(Audio266800_PlaylistManager.STATUS));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void screenShowsTheExpandedList() {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		// Bind requests for AudioService get this instance's binder, so the screen and the test
		// share one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(null));
		Audio266800 activity = Robolectric.buildActivity(Audio266800.class, new Intent(app, Audio266800.class))
				.setup().get();
		// The expand runs after the screen is set up, so 5 rows means the screen picked up the
		// expanded list and passed it to the service.
		handle(expandIntent());

		RecyclerView list = activity.findViewById(R.id.recycler);
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals(5, service.getPlaylist().size());
	}
}
