/*
 * Tests of the audio screen against a real AudioService instance in Robolectric. setUp gives every
 * media source a length of 60 s and binds the screen to that one service through the shadow
 * application. After each UI action that starts a service intent, deliverStartedServices must run
 * before the service's state is checked. It passes the intents to the service and idles the main
 * looper. The static helpers are also used by AudioCacheTest.
 */
package org.syroren.Gazimustafakemal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Audio266800 screen driven as Android drives it: the screen binds to the real AudioService,
 * and each intent the screen starts is handed to that service. Robolectric's media player plays
 * the device's part.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	/**
	 * Asset folder that holds the playlist's tracks; assetSource opens files beneath it.
	 */
	static final String FOLDER = "Audio266800/playlist_749428_703063_266800";

	private Application app;
	private AudioService service;
	private Audio266800 activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		givePlayableMedia();
		service = Robolectric.buildService(AudioService.class).create().get();
		// Binding to AudioService returns this instance's binder, so the screen and the test share
		// one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(null));
	}

	/**
	 * Every data source plays for 60 s; an asset's descriptor is known by its offset.
	 */
	static void givePlayableMedia() {
		// Every source gets a duration of 60000 ms and a preparation delay of 0, so it is ready at
		// once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A descriptor source is keyed by "asset@" plus its offset. assetSource builds the same
		// key, so metadata attached to that key reaches the player.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
	}

	static DataSource assetSource(String file) throws Exception {
		try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(FOLDER + "/" + file)) {
			// Only the offset string is kept, so the descriptor is closed as soon as it has been
			// read.
			return DataSource.toDataSource("asset@" + afd.getStartOffset());
		}
	}

	static void idle() {
		// Runs every task already due on the main looper; tasks posted with a delay stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the app's broadcasts of these actions, in the order they arrive.
	 */
	static List<Intent> recordBroadcasts(String... actions) {
		final List<Intent> broadcasts = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		// An intent carrying CATEGORY_DEFAULT matches only filters that list it. Adding it here
		// lets broadcasts both with and without the category be recorded.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Intents are added on the main looper, so they appear only after idling.
				broadcasts.add(intent);
			}
		}, filter);
		return broadcasts;
	}

	/**
	 * Lets the local server answer the path with the body, of the given content type.
	 */
	static void serve(com.sun.net.httpserver.HttpServer server, String path, String type, String body) {
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", type);
			// The exact length is sent, so the reply is not chunked.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	/**
	 * Runs the main looper until the condition holds: background tasks post their results there.
	 */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s, before the assertion below fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/**
	 * Hands every intent that the screen started to the service, as Android would.
	 */
	private void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Only AudioService intents are handled. Intents for any other service are taken off
			// the queue and dropped.
			if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
		// Idling afterwards runs the service's posted work and the screen's updates.
		idle();
	}

	private void startScreen() {
		ActivityController<Audio266800> controller = Robolectric.buildActivity(Audio266800.class,
				new Intent(app, Audio266800.class));
		activity = controller.setup().get();
		// Idles before layout, so work posted during setup has already run.
		idle();
		RecyclerView list = activity.findViewById(R.id.recycler);
		// RecyclerView binds its rows only during layout, and findViewHolderForAdapterPosition
		// returns nothing before that.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1200);
	}

	private String barTitle() {
		return ((TextView) activity.findViewById(R.id.track_title)).getText().toString();
	}

	@Test
	public void tapOnRowPlaysThatTrackAndTheBarShowsIt() {
		startScreen();
		RecyclerView list = activity.findViewById(R.id.recycler);
		// The bundled playlist has three rows.
		assertEquals(3, list.getAdapter().getItemCount());
		// A fresh start plays the first track.
		deliverStartedServices();
		assertEquals(0, service.getCurrentTrack());

		// Taps the second row (position 1); the play command waits in the queue until it is
		// delivered.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		deliverStartedServices();

		assertTrue(service.isPlaying());
		assertEquals(1, service.getCurrentTrack());
		assertEquals("Second track", barTitle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		// Laid out again so the rows are rebound and row 1 shows its marker.
		list.layout(0, 0, 720, 1200);
		assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
				.findViewById(R.id.play_marker).getVisibility());

		// A fresh screen leaves the playing track alone.
		startScreen();
		deliverStartedServices();
		assertTrue(service.isPlaying());
		assertEquals(1, service.getCurrentTrack());
	}

	@Test
	public void barButtonsAndStopChangeThePlayback() {
		startScreen();
		deliverStartedServices();
		assertTrue(service.isPlaying());

		// Each bar button starts a service intent, which deliverStartedServices hands on before
		// the state is read.
		activity.findViewById(R.id.pause).performClick();
		deliverStartedServices();
		assertEquals(AudioService.State.Paused, service.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

		activity.findViewById(R.id.next).performClick();
		deliverStartedServices();
		// Next moves from track 0 to track 1 and starts it playing from the paused state.
		assertEquals(1, service.getCurrentTrack());
		assertTrue(service.isPlaying());

		activity.findViewById(R.id.prev).performClick();
		deliverStartedServices();
		assertEquals(0, service.getCurrentTrack());
		// The bar shows more for track 0 than its plain title "First track", which the info dialog
		// shows.
		assertEquals("First track (A short placeholder tone)", barTitle());

		activity.findViewById(R.id.pause).performClick();
		deliverStartedServices();
		activity.findViewById(R.id.play).performClick();
		deliverStartedServices();
		assertTrue(service.isPlaying());

		// Stop comes from the options menu, not from a bar button.
		shadowOf(activity).clickMenuItem(R.id.stop);
		deliverStartedServices();
		assertEquals(AudioService.State.Stopped, service.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatPersistAndReachTheService() {
		startScreen();
		deliverStartedServices();
		SharedPreferences prefs = app.getSharedPreferences(Audio266800.AUDIO_PREFS_NAME, 0);

		// No intent is delivered before the checks, so the click must reach both the preferences
		// and the service directly.
		activity.findViewById(R.id.indicator_shuffle).performClick();
		assertEquals("SHUFFLE", prefs.getString(Audio266800.PLAYLIST_MODE, null));
		assertEquals(Playlist.PlaylistMode.SHUFFLE, service.getPlaylistMode());
		assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.indicator_repeat).performClick();
		// One tap on repeat gives ONE_TRACK, stored under that name.
		assertEquals("ONE_TRACK", prefs.getString(Audio266800.REPEAT_MODE, null));
		assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
		assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
		assertEquals(Playlist.PlaylistMode.SEQUENTIAL, service.getPlaylistMode());

		// A new screen starts with the kept modes, which its options menu shows checked.
		activity.findViewById(R.id.indicator_shuffle).performClick();
		Audio266800 again = Robolectric.buildActivity(Audio266800.class, new Intent(app, Audio266800.class))
				.setup().get();
		// The menu is built by hand, then created and prepared, as the framework would do before
		// showing it.
		MenuBuilder menu = new MenuBuilder(again);
		again.onCreateOptionsMenu(menu);
		again.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
	}

	@Test
	public void shuffleOnAndOffKeepsThePlayingTrackCurrent() {
		startScreen();
		deliverStartedServices();
		RecyclerView list = activity.findViewById(R.id.recycler);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		deliverStartedServices();

		// Each shuffle picks one of three orders at random, and only one of them kept the second
		// track current: twenty-one toggles leave no fault to chance.
		for (int i = 0; i < 21; i++) {
			activity.findViewById(R.id.indicator_shuffle).performClick();
			assertEquals(1, service.getPlaylist().getCurrentTrack());
		}
		assertEquals(Playlist.PlaylistMode.SHUFFLE, service.getPlaylistMode());
		list.layout(0, 0, 720, 1200);
		assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
				.findViewById(R.id.play_marker).getVisibility());

		activity.findViewById(R.id.pause).performClick();
		deliverStartedServices();
		activity.findViewById(R.id.play).performClick();
		// peek leaves the intent queued, so deliverStartedServices still hands it on. The play
		// intent must carry index 1, the playing row, even while shuffled.
		Intent play = shadowOf(app).peekNextStartedService();
		assertEquals(1, play.getIntExtra("org.syroren.Gazimustafakemal.extra.TRACK_INDEX", -1));
		deliverStartedServices();
		assertTrue(service.isPlaying());
		assertEquals(1, service.getCurrentTrack());
		assertEquals("Second track", barTitle());
	}

	/**
	 * Opens the long-press menu of a row and picks the item with the given title.
	 */
	private void longPressMenu(int position, int titleRes) {
		RecyclerView list = activity.findViewById(R.id.recycler);
		// Collects the items that the row's createContextMenu adds.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		list.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// Items are matched by their shown title, so the string resource decides which item is
			// picked.
			if (app.getString(titleRes).equals(menu.getItem(i).getTitle().toString())) {
				activity.onContextItemSelected(menu.getItem(i));
				return;
			}
		}
		// Reached only when no item has that title.
		throw new AssertionError("no menu item " + app.getString(titleRes));
	}

	@Test
	public void trackInfoShowsTheTagsOfTheFile() throws Exception {
		DataSource source = assetSource("track1.wav");
		// The tags are attached to the same "asset@" key the player uses for track1.wav.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
		startScreen();

		longPressMenu(0, R.string.audio_context_menu_track_info);
		// The dialog appears only once the screen's posted work has run, so the test waits for it
		// instead of checking at once.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());

		View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
		assertEquals("First track", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("The Artist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("The Album", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
		assertEquals("2001", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
		// The stream-status line stays hidden for a file track.
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void setAsRingtoneCopiesTheTrackAndMakesItTheDefault() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startScreen();

		longPressMenu(1, R.string.audio_context_menu_ringtone);
		Intent intent = shadowOf(app).getNextStartedService();
		// Skips other started services until SetRingtoneService's intent comes. If none comes, the
		// null intent ends the loop with an exception.
		while (!SetRingtoneService.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedService();
		}
		// handleIntent runs the copy synchronously on the test thread.
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();

		// The default ringtone must now point to the copied track's media entry.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		assertNotNull(ringtone);
		try (Cursor cursor = app.getContentResolver().query(ringtone, null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("track2.wav", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
			assertEquals("Second track", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
			assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
		}
		try (InputStream copy = app.getContentResolver().openInputStream(ringtone);
				InputStream asset = app.getAssets().open(FOLDER + "/track2.wav")) {
			// The copy and the asset are compared by what available() reports, not byte by byte.
			assertEquals(asset.available(), copy.available());
		}
	}

	@Test
	public void withoutSettingsAccessTheScreenAsksForIt() {
		android.app.AppOpsManager appOps = (android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE);
		// Denies the write-settings app op for the app's own uid and package.
		shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
				app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
		startScreen();

		longPressMenu(0, R.string.audio_context_menu_notification_sound);
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.write_settings_permission_request),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The positive button accepts the request, which then opens the system settings screen.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		// The request targets this package only, through a "package:" URI.
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}

	@Test
	public void noStorageRefusesTheRingtone() {
		// With both permissions granted, only the storage state can refuse the request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		startScreen();

		longPressMenu(1, R.string.audio_context_menu_alarm_sound);

		assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsWhatIsPlaying() {
		startScreen();
		deliverStartedServices();

		shadowOf(activity).clickMenuItem(R.id.share);
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The menu share names the playing track with the same text the bar shows.
		assertEquals("Listening to First track (A short placeholder tone)", send.getStringExtra(Intent.EXTRA_TEXT));

		longPressMenu(2, R.string.audio_context_menu_share);
		send = shadowOf(app).getNextStartedActivity();
		// The long-press share of row 2 names that row's track even though it is not playing; here
		// the text is its file name.
		assertEquals("Listening to track3.wav", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void seekBarAndTimesFollowThePositionAndDraggingSeeks() {
		startScreen();
		deliverStartedServices();
		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		TextView current = activity.findViewById(R.id.time_current);

		// 3.1 s of looper time against the 60 s media: the times read 0:03 and 1:00, and the bar's
		// max is 60000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("0:03", current.getText().toString());
		assertEquals("1:00", ((TextView) activity.findViewById(R.id.time_total)).getText().toString());
		assertEquals(60000, seekBar.getMax());
		assertTrue(seekBar.getProgress() >= 3000);

		// fromUser true makes the listener treat the change as a drag and seek the service to
		// 30000 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		idle();
		assertTrue(service.getCurrentPosition() >= 30000);
		assertEquals("0:30", current.getText().toString());

		activity.findViewById(R.id.pause).performClick();
		deliverStartedServices();
		// While paused, the current time blinks, so two steps of 500 ms see different visibility.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int first = current.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(first != current.getVisibility());
	}

	@Test
	public void listPositionIsKept() {
		startScreen();
		// Index 2 is written by hand while the list itself shows row 0.
		activity.getPreferences(0).edit().putInt("listIndex", 2).commit();
		RecyclerView list = activity.findViewById(R.id.recycler);
		LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
		layout.scrollToPosition(0);

		Audio266800 again = Robolectric.buildActivity(Audio266800.class, new Intent(app, Audio266800.class))
				.setup().get();

		// Building a second screen leaves the stored 2 in place.
		assertEquals(2, again.getPreferences(0).getInt("listIndex", -1));
		activity.onPause();
		// Pausing writes the list's position, which is 0 after scrollToPosition(0).
		assertEquals(0, activity.getPreferences(0).getInt("listIndex", -1));
	}

	@Test
	public void liveStreamShowsItsServerStatsAndIsNoRingtone() throws Exception {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/7.html", exchange -> {
			// The status line is wrapped in tags, which SevenData.parse removes. Its fields are 5
			// current, 1 online, 10 peak, 100 max, 4 unique, bitrate 128 and the song title.
			byte[] page = "<html><body>5,1,10,100,4,128,Artist - Song</body></html>".getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			startScreen();
			// A saved list with a Shoutcast stream arrives from the playlist manager.
			java.util.List<AudioItem> items = new java.util.ArrayList<>();
			// The stream path is /stream, but the status is read from /7.html on the same host and
			// port, which the server above answers.
			items.add(new AudioItem.Builder().setFile("http://127.0.0.1:" + server.getAddress().getPort() + "/stream")
					.setTitle("Local Radio").setTrackType(AudioItem.TrackType.SHOUTCAST_URI).build());
			Audio266800_PlaylistManager.setPlaylist(new Playlist.Builder(activity).setItems(items).build());
			// The broadcast carries CATEGORY_DEFAULT, which a receiver's filter must list in order
			// to match it.
			app.sendBroadcast(new Intent(Audio266800_PlaylistManager.BROADCAST_PLAYLIST_LOADED)
					.addCategory(Intent.CATEGORY_DEFAULT));
			idle();
			RecyclerView list = activity.findViewById(R.id.recycler);
			// Laid out again so row 0 is rebound to the stream.
			list.layout(0, 0, 720, 1200);

			longPressMenu(0, R.string.audio_context_menu_track_info);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
			View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
			// The title and the song are joined by the platform's line separator, so the expected
			// text is built the same way.
			String lf = System.getProperty("line.separator");
			assertEquals("Local Radio" + lf + lf + "Artist - Song",
					((TextView) info.findViewById(R.id.title_text)).getText().toString());
			assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString()
					.startsWith(app.getString(R.string.metadata_status_online) + lf + "Listeners: 5 (4 unique)"));

			longPressMenu(0, R.string.audio_context_menu_ringtone);
			// A live stream is refused as a ringtone, and a toast says so.
			assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.ringtone)),
					ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in finally, so a failed assertion doesn't leave the port open.
			server.stop(0);
		}
	}
}
