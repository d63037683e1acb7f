/*
 * Runs a screen that lists audio tracks and controls their playback. It builds or loads a
 * Playlist, shows it in a RecyclerView through AudioAdapter or PodcastAdapter, and hands playback
 * to a bound AudioService. It mirrors the service's state in a seek bar, time counters and
 * play/pause buttons. onStart binds the service and registers broadcast receivers; onStop saves,
 * unbinds and unregisters, so any code that uses the service must cope with mService being null.
 * Playlists with expandable items are loaded or expanded by the playlist manager service, and its
 * broadcasts replace mPlaylist and resynchronise it with the service. Shuffle and repeat modes
 * live in SharedPreferences and are applied to both the local and the service playlist, while
 * context-menu actions cover ringtones, sharing, track info and cache downloads.
 */
package org.syroren.Gazimustafakemal;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The adapters call back into createContextMenu and itemClicked with a list position, and
 * View.OnClickListener receives taps from the media control buttons wired up in
 * initializeActivity.
 */
public class Audio266800 extends AndromoActivity implements 
						AudioAdapter.CreateContextMenuListener,
						AudioAdapter.ItemClickListener,
						PodcastAdapter.CreateContextMenuListener,
						PodcastAdapter.ItemClickListener,
						View.OnClickListener {

	private static final String TAG = "AudioActivity";
	/**
	 * getFirebaseActivityTypeEventName lower-cases this and appends "_event", giving
	 * "audio_event"; the value also serves as the analytics activity type.
	 */
	private static final String ACTIVITY_TYPE = "Audio";

	/**
	 * The no-argument getPreferences() picks this file when isInAudioMode is true and the
	 * sound-board file otherwise; shuffle and repeat modes are stored there.
	 */
	public static final String AUDIO_PREFS_NAME = "org.syroren.Gazimustafakemal.AudioActivity";
	public static final String SOUNDBOARD_PREFS_NAME = "org.syroren.Gazimustafakemal.SoundBoardActivity";
	/**
	 * Shown in the time counters whenever the service reports no position (-1), when a track is
	 * preparing or when playback stops.
	 */
	private static final String INITIAL_COUNTER_STRING = "0:00";
	/**
	 * Keys under which savePlaylistModeToPrefs and saveRepeatModeToPrefs store an enum's name();
	 * the readers turn the string back into the enum with valueOf.
	 */
	public static final String REPEAT_MODE = "REPEAT_MODE";
	public static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * 86,400,000 ms is 24 hours; this is the age limit loadPlaylist passes to the playlist manager
	 * on a normal start and on a restart after saving.
	 */
	static final long MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Starts at -1 and is resolved once in onCreate from the activity_000_classes array; the share
	 * builders use it to look up this screen's title when they have no track text.
	 */
	int mActivityIndex = -1;
	
	private static final int DIALOG_LOADING = 1;
	/**
	 * Managed dialog ids. showDialog(DIALOG_GETTING_TRACK_INFO) triggers onPrepareDialog, which
	 * starts the fetch; when the fetch ends the progress dialog is removed and DIALOG_TRACK_INFO
	 * is shown.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * These values are both the pending request type and the request code passed to
	 * ActivityCompat.requestPermissions, so onRequestPermissionsResult switches on the same
	 * numbers to choose the ringtone type.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult uses it to resume the
	 * pending ringtone request.
	 */
	private static final int SYSTEM_SETTINGS_WRITE_REQUEST = 50;
	
	/**
	 * A pending ringtone request: the type is one of the REQUEST_WRITE_EXTERNAL_STORAGE_ values
	 * and the position is a list index. Both are -1 when nothing is pending, and every exit path
	 * of the permission flow resets them.
	 */
	private int mPermissionRequestType = -1;
	private int mPermissionRequestPosition = -1;
	
	/**
	 * Sent with every setPlaylist, bind and play request so the service knows which kind of player
	 * is driving it.
	 */
	private static final int mPlayerType = 0;

	private static final String PLAYLIST = "PLAYLIST";
	private static final String SHOWING_TRACK_INFO = "SHOWING_TRACK_INFO";

	/**
	 * Context-menu ids are used as menu group ids, while each item's id carries the list position.
	 * onContextItemSelected reads getGroupId to pick the action and getItemId to pick the track.
	 */
	private static final int ID_CONTEXT_MENU_RINGTONE = 1;
	private static final int ID_CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int ID_CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int ID_CONTEXT_MENU_SHARE = 4;
	private static final int ID_CONTEXT_MENU_STOP_PLAYBACK = 5;
	private static final int ID_CONTEXT_MENU_TRACK_INFO = 6;
	
	private static final int ID_CONTEXT_MENU_PLAY = 15; 
	private static final int ID_CONTEXT_MENU_PAUSE = 16; 
	private static final int ID_CONTEXT_MENU_STOP = 17; 
	private static final int ID_CONTEXT_MENU_REWIND = 18; 
	private static final int ID_CONTEXT_MENU_DELETE = 19;

	/**
	 * The download and stream ids are only added to the menu in podcast mode, and only for remote,
	 * non-live files.
	 */
	private static final int ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int ID_CONTEXT_MENU_DOWNLOAD = 12; 
	private static final int ID_CONTEXT_MENU_CANCEL_DOWNLOAD = 13; 
	private static final int ID_CONTEXT_MENU_STREAM = 14; 
	
	/**
	 * A global switch for the download menu entries; createContextMenu also requires canDownload
	 * to pass.
	 */
	static private boolean mDownloadEnabled = true;
	
	private static final int EPISODE_ACTIVITY_RESULT = 1;

	/**
	 * Static, so one checker is shared by every instance; isParentReachable asks it about this
	 * activity.
	 */
	private static ParentCheck mParentCheck = new ParentCheck();

	/**
	 * The view references are looked up lazily. mTitle and mSeekBar are cleared in onStop and
	 * mTitle in playTrack, which makes the attach methods re-read the service's now-playing text,
	 * since they only call setStatusText when mTitle is null.
	 */
	private TextView mTitle;
	private SeekBar mSeekBar;
	private TextView mTimeCurrent;
	private TextView mTimeTotal;

	protected RecyclerView mRecyclerView;
	protected LinearLayoutManager mLayoutManager;

	/**
	 * Only the most recent refresh task is kept; onStop cancels it.
	 */
	private RefreshAudioCacheTask mRefreshAudioCacheTask;
	
	/**
	 * The local playlist. It can be swapped for the service's own instance when their ids match
	 * (onServiceConnected), or for the manager's copy on a loaded or expanded broadcast.
	 */
	private Playlist mPlaylist;
	/**
	 * True when the resource arrays hold expandable items. It survives recreation through the
	 * saved state and makes onStop save the playlist and onRestart reload or re-expand it.
	 */
	private boolean mPlaylistIsExpandable;
	/**
	 * True only on a fresh create (no saved state); it is cleared after the first autoplay attempt
	 * in onServiceConnected or initializeList.
	 */
	private boolean mAutoplayFirstTrack;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is only set when the playlist
	 * is expandable.
	 */
	private boolean mNeedRefreshAction;
	private MenuItem mRefresh;
	
	/**
	 * Set when the service connects and cleared only in onDestroy, so after an unbind it can still
	 * point at the last service instance.
	 */
	private AudioService mService;
	private AudioCacheService mAudioCacheService;
	private AudioCache mAudioCache;

	private PlaylistManagerReceiver mPlaylistManagerReceiver;
	private AudioServiceReceiver mAudioServiceReceiver;
	private AudioCacheServiceReceiver mAudioCacheServiceReceiver;
	
	private SetRingtoneReceiver mSetRingtoneReceiver;

	private Toast mToast = null;
	
	private int mediaControlsBackgroundColor;
	private int mediaControlsColor = -536870913;
	private int mediaControlsColorDisabled = -536870913;
	
	/**
	 * On connect it caches the service, refreshes the seek bar and counters, and reconciles the
	 * service playlist with mPlaylist before the one-time autoplay check.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		private static final String TAG = "AudioServiceConnection";
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is the shared LocalBinder type, so the service object comes back directly
			// without IPC.
			mService = (AudioService)((LocalBinder)binder).getService();
			mBound = true;
			// Attach before any playlist reconciliation so the seek bar reflects whatever the
			// service is already doing; it stays disabled unless the service holds this playlist.
			attachSeekBar();
			if(isInRadioMode()) {
				attachCurrentTime();
			}
			// A paused service starts the counter blinking, the same cue the STATE_CHANGED
			// receiver gives for Paused.
			if(mService.getState() == AudioService.State.Paused) {
				startTimeBlink();
			}
			if(mPlaylist != null && mService != null) {
				// Three cases: the service has no tracks, so it gets ours; it has a playlist with
				// the same id, so we adopt its instance so the list shows its current track and
				// state; or it has another playlist, which is left alone.
				Playlist p = mService.getPlaylist();
				if(p == null || p.size() == 0) {
					mService.setPlaylist(mPlaylist);
					mService.setPlayerType(mPlayerType);
					mService.setUseAudioCache(isInPodcastMode());
				} else if(mPlaylist.hasSamePlaylistId(p)) {
					// Adopting the service's object means later changes such as the current track
					// or mode are seen by both sides without copying.
					mPlaylist = p;
					mService.setPlayerType(mPlayerType);
					mService.setUseAudioCache(isInPodcastMode());
					if(isInPodcastMode()) {
						PodcastAdapter adapter = (PodcastAdapter)mRecyclerView.getAdapter();
						if(adapter != null) {
							adapter.setPlaylist(p);
						}
					} else {
						AudioAdapter adapter = (AudioAdapter)mRecyclerView.getAdapter();
						if(adapter != null) {
							adapter.setPlaylist(p);
						}
					}
				}
				// In podcast mode, cache flags may now disagree with what the service is playing,
				// so the background reconciliation is rerun.
				if(isInPodcastMode()) {
					refreshAudioCache();
				}
				// Autoplay happens once, and only when the service is stopped, or paused on another
				// playlist. The flag is cleared so a later rebind does not restart playback.
				if(mAutoplayFirstTrack) {
					if(mService.isStopped() || (mService.isPaused() && !mPlaylist.hasSameIds(mService.getPlaylist()))) {
						playTrack(0);
					}
					mAutoplayFirstTrack = false;
				}
			}
			// Indicators are refreshed last because getPlaylistMode and getRepeatMode may fall
			// back to the playlist that was just replaced.
			initializeIndicators();
	    }

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	};

	/**
	 * Binds the cache service used for podcast downloads; on connect it selects this activity's
	 * cache file and hands the service to the adapter.
	 */
	private ServiceConnection mAudioCacheConnection = new ServiceConnection() {
		private static final String TAG = "AudioCacheConnection";
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mAudioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
			mBoundToCache = true;
			// Selects the cache file the service should use; the LOADED broadcast is later matched
			// against the same name.
			mAudioCacheService.setCurrentAudioCache("Audio266800_cache.dat");
			
			if(isInPodcastMode()) {
				if(mService != null && mPlaylist != null) {
					// Audio-cache playback is only switched on when the service is actually
					// playing this playlist, so another screen's playback is not affected.
					if(mPlaylist.hasSameIds(mService.getPlaylist())) {
						mService.setUseAudioCache(true);
					}
				}
				PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
				if(adapter != null) {
					adapter.setAudioCache(mAudioCacheService);
				}
				refreshAudioCache();
			}
	    }

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBoundToCache = false;
			mAudioCache = null;

			if(isInPodcastMode()) {
				PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
				if(adapter != null) {
					adapter.setAudioCache(null);
				}
			}
		}
	};
	
	/**
	 * mBinding is set as soon as bindService is called and mBound once the connection arrives.
	 * Unbinding checks either flag, because an in-flight bind must also be released, and the pair
	 * stops a second bind while one is pending.
	 */
	private boolean mBound = false;
	private boolean mBinding = false;
	private boolean mBindingToCache;
	private boolean mBoundToCache;
	
	/**
	 * Feature switches for the context and options menus; the matching handlers check them again
	 * before acting.
	 */
	private boolean bContextRingtoneEnabled = true;
	private boolean bContextNotificationSoundEnabled = true;
	private boolean bContextAlarmSoundEnabled = true;
	private boolean bContextShareEnabled = true;
	private boolean bOptionsMenuShareEnabled = true;
	
	/**
	 * blinkOn records which visibility the next tick applies. Each run of the Blink callback flips
	 * mTimeCurrent between visible and invisible, and stopTimeBlink forces it back to visible.
	 */
	private boolean blinkOn = false;
	private Blink mBlinker = new Blink(500, new Runnable() {
		@Override
		public void run() {
			if(mTimeCurrent != null) {
				if(blinkOn) {
					mTimeCurrent.setVisibility(View.VISIBLE);
				} else {
					mTimeCurrent.setVisibility(View.INVISIBLE);
				}
				blinkOn = !blinkOn ? true : false;
			}
		}
	});
	
	/**
	 * Created when the activity is constructed, so posted runnables run on that thread; the
	 * track-info callbacks use it to touch dialogs.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Refreshes the position counter and reposts itself after 1000 ms only while the service is
	 * playing, so the loop ends by itself on pause or stop. attachSeekBar and attachCurrentTime
	 * re-arm it.
	 */
	private Runnable onEverySecond = new Runnable() {
		@Override
		public void run() {
			if(mService != null) {
				if(mSeekBar != null) {
					int currentPos = mService.getCurrentPosition();
					// A position of -1 means the service has none yet; the counter then shows 0:00
					// instead of a formatted time.
					if(currentPos != -1) {
						mSeekBar.setProgress(currentPos);
						setTimeCurrent(formatCounterString(currentPos));
					} else {
						mSeekBar.setProgress(currentPos);
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					if(mService.isPlaying()) {
						mSeekBar.postDelayed(onEverySecond, 1000);
					}
				} else if(isInRadioMode()) {
					int currentPos = mService.getCurrentPosition();
					if(currentPos != -1) {
						setTimeCurrent(formatCounterString(currentPos));
					} else {
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					if(mService.isPlaying()) {
						mTimeCurrent.postDelayed(onEverySecond, 1000);
					}
				}
			}
		}
	};
	
	/**
	 * True while the track-info dialog is meant to be on screen; it is saved and restored, and
	 * both ways of closing the dialog clear it.
	 */
	private boolean mShowingTrackInfo;
	/**
	 * The item whose info is being fetched; non-null means the progress dialog is up. It is
	 * parcelled into the saved state so the fetch can restart after recreation.
	 */
	private AudioItem mGettingTrackInfo;
	/**
	 * The running metadata or status-page task; cancelling the progress dialog or destroying the
	 * activity cancels it.
	 */
	private CancellableTask mTrackInfoMetadataTask;
	/**
	 * The stream address whose status page last failed with an HTTP or not-a-status-page error;
	 * canTry7Html refuses that same address. It is volatile, so writes are seen across threads,
	 * and it is saved in the instance state.
	 */
	private volatile String mLastBad7Html;
	
	/**
	 * Text for the track-info dialog, filled by the fetch callbacks and read by onPrepareDialog;
	 * all fields are saved so a recreated dialog shows the same content.
	 */
	private String mTrackInfoTitle;
	private String mTrackInfoArtist;
	private String mTrackInfoAlbum;
	private String mTrackInfoYear;
	private String mTrackInfoShoutcast;
	private String mTrackInfoDescription;
	/**
	 * Scroll offset of the description, captured in onSaveInstanceState and reapplied by a posted
	 * scrollTo in onPrepareDialog.
	 */
	private int mTrackInfoScrollY;
	
	/**
	 * Inflated in onCreateDialog and filled in onPrepareDialog; onSaveInstanceState reads its
	 * scroll view.
	 */
	private View mTrackInfoView;
	
	/**
	 * Mirrors the title text even when the view is missing, so it can be saved and restored.
	 */
	private String mStatusText;
	/**
	 * Set when startProgress runs before the options menu exists; onCreateOptionsMenu then starts
	 * the spinner once mRefresh is found.
	 */
	private boolean mStartProgressWhenActionReady;
	
	private boolean mOrientationChanging;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayMode mDefaultPlayMode = PlayMode.STREAM;
	
	/**
	 * Display rotation captured in onCreate; stays -1 if the window manager or display is
	 * unavailable.
	 */
	private int mOriginalRotation = -1;

	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	private ImageButton mStopButton;
	
	/**
	 * Second step for ringtone requests when the app cannot write system settings. It records the
	 * pending type and position, then offers to open the settings screen. OK starts it with
	 * request code 50 and onActivityResult continues; Cancel, another button or a back-cancel
	 * clears the pending request.
	 */
	private void askToModifySystemSettings(int type, int position) {
        mPermissionRequestType = type;
        mPermissionRequestPosition = position;

		String message = getString(R.string.write_settings_permission_request);

        showMessageOKCancel(message,
        		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// The package URI makes the write-settings screen open for this app rather
					// than a list of all apps.
					intent.setData(Uri.parse("package:org.syroren.Gazimustafakemal"));
					startActivityForResult(intent, SYSTEM_SETTINGS_WRITE_REQUEST);
        			break;
				case DialogInterface.BUTTON_NEGATIVE:
					mPermissionRequestType = -1;
					mPermissionRequestPosition = -1;
					break;
				default:
					mPermissionRequestType = -1;
					mPermissionRequestPosition = -1;
					break;
                }
			}
        }, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				mPermissionRequestType = -1;
				mPermissionRequestPosition = -1;
			}
        });
	}

	/**
	 * The radio-mode counterpart of attachSeekBar: it only updates the elapsed-time text and
	 * play/pause buttons, and only when the service plays this playlist.
	 */
	private void attachCurrentTime() {
		if(isInRadioMode()) {
			if(mService != null && isSamePlaylist()) {
				// A service that is not alive has no position to show, so the counter is reset
				// instead.
				if(mService.isAlive()) {
					if(mTitle == null) {
						setStatusText(mService.getNowPlayingText());
					}
					int currentPos = mService.getCurrentPosition();
					if(currentPos != -1) {
						setTimeCurrent(formatCounterString(currentPos));
					} else {
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					// The one-second loop is only started while playing; otherwise the counter
					// stays frozen at the value just set.
					if(mService.isPlaying()) {
						if(mTimeCurrent != null) {
							mTimeCurrent.postDelayed(onEverySecond, 1000);
						}
					}
				} else {
					setTimeCurrent(INITIAL_COUNTER_STRING);
				}
				updatePlayPauseMediaButtons(mService.isPlaying());
			}
		}
	}
	
	/**
	 * The seek bar is looked up again on every call because onStop clears the reference. It is
	 * enabled only when the service plays this playlist: max is set to the duration, progress to
	 * the position, the one-second loop starts if playing, and a listener seeks on user drags.
	 * Otherwise it is disabled, so dragging cannot seek another playlist's track.
	 */
	private void attachSeekBar() {
		mSeekBar = findViewById(R.id.seekbar);
		if(mSeekBar != null) {
			if(mService != null && isSamePlaylist()) {
				mSeekBar.setEnabled(true);
				if(mService.isAlive()) {
					mSeekBar.setMax(mService.getDuration());
					if(mTitle == null) {
						setStatusText(mService.getNowPlayingText());
					}
					int currentPos = mService.getCurrentPosition();
					if(currentPos != -1) {
						mSeekBar.setProgress(currentPos);
						setTimeCurrent(formatCounterString(currentPos));
					} else {
						mSeekBar.setProgress(0);
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					// A duration of -1 shows 0:00 as the total instead of a negative time.
					int duration = mService.getDuration();
					if(duration != -1) {
						setTimeTotal(formatCounterString(duration));
					} else {
						setTimeTotal(INITIAL_COUNTER_STRING);
					}
					if(mService.isPlaying()) {
						mSeekBar.postDelayed(onEverySecond, 1000);
					}
				} else {
					mSeekBar.setProgress(0);
				}

				mSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek; progress set by code (the timer and broadcasts)
						// also fires this callback but must not loop back into seekTo.
						if(fromUser && mService != null) {
							// The counter text follows the thumb even if the service has moved on
							// to another playlist, but the seek is only sent when it still plays
							// this one.
							if(isSamePlaylist()) {
								mService.seekTo(progress);
							}
							setTimeCurrent(formatCounterString(progress));
						}
					}
		
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
		
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				
				// Runs after the listener is set, so the buttons match the service state whenever
				// the bar is enabled.
				updatePlayPauseMediaButtons(mService.isPlaying());
			} else {
				mSeekBar.setEnabled(false);
			}
		}
	}

	private void bindToAudioCache() {
		// The two flags stop a second bind while one is pending or live; BIND_AUTO_CREATE creates
		// the service if it is not running.
		if (mBoundToCache == false && mBindingToCache == false) {
			mBindingToCache = true;
			Intent intent = new Intent("org.syroren.Gazimustafakemal.AudioCache.action.START", null,
					this, AudioCacheService.class);
			bindService(intent, mAudioCacheConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void bindToAudioService() {
		if (mBound == false && mBinding == false) {
			mBinding = true;
			Intent intent = new Intent("org.syroren.Gazimustafakemal.audio.action.START", null, this,
					AudioService.class);
			// The player type also travels in the bind intent so the service knows it from its
			// first bind.
			intent.putExtra("org.syroren.Gazimustafakemal.extra.PLAYER_TYPE", mPlayerType);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * False when the cache service is not bound or the name is null or empty; otherwise it checks
	 * the disk at the path the cache service reports for that file.
	 */
	private boolean cacheFileExists(String audioFile) {
		boolean result = false;
		if(mAudioCacheService != null) {
			if(audioFile != null && audioFile.length() > 0) {
				String cacheFileName = mAudioCacheService.getCacheFilePath(audioFile);
				File f = new File(cacheFileName);
				result = f.exists();
			}
		}
		return result;
	}
	
	/**
	 * True only for statuses outside QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so STREAMING or
	 * STOPPED allow a download. A null status (a file the cache doesn't know) passes all four
	 * checks; an unbound cache service gives false.
	 */
	private boolean canDownload(String audioFile) {
		boolean result = false;
		if(mAudioCacheService != null) {
			CacheItem.Status status = mAudioCacheService.getStatus(audioFile);
			if(status != CacheItem.Status.QUEUED
					&& status != CacheItem.Status.DOWNLOADING
					&& status != CacheItem.Status.DOWNLOADED
					&& status != CacheItem.Status.PLAYING) {
				result = true;
			}
		}
		return result;
	}

	private boolean canModifySystemSettings() {
		boolean result = true;
		// Before API 23 (M) write-settings is granted at install, so the check only runs on newer
		// systems.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        result = Settings.System.canWrite(this);
		}
		return result;
	}
	
	/**
	 * Like canDownload, but a queued file may stream while one already streaming, downloading,
	 * downloaded or playing may not.
	 */
	private boolean canStream(String audioFile) {
		boolean result = false;
		if(mAudioCacheService != null) {
			CacheItem.Status status = mAudioCacheService.getStatus(audioFile);
			if(status != CacheItem.Status.STREAMING
					&& status != CacheItem.Status.DOWNLOADING
					&& status != CacheItem.Status.DOWNLOADED
					&& status != CacheItem.Status.PLAYING) {
				result = true;
			}
		}
		return result;
	}
	
	private boolean canTry7Html(String currentTrack) {
		// False for a null address and for the one whose status page last failed; any other
		// address may be tried.
		return currentTrack != null && currentTrack.equals(mLastBad7Html) == false;
	}

	/**
	 * Picks share text in this order: the service's now-playing text (skipping empty and "no
	 * track") plus the file for podcasts or live streams, then the local playlist's current item,
	 * then a listening-to line built from the screen's title.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";
		if(mService != null && mService.isAlive()) {
			String nowPlaying = mService.getNowPlayingText();
			if(nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, nowPlaying);	
			}
			AudioItem item = mService.getCurrentItem();
			if(item != null && (isInPodcastMode() || item.isShoutcast())) {
				if(listeningTo.length() > 0) {
					listeningTo = listeningTo + " ";
				}
				listeningTo = listeningTo + item.getFile();
			}
		} else if(mPlaylist != null && mPlaylist.getCurrentTrack() != Playlist.NO_TRACK) {
			AudioItem item = mPlaylist.getCurrentItem();
			listeningTo = getShareTextForItem(item);
		}

		if(listeningTo.length() == 0) {
			String activityName = ActionBarUtils.getActivityTitleFromIndex(this, mActivityIndex, R.array.activity_000_titles);
			listeningTo = getString(R.string.listening_to, activityName);
		}
		
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
		return i;
	}

	/**
	 * Share text for one list row. It returns null after a toast when there is no playlist or
	 * item, and the caller only starts the chooser for a non-null intent.
	 */
	private Intent createShareIntent(int position) {
		Intent i = null;
		if(mPlaylist != null) {
			AudioItem item = mPlaylist.getItem(position);
			if(item != null) {
				String listeningTo = getShareTextForItem(item);
				if(listeningTo.length() == 0) {
					String activityName = ActionBarUtils.getActivityTitleFromIndex(this, mActivityIndex, R.array.activity_000_titles);
					listeningTo = getString(R.string.listening_to, activityName);
				}
				i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		return i;
	}

	/**
	 * Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; each step updates service,
	 * playlist, indicator and prefs through setRepeatMode and shows the matching toast.
	 */
	private void cycleRepeatMode() {
		Playlist.RepeatMode current = getRepeatMode();
		switch(current) {
		case OFF:
			setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
			break;
		case ONE_TRACK:
			setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
			break;
		case ALL_TRACKS:
			setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
			break;
		default:
			break;
		}
	}
	
    /**
     * Asks the playlist manager service to expand remote entries. It builds an item-less Playlist
     * with the current modes, hands it over through the manager's static setPlaylist, passes the
     * resource array ids, and shows the refresh spinner. The result comes back as a
     * PLAYLIST_EXPANDED or ERROR broadcast, and both stop the spinner.
     */
    private void expandRemotePlaylistItems() {
    	Intent intent = new Intent("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.action.EXPAND", null, 
    			getApplicationContext(), Audio266800_PlaylistManager.class);
    	Playlist playlist = new Playlist.Builder(this)
    			.setFolder("Audio266800/playlist_749428_703063_266800")
    			.setPlaybackMode(getPlaybackMode())
    			.setPlaylistMode(getPlaylistMode())
    			.setRepeatMode(getRepeatMode())
				.setActivityClassName(getActivityClassNameForPlaylist())
    			.build();
    	// If no playlist could be built, the list is shown with the existing mPlaylist so the
    	// screen is not left empty.
    	if(playlist != null) {
    		Audio266800_PlaylistManager.setPlaylist(playlist);
        	intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.FILES_RES_ID", R.array.Audio266800_track_files);
        	intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio266800_track_titles);
        	intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio266800_track_descriptions);
        	intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio266800_track_types);
        	intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.FILENAME", "Audio266800_playlist.json");
        	// The expanded playlist is saved to the same JSON file that loadPlaylist reads, so the
        	// PLAYLIST_EXPANDED handler does not save it again.
        	intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		startProgress();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		initializeList();
    	}
    }
	
	/**
	 * Millisecond counts from the service become display text such as "0:00"; the formatting
	 * itself is in MathUtils.
	 */
	private static String formatCounterString(int mSec) {
		return MathUtils.formatCounterStringFromMillisecs(mSec);
	}

	private String getActivityClassNameForPlaylist() {
		// Podcast playlists name this screen's class explicitly; otherwise the runtime class name
		// is used.
		return isInPodcastMode() ? "org.syroren.Gazimustafakemal.Audio266800" : getClass().getName();
	}

	private String getFirebaseActivityTypeEventName() {
		return ACTIVITY_TYPE.toLowerCase() + "_event";
	}

	private Playlist.PlaybackMode getPlaybackMode() {
    	// AUTOMATIC whenever isInAudioMode is true, MANUAL otherwise.
    	return isInAudioMode() ? Playlist.PlaybackMode.AUTOMATIC : Playlist.PlaybackMode.MANUAL;
    }
    
    private Playlist.PlaylistMode getPlaylistMode() {
    	Playlist.PlaylistMode playlistMode;
    	if(isInMusicMode()) {
    		playlistMode = getPlaylistModeFromPrefs();
    	} else {
    		// Never shuffle radio stations or podcasts.
    		playlistMode = Playlist.PlaylistMode.SEQUENTIAL;
    	}
		// The fallback chain is local playlist, then service, then SEQUENTIAL. In music mode it
		// only runs when prefs are unavailable, because the prefs read defaults to SEQUENTIAL.
		if(playlistMode == null) {
			if(mPlaylist != null) {
    			playlistMode = mPlaylist.getPlaylistMode(); 
    		} else if(mService != null) {
    			playlistMode = mService.getPlaylistMode();
    		} else {
    			playlistMode = Playlist.PlaylistMode.SEQUENTIAL;
    		}
		}
		return playlistMode;
    }
    
    private Playlist.PlaylistMode getPlaylistModeFromPrefs() {
    	Playlist.PlaylistMode playlistMode = null;
		SharedPreferences settings = getPreferences();
		if(settings != null) {
			// A missing key yields "SEQUENTIAL", and valueOf turns it back into the enum; a stored
			// string that matches no constant makes valueOf throw IllegalArgumentException.
			String s = settings.getString(PLAYLIST_MODE, Playlist.PlaylistMode.SEQUENTIAL.name());
			if(s != null) {
				playlistMode = Playlist.PlaylistMode.valueOf(s);
			}
    	}
    	return playlistMode;
    }

	/**
	 * Distinct from Activity.getPreferences(int), which saveListPositionToPrefs uses for this
	 * activity's private list position.
	 */
	private SharedPreferences getPreferences() {
		SharedPreferences result;
		if(isInAudioMode()) {
			result = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		} else {
			result = getSharedPreferences(SOUNDBOARD_PREFS_NAME, Context.MODE_PRIVATE);
		}
		return result;
	}
	
    private Playlist.RepeatMode getRepeatMode() {
    	Playlist.RepeatMode repeatMode;
    	// Radio and podcast playlists never repeat; only the other modes read the stored choice,
    	// with the same fallback chain as getPlaylistMode.
    	if(isInRadioMode() || isInPodcastMode()) {
    		repeatMode = Playlist.RepeatMode.OFF;
    	} else {
    		repeatMode = getRepeatModeFromPrefs();
    		if(repeatMode == null) {
    			if(mPlaylist != null) {
	    			repeatMode = mPlaylist.getRepeatMode(); 
	    		} else if(mService != null) {
	    			repeatMode = mService.getRepeatMode();
	    		} else {
	    			repeatMode = Playlist.RepeatMode.OFF;
	    		}
    		}
    	}
    	return repeatMode;
    }

    private Playlist.RepeatMode getRepeatModeFromPrefs() {
    	Playlist.RepeatMode repeatMode = null;
		SharedPreferences settings = getPreferences();
		if(settings != null) {
			// As with the playlist mode, a missing key defaults to "OFF", so the fallback in
			// getRepeatMode only runs without a prefs object.
			String s = settings.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name());
			if(s != null) {
	    		repeatMode = Playlist.RepeatMode.valueOf(s);
			}
    	}
    	return repeatMode;
    }
	
	/**
	 * Maps a RingtoneManager type to its label for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeAsString(int ringtoneType) {
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * Builds "listening to" text for an item. With a title it appends the parts it has in
	 * brackets: title "Song", artist "A", album "B", date "2001" gives "Song (A, B, 2001)", and an
	 * album alone gives "Song (B)". Without a title it uses the file, and a null item yields the
	 * listening-to text around an empty string.
	 */
	private String getShareTextForItem(AudioItem item) {
		String listeningTo = "";
		String title = "";
		if(item != null) {
			title = item.getTitle();
			if(title != null && title.length() > 0) {
    			String artist = item.getArtist();
    			String album = item.getAlbum();
    			String date = item.getDate();
    			boolean haveArtist = artist != null && artist.length() > 0;
    			boolean haveAlbum = album != null && album.length() > 0;
    			boolean haveDate = date != null && date.length() > 0;
    			if(haveArtist || haveAlbum || haveDate) {
    				title = title + " (";
    				if(haveArtist) {
    					title = title + artist;
    					if(haveAlbum) {
    						title = title + ", " + album;
    					}
    					if(haveDate) {
	    					if(isInPodcastMode()) {
								// Podcast dates are parsed by DateHelper and shown as an
								// abbreviated localized date; other modes use the raw string.
								title = title + ", " + DateUtils.formatDateTime(this, DateHelper.parseDate(date).getTime(), 
																		DateUtils.FORMAT_SHOW_DATE |
																		DateUtils.FORMAT_ABBREV_ALL); 
	    					} else {
	    						title = title + ", " + date;
	    					}
    					}
    				} else if(haveAlbum) {
    					title = title + album;
    					if(haveDate) {
	    					if(isInPodcastMode()) {
								title = title + ", " + DateUtils.formatDateTime(this, DateHelper.parseDate(date).getTime(), 
																		DateUtils.FORMAT_SHOW_DATE |
																		DateUtils.FORMAT_ABBREV_ALL); 
	    					} else {
	    						title = title + ", " + date;
	    					}
    					}
    				} else if(haveDate) {
    					if(isInPodcastMode()) {
							title = title + DateUtils.formatDateTime(this, DateHelper.parseDate(date).getTime(), 
																	DateUtils.FORMAT_SHOW_DATE |
																	DateUtils.FORMAT_ABBREV_ALL); 
    					} else {
    						title = title + date;
    					}
    				}
    				title = title + ")";
    			}
    			// Podcasts and live streams get their file address appended after a space.
    			if(isInPodcastMode() || item.isShoutcast()) {
    				if(title.length() > 0) {
    					title = title + " ";
    				}
    				title = title + item.getFile();
    			}
    		} else {
    			String file = item.getFile();
    			if(file != null && file.length() > 0) {
        			title = item.getFile();
    			} else {
    				title = "";
    			}
    		}
		}
		listeningTo = getString(R.string.listening_to, title);
		return listeningTo;
	}

	/**
	 * Fetches details for the track-info dialog along three paths: a non-live asset is read
	 * through an asset file descriptor, another non-live file is read by path with
	 * MediaMetadataTask, and a live stream uses SevenTask unless its status page failed before.
	 * Each success path removes the progress dialog and shows DIALOG_TRACK_INFO; a null item only
	 * gets an error toast.
	 */
	private void getTrackInfo(final AudioItem audioItem) {
		if(audioItem != null) {
			boolean isShoutcast = audioItem.getTrackType().isShoutcast();
			if(!isShoutcast) {
				mGettingTrackInfo = audioItem;
				// Shared by both metadata tasks; a null metadata result still shows the dialog
				// with title and description only.
				MediaMetadataTaskCompletedListener l = new MediaMetadataTaskCompletedListener() {
					@Override
					public void onCompleted(MediaMetadata metadata) {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
						mGettingTrackInfo = null;
						mTrackInfoTitle = audioItem.getTitle();
						if(metadata != null) {
							mTrackInfoArtist = metadata.getArtist();
							mTrackInfoAlbum = metadata.getAlbum();
							mTrackInfoYear = metadata.getYear();
						} else {
							mTrackInfoArtist = "";
							mTrackInfoAlbum = "";
							mTrackInfoYear = "";
						}
						mTrackInfoShoutcast = ""; 
						mTrackInfoDescription = audioItem.getDescription(); 
						mTrackInfoScrollY = 0;
						mShowingTrackInfo = true;
						// The task reference is dropped before the dialog appears, so a later
						// cancel of the progress dialog finds nothing to cancel.
						mTrackInfoMetadataTask = null;
						showDialog(DIALOG_TRACK_INFO);
						AnalyticsUtils.trackAndromoEvent(getActivityTypeForAnalytics(), "Show Track Info", "MediaMetadata", null);
					}
				};
				if(audioItem.isAsset()) {
					AssetMediaMetadataTask task = new AssetMediaMetadataTask(l);
					mTrackInfoMetadataTask = task;
					try {
						String file = audioItem.getFile();
						// Asset paths are relative to the playlist folder: folder "dir" and file
						// "a.mp3" open "dir/a.mp3"; an empty folder leaves the file name as is.
						String folder = mPlaylist.getFolder();
						if(folder != null && !"".equals(folder)) {
							file = folder + "/" + file;
						}
						task.execute(getAssets().openFd(file));
					} catch (IOException e) {
						e.printStackTrace();
						mTrackInfoMetadataTask = null;
						mGettingTrackInfo = null;
						if(mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									mGettingTrackInfo = null;
									mTrackInfoMetadataTask = null;
									mTrackInfoTitle = audioItem.getTitle();
									mTrackInfoArtist = ""; 
									mTrackInfoAlbum = ""; 
									mTrackInfoYear = ""; 
									mTrackInfoShoutcast = ""; 
									mTrackInfoDescription = audioItem.getDescription(); 
									mTrackInfoScrollY = 0;
									mShowingTrackInfo = true;
									showDialog(DIALOG_TRACK_INFO);
									AnalyticsUtils.trackAndromoEvent(getActivityTypeForAnalytics(), "Show Track Info", "Error (AssetFileDescriptor)", null);
								}
							});
						}
					}
				} else {
					MediaMetadataTask task = new MediaMetadataTask(l);
					mTrackInfoMetadataTask = task;
					task.execute(audioItem.getFile());
				}
			} else {
				// For a live stream whose status page hasn't failed, SevenTask requests it;
				// onCompleted fills the stream statistics through showShoutcastTrackInfo.
				if(canTry7Html(audioItem.getFile())) {
					mGettingTrackInfo = audioItem;
					SevenTask.Listener l = new SevenTask.Listener() {
						@Override
						public void onCompleted(SevenData sevenData) {
							showShoutcastTrackInfo(audioItem, sevenData);
						}

						@Override
						public void onError(String currentTrack, int error) {
							// Remember streams whose 7.html can't be used, so it isn't requested again.
							switch(error) {
								case SevenTask.ERROR_HTTP:
								case SevenTask.ERROR_NOT_A_STATUS_PAGE:
									mLastBad7Html = currentTrack;
									break;
							}
						}
					};
					SevenTask task = new SevenTask(l);
					mTrackInfoMetadataTask = task;
					task.execute(audioItem.getFile());
				} else {
					// A stream whose status page failed before is shown without statistics,
					// skipping another request.
					showShoutcastTrackInfo(audioItem, SevenData.emptyItem());
				}
			}
		} else {
			// With no item there is nothing to show, so the progress dialog is removed by a posted
			// runnable and an error toast appears.
			if(mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
						Toast.makeText(Audio266800.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
					}
				});
			}
			AnalyticsUtils.trackAndromoEvent(getActivityTypeForAnalytics(), "Show Track Info", "Error (AudioItem null)", null);
		}
	}

	/**
	 * In audio mode it inflates the music controls into their ViewStub; with View.NO_ID the
	 * inflated root keeps the id from its own layout. It then wires each control button that
	 * exists in the layout to onClick; missing buttons are skipped.
	 */
	private void initializeActivity() {
		if(isInAudioMode()) {
			ViewStub stub = findViewById(R.id.music_controls);
			if(stub != null) {
				stub.setLayoutResource(R.layout.music_controls);
				stub.setInflatedId(View.NO_ID);
				View inflatedView = stub.inflate();
				if(inflatedView == null) {
					stub.setVisibility(View.GONE);
				}
			}
		}
		if(mPlayButton == null) {
			mPlayButton = findViewById(R.id.play);
		}
		if(mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		if(mPauseButton == null) {
			mPauseButton = findViewById(R.id.pause);
		}
		if(mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		ImageButton button = findViewById(R.id.prev);
		if(button != null) {
			button.setOnClickListener(this);
		}
		button = findViewById(R.id.next);
		if(button != null) {
			button.setOnClickListener(this);
		}
		button = findViewById(R.id.indicator_shuffle);
		if(button != null) {
			button.setOnClickListener(this);
		}
		button = findViewById(R.id.indicator_repeat);
		if(button != null) {
			button.setOnClickListener(this);
		}
	}
	
	/**
	 * Indicators are derived from getPlaylistMode and getRepeatMode, so they reflect prefs first,
	 * then the playlist or service.
	 */
	private void initializeIndicators() {
		setShuffleIndicator(getPlaylistMode());
		setRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Creates the matching adapter the first time; later calls only swap the playlist (and for
	 * podcasts the cache service) into the existing adapter. It then restores the saved scroll
	 * position and may autoplay the first track.
	 */
	private void initializeList() {
		if(mRecyclerView != null) {
			if(mRecyclerView.getAdapter() == null) {
				if(isInPodcastMode()) {
					PodcastAdapter adapter = new PodcastAdapter(this, this, this, mPlaylist, mAudioCacheService, R.layout.audio_list_row_audio266800);
					mRecyclerView.setAdapter(adapter);
				} else {
					AudioAdapter adapter = new AudioAdapter(this, this, this, mPlaylist, R.layout.audio_list_row_audio266800);
					mRecyclerView.setAdapter(adapter);
				}
			} else {
				if(isInPodcastMode()) {
					PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
					if(adapter != null) {
						adapter.setPlaylist(mPlaylist);
						if(mAudioCacheService != null) {
							adapter.setAudioCache(mAudioCacheService);
						}
					}
				} else {
					AudioAdapter adapter = (AudioAdapter) mRecyclerView.getAdapter();
					if(adapter != null) {
						adapter.setPlaylist(mPlaylist);
					}
				}
			}
			// The scroll position comes from the index saved in onPause or before a refresh, so a
			// rebuilt list opens where the user left it.
			setListPositionFromPrefs();
			// The same one-time autoplay rule as in onServiceConnected: whichever of the two first
			// sees both a playlist and a service consumes the flag.
			if(mAutoplayFirstTrack && mPlaylist != null && mService != null) {
				boolean isStopped = mService.isStopped();
				boolean isPaused = mService.isPaused();
				boolean playlistsAreSame = mPlaylist.hasSameIds(mService.getPlaylist());
				if(isStopped || (isPaused && !playlistsAreSame)) {
					playTrack(0);
				}
				mAutoplayFirstTrack = false;
			}
		}
	}
	
	/**
	 * True only for DOWNLOADING; the context menu uses it to offer Cancel download.
	 */
	private boolean isDownloading(String audioFile) {
		boolean result = false;
		if(mAudioCacheService != null) {
			CacheItem.Status status = mAudioCacheService.getStatus(audioFile);
			if(status == CacheItem.Status.DOWNLOADING) {
				result = true;
			}
		}
		return result; 
	}

	/**
	 * True for QUEUED or DOWNLOADING; false when the cache service is not bound.
	 */
	private boolean isDownloadingOrQueued(String audioFile) {
		boolean result = false;
		if(mAudioCacheService != null) {
			CacheItem.Status status = mAudioCacheService.getStatus(audioFile);
			if(status == CacheItem.Status.QUEUED
						|| status == CacheItem.Status.DOWNLOADING) {
				result = true;
			}
		}
		return result; 
	}

	private static boolean isExternalStorageReadable() {
		boolean result = false;
		
		String state = Environment.getExternalStorageState();

		// A read-only mount still counts as readable.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    result = true;
		}
		
		return result;
	}

	private static boolean isExternalStorageWriteable() {
		boolean result = false;
		
		String state = Environment.getExternalStorageState();

		// Only a read-write mount counts as writable; setAsRingtone refuses to run without it.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			result = true;
		}
		return result;
	}

	/**
	 * These mode predicates return fixed values (music and audio true; podcast, radio and sound
	 * board false), and they decide which branches run throughout the class.
	 */
	private boolean isInMusicMode() {
		return true;
	}

	private boolean isInPodcastMode() {
		return false;
	}
	private boolean isInRadioMode() {
		return false;
	}
	
	private boolean isInAudioMode() {
		return true;
	}

	private boolean isInSoundBoardMode() {
		return false;
	}

	/**
	 * A device whose telephony service can't be obtained is treated as a phone; only a reported
	 * PHONE_TYPE_NONE counts as not a phone.
	 */
	private boolean isPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Compares playlist ids, not contents; false when the service is unbound or there is no local
	 * playlist. Most UI updates from the service are gated on this.
	 */
	private boolean isSamePlaylist() {
		boolean result = false;
		if(mService != null && mPlaylist != null) {
			if(mPlaylist.hasSameIds(mService.getPlaylist())) {
				result = true;
			}
		}
		return result;
	}
    
    /**
     * Scans every running service for one whose class name matches exactly; a null or empty name
     * gives false.
     */
    private boolean isServiceRunning(String serviceClassName) {
    	boolean result = false;
    	if(serviceClassName != null && !"".equals(serviceClassName)) {
    		final ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
    			if(serviceClassName.equals(service.service.getClassName())) {
    				result = true;
    				break;
    			}
    		}
    	}
    	return result;
    }
	
    /**
     * Asks the playlist manager to load the saved JSON playlist with the given age limit; the
     * result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers an
     * expansion.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
    	Intent intent = new Intent("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.action.LOAD", null, this,
    			Audio266800_PlaylistManager.class);
    	intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.FILENAME", "Audio266800_playlist.json");
    	intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    	startService(intent);
    }
	
	/**
	 * Marks the track current, fetches its item from the adapter, pushes the playlist to the
	 * service and starts the service's play action with the track index. A started service keeps
	 * playing after the activity unbinds. It binds if needed, otherwise it re-attaches the seek
	 * bar.
	 */
	private void playTrack(int position) {
		if(mPlaylist != null) {
			mPlaylist.setCurrentTrack(position);
		}
		AudioItem item = null;
		if(isInPodcastMode()) {
			PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
			if(adapter != null) {
				// The item is read through the adapter, so nothing is played when no adapter has
				// been set yet.
				item = (AudioItem) adapter.getItem(position);
			}
		} else {
			AudioAdapter adapter = (AudioAdapter) mRecyclerView.getAdapter();
			if(adapter != null) {
				item = (AudioItem) adapter.getItem(position);
			}
		}
		if(item != null && mService != null) {
			mService.setPlaylist(mPlaylist);
			mService.setPlayerType(mPlayerType);
			mService.setUseAudioCache(isInPodcastMode());
			Intent i = new Intent(mService.getPlayAction(), null, this,	mService.getClass());
			i.putExtra("org.syroren.Gazimustafakemal.extra.TRACK_INDEX", position);
			if(isInPodcastMode() && mAudioCacheService != null) {
				// Podcast tracks resume from the offset the cache stored; a negative value means
				// none, and the extra is then left out.
				int seekPosition = mAudioCacheService.getSeek(item.getFile());
				if(seekPosition >= 0) {
					i.putExtra("org.syroren.Gazimustafakemal.extra.SEEK_TO", seekPosition);
				}
			}

			startService(i);
			// Clearing mTitle makes the next attach call reload the now-playing text from the
			// service.
			mTitle = null;
			
			if(!mBound) {
				// Setting mBinding here lets unbindFromAudioService release this bind as well.
				mBinding = true;
				bindService(i, mConnection, Context.BIND_AUTO_CREATE);
			} else {
				attachSeekBar();
			}
		}
	}
	
	private void refreshAudioCache() {
		// Each call starts a fresh task and drops the previous reference, so onStop can only
		// cancel the latest one.
		mRefreshAudioCacheTask = new RefreshAudioCacheTask();
		if(mRefreshAudioCacheTask != null) {
			mRefreshAudioCacheTask.execute();
		}
	}
	
	private void registerAudioCacheServiceReceiver() {
		// The null check stops a second registration of the same receiver; the filter covers
		// download, status, delete, load, cancel and error broadcasts from the cache service.
		if(mAudioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("org.syroren.Gazimustafakemal.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("org.syroren.Gazimustafakemal.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("org.syroren.Gazimustafakemal.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("org.syroren.Gazimustafakemal.AudioCache.broadcast.DELETED");
			filter.addAction("org.syroren.Gazimustafakemal.AudioCache.broadcast.LOADED");
			filter.addAction("org.syroren.Gazimustafakemal.AudioCache.broadcast.CANCELLED");
			filter.addAction("org.syroren.Gazimustafakemal.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if(mAudioCacheServiceReceiver != null) {
				registerReceiver(mAudioCacheServiceReceiver, filter);
			}
		}
	}

	private void registerAudioServiceReceiver() {
		// Registered in onStart and unregistered in onStop, so service broadcasts are only handled
		// while the activity is visible.
		if(mAudioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("org.syroren.Gazimustafakemal.broadcast.STATE_CHANGED");
			filter.addAction("org.syroren.Gazimustafakemal.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("org.syroren.Gazimustafakemal.broadcast.POSITION_CHANGED");
			filter.addAction("org.syroren.Gazimustafakemal.broadcast.TRACK_CHANGED");
			filter.addAction("org.syroren.Gazimustafakemal.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioServiceReceiver = new AudioServiceReceiver();
			if(mAudioServiceReceiver != null) {
				registerReceiver(mAudioServiceReceiver, filter);
			}
		}
	}

	private void registerPlaylistManagerReceiver() {
	    // Listens for the playlist manager's loaded, not-loaded, saved, expanded and error
	    // broadcasts.
	    if(mPlaylistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        mPlaylistManagerReceiver = new PlaylistManagerReceiver();
	        if(mPlaylistManagerReceiver != null) {
	        	registerReceiver(mPlaylistManagerReceiver, filter);
	        }
	    }
	}

	private void registerSetRingtoneReceiver() {
		// Subscribes to the ringtone service's success and error broadcasts while the activity is
		// started.
		if(mSetRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("org.syroren.Gazimustafakemal.SetRingtoneService.RINGTONE_SET");
			filter.addAction("org.syroren.Gazimustafakemal.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mSetRingtoneReceiver = new SetRingtoneReceiver();
			if(mSetRingtoneReceiver != null) {
				registerReceiver(mSetRingtoneReceiver, filter);
			}
		}
	}

	/**
	 * Last step before setting a sound. Without the storage permission it either explains first
	 * (if the system asks for a rationale) and then requests it, or requests it directly, with the
	 * type as request code. With the permission it calls setAsRingtone at once and clears the
	 * pending request.
	 */
	private void requestWriteExternalStoragePermission(int type, int position) {
		mPermissionRequestType = type;
		mPermissionRequestPosition = position;
		if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);

		        showMessageOKCancel(message,
		        		new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
								case DialogInterface.BUTTON_POSITIVE:
									// The pending type read back from the field becomes the
									// request code, so onRequestPermissionsResult maps it back to
									// a ringtone type.
									ActivityCompat.requestPermissions(Audio266800.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											mPermissionRequestType);
				        			break;
								case DialogInterface.BUTTON_NEGATIVE:
									mPermissionRequestType = -1;
									mPermissionRequestPosition = -1;
									break;
								default:
									mPermissionRequestType = -1;
									mPermissionRequestPosition = -1;
									break;
				                }
							}
		        		}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								mPermissionRequestType = -1;
								mPermissionRequestPosition = -1;
							}
		        		});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		} else {
			// Request type 1, 2 or 3 maps to ringtone, notification or alarm; other values set
			// nothing but still clear the pending fields.
			switch (type) {
				case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_RINGTONE);
					break;
				case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_ALARM);
					break;
			}
			mPermissionRequestType = -1;
			mPermissionRequestPosition = -1;
		}
	}

	/**
	 * Saves the first fully visible row, or 0 when none is fully visible, together with the
	 * playlist's player state and current track.
	 */
	private void saveListPositionToPrefs() {
		if(mLayoutManager != null) {
			int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
			if(position == RecyclerView.NO_POSITION) {
				position = 0;
			}
			
			// Passing MODE_PRIVATE selects the Activity's private per-activity preferences.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if(settings != null) {
				SharedPreferences.Editor edit = settings.edit();
				if(edit != null) {
					edit.putInt("listIndex", position);
					if(mPlaylist != null) {
						edit.putString("playerState", mPlaylist.getPlayerState().name());
						edit.putInt("currentTrack", mPlaylist.getCurrentTrack());
					}
					// commit writes synchronously, so the value is on disk before the refresh or
					// pause continues.
					edit.commit();
				}
			}
		}
	}
	
    /**
     * The playlist is handed over through the manager's static slot before the SAVE request
     * starts, since the intent carries only the file name.
     */
    private void savePlaylist() {
		Intent intent = new Intent("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.action.SAVE", null, this,
				Audio266800_PlaylistManager.class);
		intent.putExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.FILENAME", "Audio266800_playlist.json");
		Audio266800_PlaylistManager.setPlaylist(mPlaylist);
		startService(intent);
	}

    /**
     * Persists the chosen mode by enum name; getPlaylistModeFromPrefs reads it back.
     */
    private void savePlaylistModeToPrefs(Playlist.PlaylistMode playlistMode) {
    	SharedPreferences settings = getPreferences();
    	if(settings != null) {
    		SharedPreferences.Editor edit = settings.edit();
    		if(edit != null) {
    			edit.putString(PLAYLIST_MODE, playlistMode.name());
				edit.commit();
			}
		}
    }

    /**
     * Persists the repeat mode by enum name for getRepeatModeFromPrefs.
     */
    private void saveRepeatModeToPrefs(Playlist.RepeatMode repeatMode) {
    	SharedPreferences settings = getPreferences();
    	if(settings != null) {
    		SharedPreferences.Editor edit = settings.edit();
    		if(edit != null) {
    			edit.putString(REPEAT_MODE, repeatMode.name());
				edit.commit();
			}
		}
    }
    
	/**
	 * Checks, in order, that external storage is writable, the playlist exists, the position is
	 * valid and the track is not a live stream. It then sends the item, its folder and the type to
	 * SetRingtoneService; each failure shows its own toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if(isExternalStorageWriteable()) {
			if (mPlaylist != null) {
				AudioItem item = null;
				if(mPlaylist.isValidTrack(position)) {
					item = mPlaylist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isShoutcast()) {
						String ringtoneTypeAsString = getRingtoneTypeAsString(ringtoneType);
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeAsString),
								Toast.LENGTH_LONG).show();
					} else {
						// A non-phone may set notification and alarm sounds but not the ringtone:
						// on a device with isPhone false, TYPE_NOTIFICATION passes and
						// TYPE_RINGTONE gets the toast.
						if(isPhone() || (!isPhone() && ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("org.syroren.Gazimustafakemal.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("org.syroren.Gazimustafakemal.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
							intent.putExtra("org.syroren.Gazimustafakemal.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneTypeAsString = getRingtoneTypeAsString(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeAsString),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void setListPositionFromPrefs() {
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if(settings != null) {
			// Defaults to 0, so a first visit starts at the top of the list.
			int listIndex = settings.getInt("listIndex", 0);
			if(mLayoutManager != null) {
				mLayoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * A value of -1 means use the primary text color of the toolbar theme; otherwise the given
	 * color. The disabled tint is derived from it when the theme is available, then applied to
	 * play, pause, prev, next and the texts. Shuffle and repeat start with the disabled tint until
	 * their indicators are set.
	 */
	private void setMediaControlColors(int colorPrimary) {
		if(colorPrimary == -1) {
			int resId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
			if(resId != 0) {
				mediaControlsColor = ThemeUtils.getTextColorPrimary(ThemeUtils.getThemedContext(this, resId));
			}
		} else {
			mediaControlsColor = colorPrimary;
		}

		// Without a toolbar theme the disabled tint equals the normal one, so the indicators look
		// the same in both states.
		mediaControlsColorDisabled = mediaControlsColor;
		int resId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
		if(resId != 0) {
			mediaControlsColorDisabled = ThemeUtils.getDisabledColor(ThemeUtils.getThemedContext(this, resId), mediaControlsColor);
		}

		ImageView imageView = findViewById(R.id.play);
		if(imageView != null) {
			imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = findViewById(R.id.pause);
		if(imageView != null) {
			imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(mediaControlsColor);
		}
		textView = findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(mediaControlsColor);
		}
		
		imageView = findViewById(R.id.prev);
		if(imageView != null) {
			imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = findViewById(R.id.next);
		if(imageView != null) {
			imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = findViewById(R.id.indicator_shuffle);
		if(imageView != null) {
			imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
		}
		imageView = findViewById(R.id.indicator_repeat);
		if(imageView != null) {
			imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
		}
		
		textView = findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(mediaControlsColor);
		}
	}

	private void setMediaControlsBackgroundColor(int toolbarBackgroundColor) {
		// -1 means no color was supplied, and the controls keep their layout background.
		if (toolbarBackgroundColor != -1) {
			mediaControlsBackgroundColor = toolbarBackgroundColor;
			LinearLayout linearLayout = findViewById(R.id.music_controls);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(mediaControlsBackgroundColor);
			}
		}
	}

	/**
	 * In music mode it applies the mode to the local playlist, reshuffling it for SHUFFLE, then to
	 * the service's playlist. For SHUFFLE the service copies the local order, so both play the
	 * same sequence, and shuffles on its own if copySequence fails. It updates the indicator,
	 * saves the mode and toasts. Radio mode skips shuffling and the indicator.
	 */
	private void setPlaylistMode(Playlist.PlaylistMode playlistMode, String toastText) {
		if(isInMusicMode()) {
	    	if(mPlaylist != null) {
	    		mPlaylist.setPlaylistMode(playlistMode);
	    		if(playlistMode == Playlist.PlaylistMode.SHUFFLE) {
	    			mPlaylist.shuffleSequence();
	    		}
	    	}
	    	Playlist playlist = null;
	    	if(mService != null) {
	    		playlist = mService.getPlaylist();
	    	}
	    	if(playlist != null) {
	    		playlist.setPlaylistMode(playlistMode);
	    		if(playlistMode == Playlist.PlaylistMode.SHUFFLE) {
	    			boolean result = true;
	    			if(mPlaylist != null) {
	    				result = playlist.copySequence(mPlaylist);
	    			}
	    			if(!result) {
	    				playlist.shuffleSequence();
	    			}
	    		}
	    	}
	    	setShuffleIndicator(playlistMode);
	    	savePlaylistModeToPrefs(playlistMode);
	    	// Options-menu callers pass null, so only the indicator-button path shows a toast.
	    	if(toastText != null && toastText.length() > 0) {
			    statusToast(toastText);
	    	}
		} else if(isInRadioMode()) {
	    	if(mPlaylist != null) {
	    		mPlaylist.setPlaylistMode(playlistMode);
	    	}
	    	Playlist playlist = null;
	    	if(mService != null) {
	    		playlist = mService.getPlaylist();
	    	}
	    	if(playlist != null) {
	    		playlist.setPlaylistMode(playlistMode);
	    	}
	    	savePlaylistModeToPrefs(playlistMode);
	    	if(toastText != null && toastText.length() > 0) {
			    statusToast(toastText);
	    	}
		}
    }

	/**
	 * OFF and unknown modes use the plain icon with the disabled tint; ONE_TRACK uses the
	 * repeat-one icon, and ALL_TRACKS the plain icon with the active tint.
	 */
	private void setRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView imageView = findViewById(R.id.indicator_repeat);
		if(imageView != null) {
			switch(repeatMode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
					imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	
	/**
	 * Applies the mode to the service first and then to the local playlist so both agree, then
	 * updates the indicator and prefs; a null or empty toast text shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
    	if(mService != null) {
    		mService.setRepeatMode(repeatMode);
    	}
    	if(mPlaylist != null) {
    		mPlaylist.setRepeatMode(repeatMode);
    	}
    	setRepeatIndicator(repeatMode);
    	saveRepeatModeToPrefs(repeatMode);
    	if(toastText != null && toastText.length() > 0) {
		    statusToast(toastText);
    	}
	}
	
	/**
	 * SHUFFLE only changes the tint and keeps whatever drawable the button already has; the other
	 * modes reset the icon and use the disabled tint.
	 */
	private void setShuffleIndicator(Playlist.PlaylistMode playlistMode) {
		ImageButton button = findViewById(R.id.indicator_shuffle);
		if(button != null) {
			switch(playlistMode) {
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					button.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * The text is kept in mStatusText even when the title view can't be found, so
	 * onSaveInstanceState still saves it.
	 */
	private void setStatusText(String statusText) {
		mStatusText = statusText;
		if(mTitle == null) {
			mTitle = findViewById(R.id.track_title);
		}
		if(mTitle != null) {
			mTitle.setText(statusText);
		}
	}
	
	private void setTimeCurrent(String text) {
		if(mTimeCurrent == null) {
			mTimeCurrent = findViewById(R.id.time_current);
		}
		if(mTimeCurrent != null) {
			mTimeCurrent.setText(text);
		}
	}
	
	private void setTimeTotal(String text) {
		if(mTimeTotal == null) {
			mTimeTotal = findViewById(R.id.time_total);
		}
		if(mTimeTotal != null) {
			mTimeTotal.setText(text);
		}
	}
	
	private void setTrackInfoFromSevenData(AudioItem audioItem, SevenData sevenData) {
		// SevenData.emptyItem() is compared by reference; that shared instance, like null, means
		// no status data.
		if(sevenData != null && sevenData != SevenData.emptyItem()) {
			String lineSeparator = System.getProperty("line.separator");
			if(sevenData.getSongTitle().length() > 0) {
				// A known song is shown under the station title after a blank line: "Station" and
				// song "Tune" become "Station", an empty line, then "Tune".
				mTrackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + sevenData.getSongTitle();
			} else {
				mTrackInfoTitle = audioItem.getTitle();
			}
			// Five lines: online or offline (any non-zero stream status counts as online), current
			// and unique listeners, peak, maximum and bitrate.
			mTrackInfoShoutcast = (sevenData.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) :
				getString(R.string.metadata_status_offline)) 
					+ lineSeparator +
					getString(R.string.metadata_current_listeners, sevenData.getCurrentListeners(), sevenData.getUniqueListeners())
					+ lineSeparator +
					getString(R.string.metadata_peak_listeners, sevenData.getPeakListeners())
					+ lineSeparator +
					getString(R.string.metadata_max_listeners, sevenData.getMaxListeners()) 
					+ lineSeparator +
					getString(R.string.metadata_bitrate, sevenData.getBitrate());
		} else {
			mTrackInfoTitle = audioItem.getTitle();
			mTrackInfoShoutcast = "";
		}
		// Live streams have no artist, album or year, so those sections are hidden by
		// onPrepareDialog.
		mTrackInfoArtist = ""; 
		mTrackInfoAlbum = ""; 
		mTrackInfoYear = ""; 
		mTrackInfoDescription = audioItem.getDescription();
	}

    /**
     * OK and Cancel share one click listener that tells them apart by which; the cancel listener
     * covers back or outside taps.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener,
    								DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,  onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }
    
	/**
	 * The task references are cleared at once, and the dialog work is posted through mHandler so
	 * it runs on the handler's thread.
	 */
	private void showShoutcastTrackInfo(final AudioItem audioItem, final SevenData sevenData) {
		mTrackInfoMetadataTask = null;
		mGettingTrackInfo = null;
		if(mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					setTrackInfoFromSevenData(audioItem, sevenData);
					mTrackInfoScrollY = 0;
					mShowingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					// The analytics label depends on whether this address is still allowed; the
					// path that skipped a known bad status page reports "Invalid 7.html".
					if(canTry7Html(audioItem.getFile())) {
						AnalyticsUtils.trackAndromoEvent(getActivityTypeForAnalytics(), "Show Track Info", "Valid 7.html", null);
					} else {
						AnalyticsUtils.trackAndromoEvent(getActivityTypeForAnalytics(), "Show Track Info", "Invalid 7.html", null);
					}
				}
			});
		}
	}
	
	/**
	 * If the refresh item exists, its expanded action view shows progress; otherwise the request
	 * is remembered until onCreateOptionsMenu finds the item.
	 */
	private void startProgress() {
		if(mRefresh != null) {
			MenuItemCompat.expandActionView(mRefresh);
			mStartProgressWhenActionReady = false;
		} else {
			mStartProgressWhenActionReady = true;
		}
	}

    private void startTimeBlink() {
    	if(mBlinker != null) {
    		mBlinker.start();
    	}
    }
	
    /**
     * One Toast is reused, so rapid changes replace the shown text instead of queueing several
     * toasts.
     */
    private void statusToast(String text) {
		if(text != null && text.length() > 0) {
		    if(mToast == null) {
		    	mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		    }
		    if(mToast != null) {
				mToast.setText(text);
				mToast.show();
		    }
		}
    }
    
    /**
     * The deferred flag is cleared as well, so a menu created later doesn't restart the spinner.
     */
    private void stopProgress() {
		if(mRefresh != null) {
			MenuItemCompat.collapseActionView(mRefresh);
		}
		mStartProgressWhenActionReady = false;
	}
    
	/**
	 * Resets the seek bar and counter to the start; used when the service reports Stopped.
	 */
	private void stopSeekBar() {
		if(mSeekBar == null) {
			mSeekBar = findViewById(R.id.seekbar);
		}
		if(mSeekBar != null) {
			mSeekBar.setProgress(0);
		}
		setTimeCurrent(INITIAL_COUNTER_STRING);
	}

	private void stopTimeBlink() {
		// Forcing visibility after stopping keeps the counter from being left hidden mid-blink.
		if(mBlinker != null && mTimeCurrent != null) {
			mBlinker.stop();
			mTimeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Lines up p with the service when the service's playlist has the same ids but different
	 * content. It finds the service's real current item in p: first the service playlist's current
	 * index if its file matches, else p.find, else p.findByFile, and sets that index as current.
	 * It then copies the player state and hands p to the service; different ids return early.
	 */
	private void synchronizeWithService(Playlist p) {
		if(mService != null && p != null) {
			Playlist servicePlaylist = mService.getPlaylist();
			if(servicePlaylist != null) {
				Playlist.logOutGuts(p, servicePlaylist);
				if(!servicePlaylist.equalsIgnorePlayerState(mPlaylist)) {
					if(!servicePlaylist.hasSameIds(p)) {
						return;
					}
					int serviceTrack = -1;
					int currentServiceTrack = servicePlaylist.getCurrentTrack();
					if(currentServiceTrack != Playlist.NO_TRACK) {
						AudioItem item1 = servicePlaylist.getItem(currentServiceTrack);
						AudioItem item2 = mService.getCurrentItem();
						// For example, if the service playlist's current index 3 holds "c.mp3" but
						// the service plays "b.mp3", index 3 is rejected and "b.mp3" is searched
						// for in p.
						if(AudioItem.haveSameFile(item1, item2)) {
							serviceTrack = currentServiceTrack;
						}
					}
					if(serviceTrack == -1) {
						AudioItem currentServiceItem = mService.getCurrentItem();
						if(currentServiceItem != null) {
							int newTrackIndex = p.find(currentServiceItem);
							if(newTrackIndex != -1) {
								serviceTrack = newTrackIndex;
							} else {
								newTrackIndex = p.findByFile(currentServiceItem.getFile());
								if(newTrackIndex != -1) {
									serviceTrack = newTrackIndex;
								}
							}
						}
					}
					// A -1 from every search fails isValidTrack, so p keeps its own current track.
					if(p.isValidTrack(serviceTrack)) {
						p.setCurrentTrack(serviceTrack);
					}
				}
				p.setPlayerState(mService.getState());
			}
			// Reached both when the contents already matched and when the service has no playlist;
			// in both cases the service switches to p.
			mService.setPlaylist(p);
			mService.setPlayerType(mPlayerType);
		}
	}
	
	private void unbindFromAudioCache() {
		// Unbinding is only done when a bind is pending or live; after it, mService still holds
		// the last instance.
		if(mBoundToCache || mBindingToCache) {
			unbindService(mAudioCacheConnection);
			mBoundToCache = false;
			mBindingToCache = false;
		}
	}
	
	private void unbindFromAudioService() {
		if(mBound || mBinding) {
			unbindService(mConnection);
			mBound = false;
			mBinding = false;
		}
	}

	private void unregisterAudioCacheServiceReceiver() {
		// Clearing the field lets the matching register method register it again later.
		if(mAudioCacheServiceReceiver != null) {
			unregisterReceiver(mAudioCacheServiceReceiver);
			mAudioCacheServiceReceiver = null;
		}
	}
	
	private void unregisterAudioServiceReceiver() {
		if(mAudioServiceReceiver != null) {
			unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver = null;
		}
	}

	private void unregisterPlaylistManagerReceiver() {
	    if(mPlaylistManagerReceiver != null) {
	        unregisterReceiver(mPlaylistManagerReceiver);
	        mPlaylistManagerReceiver = null;
	    }
	}
	
	private void unregisterSetRingtoneReceiver() {
		if(mSetRingtoneReceiver != null) {
			unregisterReceiver(mSetRingtoneReceiver);
			mSetRingtoneReceiver = null;
		}
	}
	
	/**
	 * Shows pause only when the service is playing this playlist; exactly one of play and pause is
	 * visible when both buttons exist.
	 */
	private void updatePlayPauseMediaButtons(boolean servicePlaying) {
		boolean playing = servicePlaying ? isSamePlaylist() : false;
		if(mPlayButton == null) {
			mPlayButton = findViewById(R.id.play);
		}
		if(mPlayButton != null) {
			if(playing) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}
		if(mPauseButton == null) {
			mPauseButton = findViewById(R.id.pause);
		}
		if(mPauseButton != null) {
			if(playing) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds a row's context menu only for a valid position; each entry uses the action as group
	 * id and the position as item id. Audio mode adds Track info. Non-podcast rows get ringtone
	 * (on phones only), notification, alarm and share entries, as their switches allow. Podcast
	 * rows get download, stream, playback and delete entries based on cache status.
	 */
	@Override
	public void createContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, int position) {
		if(mPlaylist != null && mPlaylist.isValidTrack(position)) {
			AudioItem item = mPlaylist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				if(isInAudioMode())
					menu.add(ID_CONTEXT_MENU_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(isInPodcastMode()) {
				if(mAudioCacheService != null) {
					// Download options only for remote, non-live files that aren't cached yet
					if(item != null && item.isStreaming() && !item.isShoutcast()
									&& !mAudioCacheService.isCached(item.getFile())) {
						if(mDownloadEnabled && canDownload(item.getFile())) {
							CacheItem.Status status = mAudioCacheService.getStatus(item.getFile());
							// Download and play is left out while the file is streaming; a plain
							// download is still offered.
							if(status != CacheItem.Status.STREAMING) {
								menu.add(ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}
							menu.add(ID_CONTEXT_MENU_DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_download);
						}
						if(isDownloading(item.getFile())) {
							menu.add(ID_CONTEXT_MENU_CANCEL_DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
						}
						if(canStream(item.getFile())) {
							menu.add(ID_CONTEXT_MENU_STREAM, position, Menu.NONE, R.string.audio_context_menu_stream);
						}
						
						boolean isCurrentTrack = false;
						if(mService != null && mPlaylist.hasSameIds(mService.getPlaylist())) {
							if(mPlaylist.isCurrentTrack(position)) {
								isCurrentTrack = true;
							}						
						}
						
						// Pause and Stop are only offered for the row the service is currently
						// playing from this playlist.
						if(isCurrentTrack && mService.isPlaying()) {
							menu.add(ID_CONTEXT_MENU_PAUSE, position, Menu.NONE, R.string.audio_context_menu_pause);
						}
						
						if(isCurrentTrack && (mService.isPlaying() || mService.isPaused())) {
							menu.add(ID_CONTEXT_MENU_STOP, position, Menu.NONE, R.string.audio_context_menu_stop);
							if(mService != null && mService.getCurrentPosition() > 0) {
								menu.add(ID_CONTEXT_MENU_REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						} else {
							int currentPosition = mAudioCacheService.getSeek(item.getFile());
							if(currentPosition > 0) {
								menu.add(ID_CONTEXT_MENU_REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						boolean isCurrentTrack = false;
						if(mService != null && mPlaylist.hasSameIds(mService.getPlaylist())) {
							if(mPlaylist.isCurrentTrack(position)) {
								isCurrentTrack = true;
							}						
						}
						// Cached or local podcast rows use the playlist's recorded player state
						// instead of asking the service.
						AudioService.State playerState = mPlaylist.getPlayerState();
						if(!isCurrentTrack || playerState != AudioService.State.Playing) {
							menu.add(ID_CONTEXT_MENU_PLAY, position, Menu.NONE, R.string.audio_context_menu_play);
						}
						if(isCurrentTrack) {
							// If the file is playing/paused, add the option to pause or stop.
							if(playerState == AudioService.State.Playing || playerState == AudioService.State.Preparing) {
								menu.add(ID_CONTEXT_MENU_PAUSE, position, Menu.NONE, R.string.audio_context_menu_pause);
							}
							
							if(playerState != AudioService.State.Stopped) {
								menu.add(ID_CONTEXT_MENU_STOP, position, Menu.NONE, R.string.audio_context_menu_stop);
							}

							if(mService != null && mService.getCurrentPosition() > 0) {
								menu.add(ID_CONTEXT_MENU_REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						} else {
							int currentPosition = mAudioCacheService.getSeek(item.getFile());
							if(currentPosition > 0) {
								menu.add(ID_CONTEXT_MENU_REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						}
						// Delete is only offered once the file is in the cache.
						if(item != null && mAudioCacheService.isCached(item.getFile())) {
							menu.add(ID_CONTEXT_MENU_DELETE, position, Menu.NONE, R.string.audio_context_menu_delete);
						}
					}
				}
				
				if(bContextShareEnabled)
					menu.add(ID_CONTEXT_MENU_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
			} else {
				if(bContextRingtoneEnabled && isPhone()) {
					menu.add(ID_CONTEXT_MENU_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
				}
				if(bContextNotificationSoundEnabled)
					menu.add(ID_CONTEXT_MENU_NOTIFICATION_SOUND, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
				if(bContextAlarmSoundEnabled)
					menu.add(ID_CONTEXT_MENU_ALARM_SOUND, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
				if(bContextShareEnabled)
					menu.add(ID_CONTEXT_MENU_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
	
    /**
     * Analytics reports this screen by its title resource and by the type "Audio".
     */
    @Override protected String getActivityTitleForAnalytics() { return getString(R.string.Audio266800_activity_title); }
    @Override protected String getActivityTypeForAnalytics() { return ACTIVITY_TYPE; }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
		// Class names of the screens that may act as this activity's parent; the same array also
		// gives mActivityIndex.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
    protected boolean isParentReachable() {
	    return mParentCheck.isParentReachable(this, "material");
	}

	@Override
    protected boolean isToolbarEnabled() {
        return true;
    }

	/**
	 * Negative positions are ignored. Podcast rows relaunch this activity for the chosen track
	 * with CLEAR_TOP after an interstitial, passing the playlist through the manager's static
	 * slot; other rows play at once and record a Play event.
	 */
	@Override
	public void itemClicked(int position) {
		if(position >= 0) {
			if(isInPodcastMode()) {
				Intent intent = new Intent(this, Audio266800.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", position);
		    	Audio266800_PlaylistManager.setPlaylist(mPlaylist);
				AdManager.showInterstitialAndRun(this, new ActivityLauncher(this, intent)); 
			} else {
				playTrack(position);
				AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(),
						"activity_name", getActivityTitleForAnalytics(), 
						"action", "Play");
				AnalyticsUtils.trackUserEvent(getActivityTypeForAnalytics(), "Play", "Audio266800", null);
			}
		}
	}
	
	/**
	 * After the write-settings screen, a granted permission continues with the storage permission
	 * for the saved type and position; a refusal clears the pending request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SYSTEM_SETTINGS_WRITE_REQUEST) {
			if(canModifySystemSettings()) {
				if(mPermissionRequestType != -1 && mPermissionRequestPosition != -1) {
					requestWriteExternalStoragePermission(mPermissionRequestType, mPermissionRequestPosition);
				}
			} else {
				mPermissionRequestType = -1;
				mPermissionRequestPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play starts the playlist's current track (0 if there is no playlist). Prev and next go
	 * through the service when it plays this playlist; otherwise they only move the local current
	 * track and redraw the list, without starting playback.
	 */
	@Override
	public void onClick(View v) {
		if(v != null) {
			switch(v.getId()) {
				case R.id.play:
					if(mService != null) {
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(mPlayerType);
						Intent i = new Intent(mService.getPlayAction(), null, this,	mService.getClass());
	    				// The track index is read at tap time so the service starts whichever row
	    				// is current now.
	    				i.putExtra("org.syroren.Gazimustafakemal.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentTrack() : 0);
						i.putExtra("org.syroren.Gazimustafakemal.extra.PLAYER_TYPE", mPlayerType);
						startService(i);
						AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(),
								"activity_name", getActivityTitleForAnalytics(), 
								"action", "Play");
						AnalyticsUtils.trackUserEvent(getActivityTypeForAnalytics(), "Play", "Audio266800", null);
					}
					break;
				case R.id.pause:
					if(mService != null) {
						Intent i = new Intent(mService.getPauseAction(), null, this, mService.getClass());
						startService(i);
					}
					break;
				case R.id.stop:
					if(mService != null) {
						Intent i = new Intent(mService.getStopAction(), null, this,	mService.getClass());
						startService(i);
					}
					break;
				case R.id.prev:
					if(isSamePlaylist()) {
						Intent i = new Intent(mService.getRewindAction(), null,
								Audio266800.this, mService.getClass());
						startService(i);
					} else {
						if(mPlaylist != null) {
							mPlaylist.goToPreviousTrack();
							RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(Audio266800.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.next:
					if(isSamePlaylist()) {
						Intent i = new Intent(mService.getSkipAction(), null,
								Audio266800.this, mService.getClass());
						startService(i);
					} else {
						if(mPlaylist != null) {
							mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);
							RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(Audio266800.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.indicator_shuffle:
					// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL, so the button
					// works as an on/off switch.
					Playlist.PlaylistMode currentMode = getPlaylistMode();
					switch(currentMode) {
						case SEQUENTIAL:
							setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, 
									getString(R.string.audio_shuffle_is_on));
							break;
						default:
							setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, 
									getString(R.string.audio_shuffle_is_off));
							break;
					}					
					break;
				case R.id.indicator_repeat:
					cycleRepeatMode();
					break;
			}
		}		
	}

	/**
	 * The item id is the list position and the group id the action; -1 or an unknown group passes
	 * to the superclass. The three sound entries first need write-settings (API 23+) and then
	 * storage permission before setAsRingtone runs.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		int position = item.getItemId();
		if(position != -1) {
			AudioItem audioItem;
			switch(item.getGroupId()) {
				case ID_CONTEXT_MENU_RINGTONE:
					if(bContextRingtoneEnabled) {
				        // Where write-settings is already granted, the flow goes straight to the
				        // storage permission; otherwise askToModifySystemSettings runs first and
				        // onActivityResult resumes it.
				        if(canModifySystemSettings()) {
							requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
				        } else {
				        	askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
				        }
					}
					break;
				case ID_CONTEXT_MENU_NOTIFICATION_SOUND:
					if(bContextNotificationSoundEnabled) {
				        if(canModifySystemSettings()) {
				        	requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
				        } else {
				        	askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
				        }
					}
					break;
				case ID_CONTEXT_MENU_ALARM_SOUND:
					if(bContextAlarmSoundEnabled) {
				        if(canModifySystemSettings()) {
				        	requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
				        } else {
				        	askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
				        }
					}
					break;
				case ID_CONTEXT_MENU_SHARE:
					if(bContextShareEnabled) {
						Intent intent = createShareIntent(position);
						if(intent != null) {
							startActivity(intent);
						}
					}
					break;
				case ID_CONTEXT_MENU_PLAY: 
					playTrack(position);
					AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(),
							"activity_name", getActivityTitleForAnalytics(), 
							"action", "Play");
					AnalyticsUtils.trackUserEvent(getActivityTypeForAnalytics(), "Play", "Audio266800", null);
					break;
				case ID_CONTEXT_MENU_PAUSE: 
					if(mService != null) {
						if(mPlaylist != null) {
							// Pause and stop are only sent when the service holds this playlist
							// and the row is its current track, so a stale menu can't pause
							// something else.
							if(mPlaylist.hasSameIds(mService.getPlaylist()) && 
									mPlaylist.isCurrentTrack(position)) {
								mService.setPlayerType(mPlayerType);
								mService.setUseAudioCache(isInPodcastMode());
								Intent i = new Intent(mService.getPauseAction(), null, this, mService.getClass());
								startService(i);
							}
						}
					}
					break;
				case ID_CONTEXT_MENU_STOP: 
					if(mService != null) {
						if(mPlaylist != null) {
							if(mPlaylist.hasSameIds(mService.getPlaylist()) && 
									mPlaylist.isCurrentTrack(position)) {
								mService.setPlayerType(mPlayerType);
								mService.setUseAudioCache(isInPodcastMode());
								Intent i = new Intent(mService.getStopAction(), null, this, mService.getClass());
								startService(i);
							}
						}
					}
					break;
				// On the current track it seeks the service to 0 and also zeroes the cached resume
				// offset; on another row it only zeroes the cached offset, which needs the cache
				// service. The list is redrawn only if something was reset.
				case ID_CONTEXT_MENU_REWIND: 
					if(mService != null) {
						if(mPlaylist != null) {
							boolean isCurrentTrack = false;
							if(mPlaylist.hasSameIds(mService.getPlaylist())) {
								if(mPlaylist.isCurrentTrack(position)) {
									isCurrentTrack = true;
								}						
							}
							
							boolean rewound = false;
							if(isCurrentTrack) {
								mService.setPlayerType(mPlayerType);
								mService.setUseAudioCache(isInPodcastMode());
								mService.seekTo(0);
								if(mAudioCacheService != null) {
									mAudioCacheService.setSeek(mPlaylist.getFile(position), 0);
								}
								rewound = true;
							} else if(mAudioCacheService != null) {
								mAudioCacheService.setSeek(mPlaylist.getFile(position), 0);
								rewound = true;
							}
							
							if(rewound) {
								RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				case ID_CONTEXT_MENU_DELETE:
					if(mPlaylist != null) {
						audioItem = mPlaylist.getItem(position);
						if(audioItem != null) {
							// When the cache service is bound it deletes directly; otherwise a
							// DELETE intent starts the service to do it.
							if(mAudioCacheService != null) {
								mAudioCacheService.deleteAndRemoveFromCache(audioItem.getFile());
							} else {
								Intent intent = new Intent("org.syroren.Gazimustafakemal.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("org.syroren.Gazimustafakemal.extra.FROM_URI", audioItem.getFile());
								startService(intent);
							}
						}
					}
					break;
				case ID_CONTEXT_MENU_CANCEL_DOWNLOAD:
					if(mPlaylist != null && mAudioCacheService != null) {
						audioItem = mPlaylist.getItem(position);
						if(audioItem != null) {
							mAudioCacheService.cancelDownload(audioItem.getFile());
						}
					}
					break;
				case ID_CONTEXT_MENU_DOWNLOAD:
					if(mPlaylist != null) {
						audioItem = mPlaylist.getItem(position);
						// Only remote, non-live files can be downloaded; the third argument and
						// the AUTOPLAY extra are false here and true for Download and play.
						if(audioItem != null && audioItem.isStreaming() && !audioItem.getTrackType().isShoutcast()) {
							if(mAudioCacheService != null) {
								mAudioCacheService.downloadAndAddToCache(audioItem.getFile(), false, false);
							} else {
								Intent intent = new Intent("org.syroren.Gazimustafakemal.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("org.syroren.Gazimustafakemal.extra.FROM_URI", audioItem.getFile());
								intent.putExtra("org.syroren.Gazimustafakemal.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY:
					if(mPlaylist != null) {
						audioItem = mPlaylist.getItem(position);
						if(audioItem != null && audioItem.isStreaming() && !audioItem.getTrackType().isShoutcast()) {
							if(mAudioCacheService != null) {
								mAudioCacheService.downloadAndAddToCache(audioItem.getFile(), false, true);
							} else {
								Intent intent = new Intent("org.syroren.Gazimustafakemal.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("org.syroren.Gazimustafakemal.extra.FROM_URI", audioItem.getFile());
								intent.putExtra("org.syroren.Gazimustafakemal.extra.AUTOPLAY", true);
								startService(intent);
							}
							AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(),
									"activity_name", getActivityTitleForAnalytics(), 
									"action", "Play");
							AnalyticsUtils.trackUserEvent(getActivityTypeForAnalytics(), "Play", "Audio266800", null);
						}
					}
					break;
				case ID_CONTEXT_MENU_STREAM:
					playTrack(position);
					AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(),
							"activity_name", getActivityTitleForAnalytics(), 
							"action", "Play");
					AnalyticsUtils.trackUserEvent(getActivityTypeForAnalytics(), "Play", "Audio266800", null);
					break;
				// Showing the progress dialog is what starts the fetch: onPrepareDialog calls
				// getTrackInfo with mGettingTrackInfo.
				case ID_CONTEXT_MENU_TRACK_INFO:
					if(mPlaylist != null) {
						audioItem = mPlaylist.getItem(position);
						if(audioItem != null) {
							audioItem.getTrackType().isShoutcast();
							mGettingTrackInfo = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Order matters: the layout and controls are set up before the list, saved state is restored
	 * before choosing how to get the playlist, and colors are applied last. The playlist either
	 * comes from the manager by broadcast (expandable) or is built from resource arrays and shown
	 * at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Audio266800_activity_title);
		initializeActivity();

        mRecyclerView = findViewById(R.id.recycler);
        
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Resolved once; a value already set is kept.
        if(mActivityIndex == -1) { 
			mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);
        }

		boolean gettingTrackInfo = false;
		// Restores the dialog, status and refresh-spinner state saved by onSaveInstanceState; a
		// non-null parcelled item means the track-info fetch was interrupted.
		if(savedInstanceState != null) {
			mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mLastBad7Html = savedInstanceState.getString("LastBad7Html");
			mGettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			if(mGettingTrackInfo != null) {
				gettingTrackInfo = true;
			}
			mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			mStatusText = savedInstanceState.getString("StatusText");
			if(mStatusText != null) {
				setStatusText(mStatusText);
			}
			mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Autoplay is only wanted on a fresh start, not after recreation.
        mAutoplayFirstTrack = savedInstanceState == null;
        
        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so nothing is built here. Only on a fresh start are the expandable flags
        // computed, and the spinner is shown while expanding.
        if(!Audio266800_PlaylistManager.isLoadingOrExpanding(this)) {
	        mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this,
	        		R.array.Audio266800_track_types, R.array.Audio266800_track_files);
	        if(mPlaylistIsExpandable) {
	        	mNeedRefreshAction = true;
	        	// The one-day limit applies on a normal start; when a track-info dialog is being
	        	// restored, 0 is passed instead.
	        	boolean expired = !mShowingTrackInfo && !gettingTrackInfo;
	        	loadPlaylist(expired ? MAX_AGE_MILLISECS : 0);
	        } else {
				mPlaylist = new Playlist.Builder(this)
							.setFolder("Audio266800/playlist_749428_703063_266800")
							.setItems(this,
								R.array.Audio266800_track_files, 
								R.array.Audio266800_track_titles, 
								R.array.Audio266800_track_descriptions,
								R.array.Audio266800_track_types)
							.setPlaybackMode(getPlaybackMode())
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(getRepeatMode())
							.setActivityClassName(getActivityClassNameForPlaylist())
							.build();
				initializeList();
	        }
        } else {
        	if(savedInstanceState == null) {
		        mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this,
		        		R.array.Audio266800_track_types, R.array.Audio266800_track_files);
		        mNeedRefreshAction = mPlaylistIsExpandable;
        	}
        	if(Audio266800_PlaylistManager.isExpanding(this)) {
		        startProgress();
        	}
        }

        // Volume keys change the music stream while this screen is in front, even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.insertBannerAd(this, findViewById(R.id.contentAdLayout), false);
        
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			if(display != null) {
				mOriginalRotation = display.getRotation();
			}
		}

		// -1 selects the toolbar theme's colors until onToolbarSwatchReady supplies real ones.
		setMediaControlColors(-1);
	}

	/**
	 * The progress dialog's cancel stops the running task and removes the dialog only when a task
	 * exists. The track-info dialog inflates the view that onPrepareDialog fills, and both its OK
	 * and cancel clear mShowingTrackInfo.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(mTrackInfoMetadataTask != null) {
							mTrackInfoMetadataTask.cancel(true);
							mTrackInfoMetadataTask = null;
							mGettingTrackInfo = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			case DIALOG_TRACK_INFO:
				mTrackInfoView = LayoutInflater.from(Audio266800.this)
						.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(mTrackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mShowingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								mShowingTrackInfo = false;
							}
						})
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the menu for the current mode, pins Share as an action with its icon, and keeps
	 * Refresh only when a refresh is possible, starting a deferred spinner if one was requested
	 * before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if(isInMusicMode()) {
			inflater.inflate(R.menu.audio_list_options_menu, menu);
		} else if(isInRadioMode()) {
			inflater.inflate(R.menu.radio_list_options_menu, menu);
		} else if(isInPodcastMode()) {
			inflater.inflate(R.menu.podcast_list_options_menu, menu);
		} else {
			inflater.inflate(R.menu.soundboard_list_options_menu, menu);
		}
		
		if(bOptionsMenuShareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if(mNeedRefreshAction) {
			mRefresh = menu.findItem(R.id.refresh);
			if(mStartProgressWhenActionReady) {
				startProgress();
			}
		} else {
			mRefresh = null;
			menu.removeItem(R.id.refresh);
		}
		
		// The last argument is true in podcast mode or when global preferences are enabled.
		return super.onCreateOptionsMenu(inflater, menu, isInPodcastMode() || PreferenceUtils.areGlobalPrefsEnabled());
	}

	/**
	 * The metadata task is cancelled so its callback does not show a dialog on a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTrackInfoMetadataTask != null) {
			mTrackInfoMetadataTask.cancel(true);
			mTrackInfoMetadataTask = null;
		}
		mGettingTrackInfo = null;
		mService = null;
	}

	/**
	 * Refresh saves the scroll position first so initializeList can restore it after the expanded
	 * playlist arrives. The shuffle entries leave processed false, so the superclass also sees
	 * them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		switch(item.getItemId()) {
			case R.id.refresh:
				saveListPositionToPrefs();
				expandRemotePlaylistItems();
		        AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(),
		                "activity_name", getActivityTitleForAnalytics(), 
		                "action", "Refresh");
		        AnalyticsUtils.trackUserEvent(getActivityTypeForAnalytics(), "Refresh", "Audio266800", null);
		        AnalyticsUtils.trackAndromoEvent(getActivityTypeForAnalytics(), "Refresh", null, null);
				processed = true;
				break;

			case R.id.repeat_mode_off:
				if(mPlaylist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					processed = true;
				}
				break;

			case R.id.repeat_mode_single:
				if(mPlaylist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;

			case R.id.repeat_mode_all:
				if(mPlaylist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, null);
				break;

			// Podcast only: reopens this screen at the current track when the service plays this
			// playlist; otherwise, and in every other mode, it shows "no current track".
			case R.id.goto_current_track:
				if(mPlaylist != null && mService != null && isInPodcastMode()) {
					boolean haveSamePlaylists = mPlaylist.hasSameIds(mService.getPlaylist());
					int currentTrack = mPlaylist.getCurrentTrack();
					if(!haveSamePlaylists || currentTrack == Playlist.NO_TRACK) {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, Audio266800.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrack);
				    	Audio266800_PlaylistManager.setPlaylist(mPlaylist);
				    	startActivity(intent);
					}
					processed = true;
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					processed = true;
				}
				break;
				
			case R.id.preferences:
				if(isInPodcastMode()) {
					Intent intent = new Intent(this, PodcastPreferences.class);
					startActivity(intent);
					processed = true;
				}
				break;

			case R.id.share:
				Intent i = createShareIntent();
				// createShareIntent always returns an intent, falling back to the screen title, so
				// no null check is needed here.
				startActivity(i);
				processed = true;
				break;

			case R.id.stop:
				if(mService != null) {
					Intent intent = new Intent(mService.getStopAction(), null,
									Audio266800.this, mService.getClass());
					startService(intent);
				}
				processed = true;
				break;
		}

		// Unhandled items, and the shuffle entries, go to the superclass.
		return processed ? processed : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the list position current even if the process is later
		// killed.
		saveListPositionToPrefs();
		mOrientationChanging = false;
	}

	/**
	 * Runs each time a managed dialog is shown, including when one is restored after recreation.
	 * For track info it shows each section with its heading and line only when the text is
	 * non-empty. For the progress dialog it starts the fetch, so an interrupted fetch starts again
	 * from the parcelled item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO) {
			if(mShowingTrackInfo && mTrackInfoView != null) {
				TextView tv = mTrackInfoView.findViewById(R.id.title_text);
				if(tv != null) {
					// An empty title falls back to the "track has no title" string, so the title
					// line is never blank.
					if(mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
						tv.setText(mTrackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View divider = mTrackInfoView.findViewById(R.id.artist_heading);
				View line = mTrackInfoView.findViewById(R.id.artist_line);
				tv = mTrackInfoView.findViewById(R.id.artist_text);
				if(mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(mTrackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(line != null) {
						line.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				divider = mTrackInfoView.findViewById(R.id.album_heading);
				line = mTrackInfoView.findViewById(R.id.album_line);
				tv = mTrackInfoView.findViewById(R.id.album_text);
				if(mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(mTrackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(line != null) {
						line.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				divider = mTrackInfoView.findViewById(R.id.year_heading);
				line = mTrackInfoView.findViewById(R.id.year_line);
				tv = mTrackInfoView.findViewById(R.id.year_text);
				if(mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(mTrackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(line != null) {
						line.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				divider = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				line = mTrackInfoView.findViewById(R.id.shoutcast_line);
				tv = mTrackInfoView.findViewById(R.id.shoutcast_text);
				if(mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(mTrackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(line != null) {
						line.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				divider = mTrackInfoView.findViewById(R.id.description_heading);
				line = mTrackInfoView.findViewById(R.id.description_line);
				tv = mTrackInfoView.findViewById(R.id.description_text);
				if(mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(mTrackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView scrollView =
								mTrackInfoView.findViewById(R.id.scrollview);

						if(scrollView != null) {
							// Restore the saved scroll position
							final Runnable r = new Runnable() {
								public void run() {
									scrollView.scrollTo(0, mTrackInfoScrollY);
								}
							};
							// The scroll is posted so it runs after the dialog has been laid out;
							// before layout scrollTo would have nothing to scroll.
							scrollView.post(r);
						}						
					}
				} else {
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(line != null) {
						line.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == DIALOG_GETTING_TRACK_INFO) {
			getTrackInfo(mGettingTrackInfo);
		}
	}
	
	/**
	 * Checks the submenu entries that match the current modes, so the radio-style menu shows the
	 * active choice each time it opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(isInMusicMode()) {
			MenuItem item = menu.findItem(R.id.shuffle_mode);
			if(item != null) {
				SubMenu modeMenu = item.getSubMenu();
				if(modeMenu != null) {
					
					Playlist.PlaylistMode playlistMode = getPlaylistMode();
					int menuItemId = -1;
					if(playlistMode == Playlist.PlaylistMode.SEQUENTIAL) {
						menuItemId = R.id.shuffle_mode_off;
					} else {
						menuItemId = R.id.shuffle_mode_on;
					}
					
					MenuItem modeOption = modeMenu.findItem(menuItemId);
					if(modeOption != null) {
						modeOption.setChecked(true);
					}
				}
			}
			item = menu.findItem(R.id.repeat_mode);
			if(item != null) {
				SubMenu modeMenu = item.getSubMenu();
				if(modeMenu != null) {
					
					Playlist.RepeatMode repeatMode = getRepeatMode();
					int menuItemId = -1;
					switch(repeatMode) {
						case OFF:
							menuItemId = R.id.repeat_mode_off;
							break;
						case ONE_TRACK:
							menuItemId = R.id.repeat_mode_single;
							break;
						case ALL_TRACKS:
							menuItemId = R.id.repeat_mode_all;
							break;
						default:
							menuItemId = R.id.repeat_mode_off;
							break;
					}
					
					MenuItem modeOption = modeMenu.findItem(menuItemId);
					if(modeOption != null) {
						modeOption.setChecked(true);
					}
				}
			}
		} else if(isInSoundBoardMode()) {
			MenuItem item = menu.findItem(R.id.repeat_mode);
			if(item != null) {
				SubMenu modeMenu = item.getSubMenu();
				if(modeMenu != null) {
					
					// The sound board only offers off and single repeat, so ALL_TRACKS also shows
					// as off.
					Playlist.RepeatMode repeatMode = getRepeatMode();
					int menuItemId = R.id.repeat_mode_off;
					switch(repeatMode) {
						case ONE_TRACK:
							menuItemId = R.id.repeat_mode_single;
							break;
					}
					
					MenuItem modeOption = modeMenu.findItem(menuItemId);
					if(modeOption != null) {
						modeOption.setChecked(true);
					}
				}
			}
		} else if(isInPodcastMode()) {
			MenuItem item = menu.findItem(R.id.goto_current_track);
			if(item != null) {
				// Podcast mode shows "go to current track" only when the service plays this
				// playlist and it has a current track.
				if(mPlaylist != null && mService != null) {
					boolean haveSamePlaylists = mPlaylist.hasSameIds(mService.getPlaylist());
					int currentTrack = mPlaylist.getCurrentTrack();
					if(haveSamePlaylists && currentTrack != Playlist.NO_TRACK) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
				} else {
					item.setVisible(false);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Storage-permission results map the request code back to a ringtone type; a denial, or an
	 * empty result from an interrupted request, sets nothing. The pending request is cleared in
	 * every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch(requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		mPermissionRequestType = -1;
		mPermissionRequestPosition = -1;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists with interstitials enabled are refreshed on restart:
		// re-expanded if the manager last finished an expansion, reloaded with the one-day limit
		// if it last saved.
		if(mPlaylistIsExpandable && AdManager.areInterstitialAdsEnabled()) {
			PlaylistManagerStatus status = Audio266800_PlaylistManager.getStatus(this);
			if(status == PlaylistManagerStatus.EXPANDED) {
				expandRemotePlaylistItems();
			} else if(status == PlaylistManagerStatus.SAVED) {
				loadPlaylist(MAX_AGE_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears it again.
		mOrientationChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate restores. The description's scroll offset is read from the live
	 * view only while the track-info dialog is shown, so it is only put into the state then.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(mGettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", mGettingTrackInfo);
		}
		outState.putString("LastBad7Html", mLastBad7Html);
		
		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		if(mShowingTrackInfo && mTrackInfoView != null) {
			View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", mTrackInfoTitle);
		outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		outState.putString("TrackInfoArtist", mTrackInfoArtist);
		outState.putString("TrackInfoYear", mTrackInfoYear);
		outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		outState.putString("TrackInfoDescription", mTrackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", mPlaylistIsExpandable);
		
		outState.putString("StatusText", mStatusText);
	}

	/**
	 * Binds the service, registers receivers and attaches the seek bar. The service is usually not
	 * connected yet, so attachSeekBar disables the bar until onServiceConnected calls it again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mDefaultPlayMode = PodcastPreferences.getDefaultPlayMode(this);
		bindToAudioService();
		registerAudioServiceReceiver();
		registerSetRingtoneReceiver();
		registerPlaylistManagerReceiver();
		attachSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache refresh, then unbinds and unregisters what onStart set up. View references are dropped
	 * so the attach methods look them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(mPlaylistIsExpandable &&
				!Audio266800_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if(mRefreshAudioCacheTask != null) {
			mRefreshAudioCacheTask.cancel(true);
			mRefreshAudioCacheTask = null;
		}
		
		unbindFromAudioService();
		unregisterAudioServiceReceiver();
		unregisterSetRingtoneReceiver();
		unregisterPlaylistManagerReceiver();
		mTitle = null;
		mSeekBar = null;
		stopProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarBackgroundColor, int toolbarComplimentaryColor) {
		// Colors from the toolbar swatch replace the theme defaults set in onCreate.
		setMediaControlsBackgroundColor(toolbarBackgroundColor);
		setMediaControlColors(toolbarComplimentaryColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

    /**
     * Handles the service's broadcasts only while the service plays this playlist, so another
     * playlist's playback never changes this screen. STATE_CHANGED swaps buttons, the blink and
     * the seek bar for each state, then redraws the list; POSITION_CHANGED moves the seek bar or
     * counter; NOW_PLAYING_TEXT_CHANGED and ERROR update the title line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if(isSamePlaylist()) {
	    		if("org.syroren.Gazimustafakemal.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("org.syroren.Gazimustafakemal.extra.STATE");
					intent.getIntExtra("org.syroren.Gazimustafakemal.extra.PLAYER_TYPE", 0);
					// The state extra is the enum's name, turned back into AudioService.State with
					// valueOf.
					switch(AudioService.State.valueOf(state)) {
						case Paused:
							updatePlayPauseMediaButtons(false);
							startTimeBlink();
							break;
						case Playing:
	    					// Playing re-attaches the seek bar (or the radio counter), which also
	    					// restarts the one-second loop that ended on pause.
	    					if(isInMusicMode()) {
								attachSeekBar();
							} else if(isInRadioMode()) {
								attachCurrentTime();
							}
							updatePlayPauseMediaButtons(true);
							stopTimeBlink();
							break;
						case Preparing:
							if(mService != null) {
								setStatusText(mService.getNowPlayingText());
							}
							updatePlayPauseMediaButtons(true);
							stopTimeBlink();
							if(mSeekBar != null) {
								mSeekBar.setProgress(0);
							}
							setTimeCurrent(INITIAL_COUNTER_STRING);
							break;
						case Stopped:
							stopSeekBar();
							updatePlayPauseMediaButtons(false);
							stopTimeBlink();
							// On stop the status line is blanked unless it already shows "no
							// track".
							if(mStatusText != null && !mStatusText.equals(getString(R.string.no_track))) {
								setStatusText("");
							}
							break;
						default:
							break;
					}
					// Rows show the playing state, so the whole list is redrawn after every state
					// change.
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	    		} else if("org.syroren.Gazimustafakemal.broadcast.POSITION_CHANGED".equals(action)) {
	    			if(mSeekBar != null) {
	    				int seekPosition = intent.getIntExtra("org.syroren.Gazimustafakemal.extra.SEEK_POSITION", 0);
	    				mSeekBar.setProgress(seekPosition);
	    				setTimeCurrent(formatCounterString(seekPosition));
	    			} else if(isInRadioMode()) {
	    				int seekPosition = intent.getIntExtra("org.syroren.Gazimustafakemal.extra.SEEK_POSITION", 0);
	    				setTimeCurrent(formatCounterString(seekPosition));
	    			}
	    		} else if("org.syroren.Gazimustafakemal.broadcast.TRACK_CHANGED".equals(action)) {
	    		} else if("org.syroren.Gazimustafakemal.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    			if(isInAudioMode()) {
	    				String nowPlayingText = null;
	    				if(intent.hasExtra("org.syroren.Gazimustafakemal.extra.NOW_PLAYING_TEXT")) {
							nowPlayingText = intent.getStringExtra("org.syroren.Gazimustafakemal.extra.NOW_PLAYING_TEXT");
							// Missing or empty text becomes "no track"; while the service is
							// stopped, new text is blanked unless "no track" is already shown.
							if(nowPlayingText == null || nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.no_track);
							} else if(mService != null && mService.getState() == AudioService.State.Stopped)
		    				{
								if(mStatusText != null && !mStatusText.equals(getString(R.string.no_track))) {
									nowPlayingText = "";
								}
		    				}
	    				} else {
	    					nowPlayingText = getString(R.string.no_track);
	    				}
	    				setStatusText(nowPlayingText);
	    			}
	    		} else if("org.syroren.Gazimustafakemal.broadcast.ERROR".equals(action)) {
					if(intent.hasExtra("org.syroren.Gazimustafakemal.extra.ERROR_MESSAGE")) {
						String errorMessage = intent.getStringExtra("org.syroren.Gazimustafakemal.extra.ERROR_MESSAGE");
						if(errorMessage != null) {
			    			setStatusText(errorMessage);
						}
    				}
	    		}
    		}
    	}
    }   

		
	/**
	 * Acts only in podcast mode. Status changes redraw the list; a finished or already-cached
	 * download with AUTOPLAY plays that file's row; deletes of a listed file toast; LOADED for
	 * this screen's cache file reruns the reconciliation; errors toast their message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(isInPodcastMode()) {
	    		String action = intent.getAction();
	    		if("org.syroren.Gazimustafakemal.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	    			RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	    		} else if("org.syroren.Gazimustafakemal.AudioCache.broadcast.DOWNLOADED".equals(action)
	    				|| "org.syroren.Gazimustafakemal.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	    			String fromUri = null;
					if(intent.hasExtra("org.syroren.Gazimustafakemal.extra.FROM_URI")) {
						fromUri = intent.getStringExtra("org.syroren.Gazimustafakemal.extra.FROM_URI");
						if(fromUri != null && fromUri.length() > 0) {
							int index = -1;
							if(mPlaylist != null) {
								// Downloads are matched to rows by file address; one not in this
								// playlist is ignored.
								index = mPlaylist.findByFile(fromUri);	
							}
							if(index != -1) {
								if(intent.getBooleanExtra("org.syroren.Gazimustafakemal.extra.AUTOPLAY", false)) {
									if(mService != null) {
										mService.setPlaylist(mPlaylist);
										mService.setPlayerType(mPlayerType);
										mService.setUseAudioCache(isInPodcastMode());
									}
									// The play request names AudioService directly, so it works
									// even before the service is bound; bindToAudioService then
									// attaches this screen.
									Intent i = new Intent("org.syroren.Gazimustafakemal.audio.action.PLAY", null, Audio266800.this, AudioService.class);
									i.putExtra("org.syroren.Gazimustafakemal.extra.TRACK_INDEX", index);
									i.putExtra("org.syroren.Gazimustafakemal.extra.PLAYER_TYPE", mPlayerType);
									startService(i);
									bindToAudioService();
								}
							}
						}
	        		}
	    		} else if("org.syroren.Gazimustafakemal.AudioCache.broadcast.DELETED".equals(action)) {
	    			String fromUri = null;
					if(intent.hasExtra("org.syroren.Gazimustafakemal.extra.FROM_URI")) {
						fromUri = intent.getStringExtra("org.syroren.Gazimustafakemal.extra.FROM_URI");
						if(fromUri != null && fromUri.length() > 0) {
							int index = -1;
							if(mPlaylist != null) {
								index = mPlaylist.findByFile(fromUri);	
							}
							if(index != -1) {
									Toast.makeText(Audio266800.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
							}
						}
	        		}
	    		} else if("org.syroren.Gazimustafakemal.AudioCache.broadcast.LOADED".equals(action)) {
					String filename = intent.getStringExtra("org.syroren.Gazimustafakemal.extra.FILENAME");
					// The cache service may load other screens' files, so only this screen's cache
					// name triggers a refresh.
					if(filename != null && filename.equals("Audio266800_cache.dat")) {
	    				refreshAudioCache();
		    			RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
	    		} else if("org.syroren.Gazimustafakemal.AudioCache.broadcast.CANCELLED".equals(action)) {
	    		} else if("org.syroren.Gazimustafakemal.AudioCache.broadcast.ERROR".equals(action)) {
					if(intent.hasExtra("org.syroren.Gazimustafakemal.extra.ERROR_MESSAGE")) {
						String errorMessage = intent.getStringExtra("org.syroren.Gazimustafakemal.extra.ERROR_MESSAGE");
						if(errorMessage != null && errorMessage.length() > 0) {
			    			Toast.makeText(Audio266800.this, errorMessage, Toast.LENGTH_LONG).show();
						}
    				}
	    		}
    		}
    	}
    }   

	/**
	 * Reconciles the cache service's records with reality off the UI thread. A cached flag is
	 * cleared when storage is unreadable or the file is gone; queued downloads are restarted when
	 * storage is writable; stale PLAYING or STREAMING marks become STOPPED; and the service's
	 * current item is marked STREAMING, PLAYING or PAUSED. It returns whether anything changed so
	 * the list can be redrawn.
	 */
	class RefreshAudioCacheTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "RefreshAudioCacheTask";
		
		public RefreshAudioCacheTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			if(mPlaylist != null && mAudioCacheService != null) {
				boolean externalStorageAvailable = FileUtils.isExternalStorageReadable();
				boolean externalStorageWriteable = FileUtils.isExternalStorageWriteable();
				if(mService != null) {
					boolean haveSamePlaylists = mPlaylist.hasSameIds(mService.getPlaylist());
					// When the playlists differ, haveSamePlaylists alone already blocks the
					// current-item branches below.
					AudioItem serviceAudioItem = haveSamePlaylists ? mService.getCurrentItem() : AudioItem.emptyItem();
					int currentTrack;
					int numTracks = mPlaylist.size();
					for(currentTrack = 0; currentTrack < numTracks; ++currentTrack) {
						// Checked per item so the cancel issued in onStop ends the loop early.
						if(isCancelled()) {
							break;
						}
						AudioItem item = mPlaylist.getItem(currentTrack);
						if(item != null) {
							String audioFile = item.getFile();
							boolean haveSameAudioFile = item.hasSameFileAs(serviceAudioItem);
							
							if(mAudioCacheService.containsKey(audioFile)) {
								CacheItem cacheItem = mAudioCacheService.get(audioFile);
								if(cacheItem.isCached() && (!externalStorageAvailable || !cacheFileExists(audioFile))) {
									mAudioCacheService.setIsCached(audioFile, false);
									result = true;
								}
								CacheItem.Status status = cacheItem.getStatus();
								if(externalStorageWriteable && status == CacheItem.Status.QUEUED) {
									if(item.isStreaming() && !item.getTrackType().isShoutcast()) {
										mAudioCacheService.downloadAndAddToCache(item.getFile(), false, false);
									}							
								} else if((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING)
										&& (!haveSamePlaylists || !haveSameAudioFile)) {
									mAudioCacheService.setStatus(audioFile, CacheItem.Status.STOPPED);
									result = true;
								}
							}
							if (haveSamePlaylists && haveSameAudioFile) {
								if (mService.isPlaying()) {
									// A remote data source counts as streaming, a local one as
									// playing.
									if(mService.isRemoteDataSource()) {
										mAudioCacheService.setStatus(audioFile, CacheItem.Status.STREAMING);
										result = true;
									} else {
										mAudioCacheService.setStatus(audioFile, CacheItem.Status.PLAYING);
										result = true;
									}
								} else if (mService.isPaused()) {
									mAudioCacheService.setStatus(audioFile, CacheItem.Status.PAUSED);
									result = true;
								}
							}
						}
					}
				} else {
					// Without a service, only the cached-file flags can be checked; playback marks
					// are left as they are.
					int currentTrack;
					int numTracks = mPlaylist.size();
					for(currentTrack = 0; currentTrack < numTracks; ++currentTrack) {
						if(isCancelled()) {
							break;
						}
						AudioItem item = mPlaylist.getItem(currentTrack);
						if(item != null) {
							String audioFile = item.getFile();
							if(mAudioCacheService.containsKey(audioFile)) {
								CacheItem cacheItem = mAudioCacheService.get(audioFile);
								if(cacheItem.isCached() && (!externalStorageAvailable || !cacheFileExists(audioFile))) {
									mAudioCacheService.setIsCached(audioFile, false);
									result = true;
								}
							}
						}
					}
				}
			}
			return new Boolean(result);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task never touches the list; otherwise it is redrawn only when something
			// changed.
			if(!isCancelled()) {
				if(result && mRecyclerView != null) {
	    			RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if("org.syroren.Gazimustafakemal.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		} else if("org.syroren.Gazimustafakemal.SetRingtoneService.ERROR".equals(action)) {
    		}
    	}
    }   
    
	
    /**
     * Applies playlists produced by the manager. LOADED and EXPANDED adopt the manager's playlist,
     * keep the current modes, line it up with the service, rebuild the list and indicators, and
     * push it to the service if the service had none or the same ids. LOADED also saves it and
     * re-attaches the counters, while NOT_LOADED starts an expansion. EXPANDED and an expansion
     * ERROR stop the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		boolean servicePlaying = false;
    		String action = intent.getAction();
    		if("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    			// Despite its name, servicePlaying is also true when the service is idle with no
    			// playlist at all.
    			if(mService != null && (mService.getPlaylist() == null ||
    					mService.getPlaylist().hasSameIds(mPlaylist))) {
    				servicePlaying = true;
    			}
    			
    			// Get repeat mode and shuffle mode before updating playlist
    			Playlist.RepeatMode repeatMode = getRepeatMode();
    			Playlist.PlaylistMode playlistMode = getPlaylistMode();
    			
				Playlist playlist = Audio266800_PlaylistManager.getPlaylist();
				if(playlist != null) {
					mPlaylist = playlist;
	    			mPlaylist.setRepeatMode(repeatMode);
	    			mPlaylist.setPlaylistMode(playlistMode);
					
					// Synchronising before rebuilding the list makes the rows open on the
					// service's actual current track.
					synchronizeWithService(mPlaylist);
		   			initializeList();
	    			initializeIndicators();
		   			
		   			// The loaded playlist is saved back so the file holds the modes and current
		   			// track just applied.
		   			savePlaylist();

			    	if(servicePlaying) {
	        			mService.setPlaylist(mPlaylist);
	        			mService.setPlayerType(mPlayerType);
			    	}

		   			if(isInMusicMode()) {
		   				attachSeekBar();
		   			}
		   			if(isInRadioMode()) {
		   				attachCurrentTime();
		   			}
		   			
		   			if(mService != null && isSamePlaylist()) {
						if(mService.getState() == AudioService.State.Paused) {
							startTimeBlink();
						}
		   			}
		   			
					// Podcast mode refreshes the menu so "go to current track" reflects the new
					// playlist.
					if(isInPodcastMode()) {
						supportInvalidateOptionsMenu();
					}
				}
   			} else if("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			// No saved playlist could be used, so the remote items are expanded instead; that
    			// reply comes back as PLAYLIST_EXPANDED.
    			expandRemotePlaylistItems();
    		} else if("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    			if(mService != null && (mService.getPlaylist() == null ||
    					mService.getPlaylist().hasSameIds(mPlaylist))) {
    				servicePlaying = true;
    			}
    			
		    	// Get repeat mode and shuffle mode before updating playlist
		    	Playlist.RepeatMode repeatMode = getRepeatMode();
		    	Playlist.PlaylistMode playlistMode = getPlaylistMode();

    			Playlist playlist = Audio266800_PlaylistManager.getPlaylist();
    			if(playlist != null) {
    				mPlaylist = playlist;
	    			mPlaylist.setRepeatMode(repeatMode);
	    			mPlaylist.setPlaylistMode(playlistMode);
					synchronizeWithService(mPlaylist);
					
		   			initializeList();
	    			initializeIndicators();     
	    			
			    	if(servicePlaying) {
	        			mService.setPlaylist(mPlaylist);
	        			mService.setPlayerType(mPlayerType);
			    	}
		   			
		   			if(isInPodcastMode()) {
		   				supportInvalidateOptionsMenu();
		   			}
    			}
    			// The spinner stops even when the manager returned no playlist, so it never stays
    			// on.
    			stopProgress();
    		} else if("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    		} else if("org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.ERROR".equals(action)) {
    			String statusString = intent.getStringExtra("org.syroren.Gazimustafakemal.PlaylistManager.extra.STATUS");
    			if(statusString != null) {
	    			// The status extra is an enum name; only ERROR_EXPANDING stops the spinner,
	    			// and other errors leave the screen as is.
	    			PlaylistManagerStatus status = PlaylistManagerStatus.valueOf(statusString);
	    			switch(status) {
	    			case ERROR_EXPANDING:
	    				stopProgress();
	    				break;
	    			default:
	    				break;
	    			}
    			}
    		}
    	}
    }   
}
