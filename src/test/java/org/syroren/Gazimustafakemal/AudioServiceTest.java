/*
 * Drives AudioService under Robolectric through its start intents and audio focus callbacks, then
 * checks its state, notifications and broadcasts. setUp records every ShadowMediaPlayer the
 * service creates and every broadcast it sends, so a test can inspect the newest player and the
 * order of broadcasts. Play tests hand the service a playlist between create and the first start
 * command. URL and Shoutcast tests point it at a local HTTP/1.0 socket server that runs on a
 * background thread and reads the volatile fields the test sets. tearDown closes that server,
 * which ends its accept loop.
 */
package org.syroren.Gazimustafakemal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AudioService on its own, started with explicit intents; remote streams come from a server on
 * 127.0.0.1 that answers like a Shoutcast server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private Application app;
	/**
	 * The create listener fills this in the order players are made, so the last entry is the
	 * current player and the size counts how many were made.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private List<Intent> broadcasts;
	private ServerSocket server;
	/**
	 * What the local server answers for /7.html; null answers 404.
	 */
	private volatile String sevenHtml;
	/**
	 * Volatile because the test thread writes it and the server thread reads it. Left empty, it
	 * gives the 15-byte metadata StreamTitle='';, which the server pads to one 16-byte block.
	 */
	private volatile String icyTitle = "";

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AudioPlayerTest.givePlayableMedia();
		// Registered before any service starts, so every player the service makes lands in the
		// list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The returned list collects broadcasts of the five listed actions in the order they are
		// sent. broadcastActions maps it to action names so that lastIndexOf can find the newest
		// broadcast of a kind.
		broadcasts = AudioPlayerTest.recordBroadcasts(AudioService.BROADCAST_STATE_CHANGED,
				AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED,
				AudioService.BROADCAST_POSITION_CHANGED,
				AudioService.BROADCAST_TRACK_CHANGED,
				AudioService.BROADCAST_ERROR);
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.close();
		}
	}

	private AudioService start(Intent intent) {
		// startCommand(0, 1) delivers the intent with no flags and start id 1. Idling afterwards
		// lets posted preparation and broadcasts run before the caller asserts.
		AudioService service = Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1).get();
		AudioPlayerTest.idle();
		return service;
	}

	private static Playlist assetPlaylist() {
		// Builds the playlist from four parallel resource arrays: files, titles, descriptions and
		// types. The activity class name is what the notification's content intent opens.
		return new Playlist.Builder(RuntimeEnvironment.getApplication()).setFolder(AudioPlayerTest.FOLDER)
				.setItems(RuntimeEnvironment.getApplication(), R.array.Audio266800_track_files,
						R.array.Audio266800_track_titles, R.array.Audio266800_track_descriptions,
						R.array.Audio266800_track_types)
				.setActivityClassName(Audio266800.class.getName()).build();
	}

	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : broadcasts) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	/**
	 * Answers /7.html with sevenHtml and any other path as an Icy stream: 16 bytes of audio, then
	 * the metadata block with icyTitle, padded to whole 16-byte blocks.
	 */
	private String startServer() throws Exception {
		// Port 0 lets the system choose a free port, which goes into the returned base URL. The
		// backlog of 10 queues connections while one is being served.
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			// Serves one connection at a time. Closing the server in tearDown makes accept throw;
			// the exception is swallowed, the loop sees isClosed and ends.
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					StringBuilder request = new StringBuilder();
					// Reads byte by byte up to the blank line that ends the headers; anything
					// after it is not read.
					while (!request.toString().endsWith("\r\n\r\n")) {
						request.append((char) in.read());
					}
					OutputStream out = socket.getOutputStream();
					// The /7.html path gets the status page; every other path, including the
					// stream URL, gets the Icy stream.
					if (request.toString().startsWith("GET /7.html")) {
						if (sevenHtml == null) {
							out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
						} else {
							out.write(("HTTP/1.0 200 OK\r\ncontent-type: text/html\r\n\r\n" + sevenHtml)
									.getBytes(StandardCharsets.ISO_8859_1));
						}
					} else {
						byte[] meta = ("StreamTitle='" + icyTitle + "';").getBytes(StandardCharsets.ISO_8859_1);
						// Rounds up to whole 16-byte blocks. A 32-byte metadata gives (32 + 15) /
						// 16 = 2 blocks; a 15-byte one gives 1 block plus one zero byte of
						// padding.
						int blocks = (meta.length + 15) / 16;
						// icy-metaint 16 tells the client that a metadata length byte follows
						// every 16 bytes of audio.
						out.write("HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\nicy-name: Local Radio\r\nicy-metaint: 16\r\n\r\n"
								.getBytes(StandardCharsets.ISO_8859_1));
						out.write(new byte[16]);
						// The length byte counts blocks, not bytes, so blocks * 16 bytes of
						// metadata follow it.
						out.write(blocks);
						out.write(Arrays.copyOf(meta, blocks * 16));
						// Trailing zero bytes keep the stream going past the first metadata block.
						out.write(new byte[64]);
					}
					out.flush();
				} catch (Exception e) {
					// closed
				}
			}
		});
		// A daemon thread, so a server that is still running cannot keep the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	@Test
	public void urlActionPlaysAnyUrlAndTellsListeners() throws Exception {
		String url = startServer() + "/song.mp3";
		Intent intent = new Intent(AudioService.ACTION_URL, Uri.parse(url), app, AudioService.class);
		intent.putExtra(AudioService.TITLE, "A song");

		AudioService service = start(intent);

		assertTrue(service.isPlaying());
		assertEquals(url, service.getCurrentItem().getFile());
		assertEquals("A song", service.getNowPlayingText());
		assertTrue(broadcastActions().contains(AudioService.BROADCAST_STATE_CHANGED));
		// lastIndexOf picks the newest state broadcast, because other state changes are sent on
		// the way to Playing.
		Intent state = broadcasts.get(broadcastActions().lastIndexOf(AudioService.BROADCAST_STATE_CHANGED));
		assertEquals("Playing", state.getStringExtra(AudioService.STATE));
		Intent text = broadcasts.get(broadcastActions().lastIndexOf(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED));
		assertEquals("A song", text.getStringExtra(AudioService.NOW_PLAYING_TEXT));
	}

	@Test
	public void playPauseSkipRewindStopWithTheForegroundNotification() {
		// Track 0 is chosen. Idling lets the preparation complete, which moves the notification
		// text from loading to playing.
		AudioService service = play(assetPlaylist(), 0).get();
		AudioPlayerTest.idle();

		assertTrue(service.isPlaying());
		// The foreground notification is the one posted at start, while loading. The newer text is
		// read from the notification manager under id 1.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("First track (loading)", shadowOf(notification).getContentText().toString());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = shadowOf(manager).getNotification(1);
		assertEquals("First track (playing)", shadowOf(notification).getContentText().toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Audio266800.class.getName(), opens.getComponent().getClassName());

		// Each command gets a higher start id, as the system would assign. Pause and resume take
		// effect without idling.
		service.onStartCommand(new Intent(AudioService.ACTION_PAUSE_IF_PLAYING), 0, 2);
		assertEquals(AudioService.State.Paused, service.getState());
		Intent resume = new Intent(AudioService.ACTION_PLAY_IF_PAUSED);
		// The resume intent names the item that is paused.
		resume.putExtra(AudioService.AUDIO_ITEM, service.getCurrentItem());
		service.onStartCommand(resume, 0, 3);
		assertTrue(service.isPlaying());

		// Skip moves from track 0 to 1 and rewind moves back to 0. Both need idling because the
		// new track is prepared through the looper.
		service.onStartCommand(new Intent(AudioService.ACTION_SKIP), 0, 4);
		AudioPlayerTest.idle();
		assertEquals(1, service.getCurrentTrack());
		service.onStartCommand(new Intent(AudioService.ACTION_REWIND), 0, 5);
		AudioPlayerTest.idle();
		assertEquals(0, service.getCurrentTrack());
		assertTrue(broadcastActions().contains(AudioService.BROADCAST_TRACK_CHANGED));

		service.onStartCommand(new Intent(AudioService.ACTION_STOP), 0, 6);
		assertEquals(AudioService.State.Stopped, service.getState());
		// Stop both sets the state and calls stopSelf.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void audioFocusLossPausesOrDucksAndGainResumes() {
		// -1 names no track; the first assertion checks that the service still starts playing.
		AudioService service = play(assetPlaylist(), -1).get();
		AudioPlayerTest.idle();
		// The newest player is the one playing, so its volume shows the duck.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		ShadowAudioManager audioManager = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
		// This is the listener the service passed with its focus request; calling it directly
		// delivers focus changes as the system would.
		AudioManager.OnAudioFocusChangeListener focus = audioManager.getLastAudioFocusRequest().listener;

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(service.isPlaying());
		// Ducking keeps playback going at a tenth of full volume; only a transient loss pauses.
		assertEquals(0.1f, player.getLeftVolume(), 0.001f);

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(AudioService.State.Paused, service.getState());

		// Gain both resumes playback and restores volume 1.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPlaying());
		assertEquals(1f, player.getLeftVolume(), 0.001f);
	}

	@Test
	public void aNewPlayerForAnotherStreamCountsItsPositionFromZero() throws Exception {
		// Runs without the service: each round asks the same wrapper for a new player.
		MediaPlayerWrapper player = new MediaPlayerWrapper();
		for (String stream : new String[] { "http://radio.example.test/first", "http://radio.example.test/second" }) {
			player.getNewMediaPlayer();
			player.setDataSource(stream);
			player.prepareAsync();
			AudioPlayerTest.idle();
			player.start();
			// Right after start the position is near zero. The 300 ms sleep takes it past 200, so
			// a second round that kept counting from the first stream would fail here.
			assertTrue(player.getCurrentPosition() < 200);
			Thread.sleep(300);
			player.pause();
		}
	}

	@Test
	public void untitledTrackGetsItsTitleFromTheFile() throws Exception {
		// Tags the file of index 2, whose playlist entry has no title.
		ShadowMediaMetadataRetriever.addMetadata(AudioPlayerTest.assetSource("track3.wav"),
				MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged title");
		AudioService service = play(assetPlaylist(), 2).get();

		// The shown text joins the tag's title with the track's description in parentheses;
		// waitFor keeps checking until it matches.
		AudioPlayerTest.waitFor(() -> "Tagged title (An untitled placeholder)".equals(service.getNowPlayingText()));
	}

	/**
	 * Starts the service, as the screen does, with a play intent for the track (-1: none chosen).
	 */
	private ServiceController<AudioService> play(Playlist playlist, int track) {
		// The play intent is explicit, naming AudioService as its component.
		Intent play = new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class);
		play.putExtra(AudioService.TRACK_INDEX, track);
		ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, play).create();
		// Set after create and before the start command, so the play command finds the playlist
		// already in place.
		controller.get().setPlaylist(playlist);
		controller.startCommand(0, 1);
		// Returns the controller so a test can send further start commands to the same service.
		return controller;
	}

	private AudioService playShoutcast(String url) {
		List<AudioItem> items = new ArrayList<>();
		// A single item typed SHOUTCAST_URI, so its title is looked up from the server rather than
		// taken from the playlist.
		items.add(new AudioItem.Builder().setFile(url).setTitle("Local Radio")
				.setTrackType(AudioItem.TrackType.SHOUTCAST_URI).build());
		Playlist playlist = new Playlist.Builder(app).setItems(items)
				.setActivityClassName(Audio266800.class.getName()).build();
		return play(playlist, 0).get();
	}

	@Test
	public void shoutcastTitleComesFromTheSevenPage() throws Exception {
		// The title is everything after the sixth comma, commas included, which the expected text
		// with its own comma checks.
		sevenHtml = "<html><body>5,1,10,100,4,128,Artist - Song, live</body></html>";
		AudioService service = playShoutcast(startServer() + "/stream");

		AudioPlayerTest.waitFor(() -> "Artist - Song, live".equals(service.getCurrentTrackTitle()));
		assertTrue(service.isPlaying());
	}

	@Test
	public void shoutcastTitleComesFromIcyMetadataWhenThereIsNoSevenPage() throws Exception {
		// With null, the server answers /7.html with a 404, which leaves the Icy metadata as the
		// only title source.
		sevenHtml = null;
		// The metadata "StreamTitle='...';" fills its two 16-byte blocks exactly.
		icyTitle = "Night Owls - Moon";
		AudioService service = playShoutcast(startServer() + "/stream");

		AudioPlayerTest.waitFor(() -> "Night Owls - Moon".equals(service.getCurrentTrackTitle()));
	}

	@Test
	public void secondPlayOfTheAssetBeingPreparedKeepsThePreparation() {
		// Every source lasts 60000 ms and takes 1000 ms to prepare. The looper is never idled
		// here, so preparation is still pending at the second command.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
		ServiceController<AudioService> controller = play(assetPlaylist(), 0);
		AudioService service = controller.get();
		assertEquals(AudioService.State.Preparing, service.getState());

		// Sends the same play command again, with start id 2.
		controller.startCommand(0, 2);

		// Still one player: the second command left the preparing player alone instead of making a
		// new one.
		assertEquals(1, players.size());
		assertEquals(AudioService.State.Preparing, service.getState());
	}

	@Test
	public void unplayableUrlStopsWithAnErrorBroadcast() throws Exception {
		String url = startServer() + "/broken.mp3";
		// Makes setting this data source throw an IOException, so preparing the URL fails.
		ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(url),
				new java.io.IOException("unreadable"));
		Intent intent = new Intent(AudioService.ACTION_URL, Uri.parse(url), app, AudioService.class);

		AudioService service = start(intent);

		assertEquals(AudioService.State.Stopped, service.getState());
		// The error broadcast carries the message string, and the service ends in Stopped.
		Intent error = broadcasts.get(broadcastActions().lastIndexOf(AudioService.BROADCAST_ERROR));
		assertEquals(app.getString(R.string.error_accessing_audio_file), error.getStringExtra(AudioService.ERROR_MESSAGE));
	}
}
