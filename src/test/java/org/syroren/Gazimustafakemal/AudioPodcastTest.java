/*
 * Tests reach the podcast features directly. They expand a feed through Playlist.Builder against a
 * loopback HTTP server, bind a PodcastAdapter row against an AudioCacheMap, set the default play
 * mode on its preference screen, play and stop a clip in SoundboardService, and call
 * ArrayUtils.removeElement. Each test builds its own fixtures; only the feed test starts a server,
 * and it stops the server in finally.
 */
package org.syroren.Gazimustafakemal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The podcast parts and helpers that the screen keeps switched off, reached through their own
 * intents and calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPodcastTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void podcastFeedWithHtmlEntitiesExpandsToItsAudioTracks() throws Exception {
		// Create binds the socket at once, so the port is known before any context is added or the
		// server is started.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Three items with escaped markup and no-break-space entities; the video enclosure is
		// absent from the expected result, which leaves 2 audio tracks.
		String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
				+ "<title>Local&nbsp;Cast</title><description>About&nbsp;things</description>"
				+ "<item><title>Episode&nbsp;1</title><description>&lt;p&gt;First &amp;amp; best&lt;/p&gt;</description>"
				+ "<itunes:author>Ann</itunes:author><pubDate>Mon, 14 Dec 2026 10:00:00 +0000</pubDate>"
				+ "<itunes:duration>1:02:03</itunes:duration>"
				+ "<enclosure url=\"" + base + "/ep1.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>"
				+ "<item><title>A video</title><enclosure url=\"" + base + "/v.mp4\" type=\"video/mp4\"/></item>"
				+ "<item><title>Episode 2</title><description>Second&nbsp;one</description>"
				+ "<enclosure url=\"" + base + "/ep2.mp3\" type=\"audio/mpeg\"/></item>"
				+ "</channel></rss>";
		server.createContext("/feed.xml", exchange -> {
			byte[] bytes = feed.getBytes(StandardCharsets.UTF_8);
			// The content length is the UTF-8 byte count, not the character count.
			exchange.getResponseHeaders().add("Content-Type", "application/rss+xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		try {
			// A PLAYLIST-typed URL row makes build fetch and expand the feed on this thread, so
			// the server must already be running.
			Playlist playlist = new Playlist.Builder(app)
					.setItems(new String[] { base + "/feed.xml" }, new String[] { "Cast" }, new String[] { "" },
							new String[] { "PLAYLIST" })
					.build();

			assertEquals(2, playlist.size());
			AudioItem first = playlist.getItem(0);
			assertEquals(base + "/ep1.mp3", first.getFile());
			// In the title the no-break-space entity stays U+00A0, while in the second item's
			// description below it becomes a plain space.
			assertEquals("Episode\u00a01", first.getTitle());
			// The text is unescaped twice: the escaped p tags become markup that is stripped, and
			// the double-escaped ampersand ends as a single one.
			assertEquals("First & best", first.getDescription());
			assertEquals("Ann", first.getArtist());
			// A pubDate with a +0000 offset keeps its wall time and comes out in year-month-day
			// hour:minute:second form.
			assertEquals("2026-12-14 10:00:00", first.getDate());
			// 1:02:03 parses as 1*3600 + 2*60 + 3 = 3723 seconds.
			assertEquals(3723, first.getDuration());
			assertEquals("Second one", playlist.getItem(1).getDescription());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void podcastRowShowsDurationDescriptionDateAndWherePlaybackPaused() {
		String date = DateHelper.getConvertedDate("Mon, 14 Dec 2026 10:00:00 +0000");
		AudioItem episode = new AudioItem("http://feeds.example.test/ep1.mp3", "Episode 1", "<b>News</b>",
				AudioItem.TrackType.PLAYLIST, "Ann", "", date, 180);
		Playlist playlist = new Playlist.Builder(app).setItems(Arrays.asList(episode)).build();
		AudioCacheMap cache = new AudioCacheMap();
		// 90500 ms into a 180 s episode shows as 1:30, which is half of 3:00, hence the 50%
		// asserted below.
		cache.setSeekAndStatus(episode.getFile(), 90500, CacheItem.Status.PAUSED);
		// The row layout is inflated with the app theme, so a plain application context is not
		// used.
		Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
		PodcastAdapter adapter = new PodcastAdapter(themed, position -> { }, (menu, v, info, position) -> { },
				playlist, cache, R.layout.audio_list_row_audio266800);
		// Stripping turns the bold markup into plain News, and the row puts the duration first:
		// 180 s shows as 3:00.
		adapter.setStripHtmlFromDescriptionText(true);

		PodcastAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(themed), 0);
		adapter.onBindViewHolder(row, 0);

		assertEquals("Episode 1", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
		assertEquals("3:00 - News", ((TextView) row.itemView.findViewById(R.id.description)).getText().toString());
		assertEquals("Paused at 1:30 (50%)", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());
		assertTrue(((TextView) row.itemView.findViewById(R.id.date)).getText().toString().length() > 0);

		// Only the status changes; the row has to be bound again before the new text shows.
		cache.setStatus(episode.getFile(), CacheItem.Status.DOWNLOADING);
		adapter.onBindViewHolder(row, 0);
		assertEquals("Downloading", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void defaultPlayModeIsChosenOnItsScreen() {
		PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		// Idling lets the fragment commit, so it can be found under android.R.id.content.
		AudioPlayerTest.idle();
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		ListPreference mode = (ListPreference) fragment.findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Stream it", mode.getSummary().toString());
		// With nothing stored yet, the mode reads as STREAM.
		assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(app));

		// The value is written to the default shared preferences, where getDefaultPlayMode reads
		// it, as the last assert confirms.
		mode.setValue("DOWNLOAD_AND_PLAY");

		assertEquals("Download it, then play it", mode.getSummary().toString());
		assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getDefaultPlayMode(app));
		assertEquals("DOWNLOAD_AND_PLAY", PreferenceManager.getDefaultSharedPreferences(app).getString("DEFAULT_PLAY_MODE", null));
	}

	@Test
	public void soundBoardPlaysAndStopsAClipWithTransientFocus() {
		AudioPlayerTest.givePlayableMedia();
		Intent play = new Intent(SoundboardService.ACTION_PLAY, null, app, SoundboardService.class);
		// Index 1 selects the second track from the screen's arrays.
		play.putExtra(AudioService.TRACK_INDEX, 1);
		ServiceController<SoundboardService> controller = Robolectric.buildService(SoundboardService.class, play).create();
		SoundboardService board = controller.get();
		// The playlist is set after create but before startCommand, so the play command finds it.
		board.setPlaylist(new Playlist.Builder(app).setFolder(AudioPlayerTest.FOLDER)
				.setItems(app, R.array.Audio266800_track_files, R.array.Audio266800_track_titles,
						R.array.Audio266800_track_descriptions, R.array.Audio266800_track_types)
				.build());
		controller.startCommand(0, 1);
		AudioPlayerTest.idle();

		assertTrue(board.isPlaying());
		assertEquals(1, board.getCurrentTrack());
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The board asks for transient focus that allows ducking, not full focus.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
				shadowOf(audioManager).getLastAudioFocusRequest().durationHint);

		// STOP is delivered straight to onStartCommand, and the state is checked without idling.
		board.onStartCommand(new Intent(SoundboardService.ACTION_STOP), 0, 2);
		assertEquals(AudioService.State.Stopped, board.getState());
	}

	@Test
	public void removeElementRemovesTheFirstIndexToo() {
		// Index 0 is removed correctly from both a primitive array and an object array.
		assertTrue(Arrays.equals(new int[] { 2, 3 }, ArrayUtils.removeElement(new int[] { 1, 2, 3 }, 0)));
		assertTrue(Arrays.equals(new String[] { "b" }, ArrayUtils.removeElement(new String[] { "a", "b" }, 0)));
	}
}
