/*
 * Plays audio from a playlist, an app asset, a cached copy or a URL inside a started and bindable
 * Android service, driving one MediaPlayerWrapper through asynchronous prepare and the player's
 * callbacks. Intents handled in onStartCommand go to the process*Request methods, which move
 * mState through Stopped, Preparing, Playing and Paused, and most of them end in
 * playCurrentTrackInPlaylist, playCurrentItem and configAndStartMediaPlayer. setState copies each
 * state into the playlist and the audio cache and broadcasts it, while mCurrentItem, mCurrentTrack
 * and the seek fields are shared by every path. For shoutcast items a SevenTask and an
 * IcyMetadataTask are rescheduled on mHandler to keep the title current. Audio focus, the Wifi
 * lock and the foreground notification are taken on play and released through relaxResources.
 */
package org.syroren.Gazimustafakemal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.IOException;

/**
 * Implements the MediaPlayer listener interfaces because createMediaPlayerIfNeeded registers this
 * instance on the wrapper for each of them, and AudioFocusable so that AudioFocusHelper can report
 * focus changes through onLostAudioFocus and onGainedAudioFocus.
 */
public class AudioService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        AudioFocusable {

    /**
     * Only configures the service: in onStartCommand a PLAYER_TYPE other than -1 sets the player
     * type and turns the audio cache on exactly when the type is 2, without starting playback.
     */
    public static final String ACTION_START = "org.syroren.Gazimustafakemal.audio.action.START";

    /**
     * Actions dispatched by onStartCommand; ACTION_URL reads the URL from the intent's data and
     * TITLE and DESCRIPTION extras, and ACTION_PAUSE reads IGNORE_PAUSE_IF_STOPPED.
     */
    public static final String ACTION_PLAY = "org.syroren.Gazimustafakemal.audio.action.PLAY";
    public static final String ACTION_PAUSE = "org.syroren.Gazimustafakemal.audio.action.PAUSE";
    public static final String ACTION_STOP = "org.syroren.Gazimustafakemal.audio.action.STOP";
    public static final String ACTION_SKIP = "org.syroren.Gazimustafakemal.audio.action.SKIP";
    public static final String ACTION_REWIND = "org.syroren.Gazimustafakemal.audio.action.REWIND";
    public static final String ACTION_URL = "org.syroren.Gazimustafakemal.audio.action.URL";
    /**
     * Conditional variants: the first pauses only from Playing or Preparing, the second resumes
     * only from Paused when the AUDIO_ITEM extra equals the current item.
     */
    public static final String ACTION_PAUSE_IF_PLAYING = "org.syroren.Gazimustafakemal.audio.action.PAUSE_IF_PLAYING";
    public static final String ACTION_PLAY_IF_PAUSED = "org.syroren.Gazimustafakemal.audio.action.PLAY_IF_PAUSED";

    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT by the broadcast helpers near the end of
     * the class.
     */
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "org.syroren.Gazimustafakemal.broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = "org.syroren.Gazimustafakemal.broadcast.POSITION_CHANGED";
    public static final String BROADCAST_STATE_CHANGED = "org.syroren.Gazimustafakemal.broadcast.STATE_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = "org.syroren.Gazimustafakemal.broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = "org.syroren.Gazimustafakemal.broadcast.ERROR";

    /**
     * Carries the string built by getNowPlayingText in BROADCAST_NOW_PLAYING_TEXT_CHANGED.
     */
    public static final String NOW_PLAYING_TEXT = "org.syroren.Gazimustafakemal.extra.NOW_PLAYING_TEXT";

    /**
     * Extra keys used both in incoming intents (TRACK_INDEX, SEEK_TO, PLAYER_TYPE, AUDIO_ITEM,
     * TITLE, DESCRIPTION) and in outgoing broadcasts (TRACK_INDEX, STATE, CURRENT_ITEM,
     * SEEK_POSITION, FILE, ERROR_MESSAGE).
     */
    public static final String TRACK_INDEX = "org.syroren.Gazimustafakemal.extra.TRACK_INDEX";
    public static final String FILE = "org.syroren.Gazimustafakemal.extra.FILE";
    public static final String TITLE = "org.syroren.Gazimustafakemal.extra.TITLE";
    public static final String DESCRIPTION = "org.syroren.Gazimustafakemal.extra.DESCRIPTION";
    public static final String SEEK_POSITION = "org.syroren.Gazimustafakemal.extra.SEEK_POSITION";
    public static final String SEEK_TO = "org.syroren.Gazimustafakemal.extra.SEEK_TO";
    public static final String STATE = "org.syroren.Gazimustafakemal.extra.STATE";
    public static final String CURRENT_ITEM = "org.syroren.Gazimustafakemal.extra.CURRENT_ITEM";
    public static final String AUDIO_ITEM = "org.syroren.Gazimustafakemal.extra.AUDIO_ITEM";
    public static final String PLAYER_TYPE = "org.syroren.Gazimustafakemal.extra.PLAYER_TYPE";
    public static final String IGNORE_PAUSE_IF_STOPPED = "org.syroren.Gazimustafakemal.extra.IGNORE_PAUSE_IF_STOPPED";
    public static final String ERROR_MESSAGE = "org.syroren.Gazimustafakemal.extra.ERROR_MESSAGE";

    // The tag we put on debug messages
    private final static String TAG = "AudioService";

    // These are the MediaPlayer states that we keep track of
    enum State {
        Stopped,    // The stopped state, after processStopRequest() has been called
        Preparing,  // We are preparing for playback
        Playing,    // Playback active (media player ready!)
        Paused      // Playback paused (media player ready)
    }

    // These are the Audio Focus states that we keep track of
    enum AudioFocus {
        NoFocusNoDuck,      // no focus and no duck
        NoFocusCanDuck,     // no focus, but allowed to play at a lower volume
        Focused             // we have full audio focus
    }

    // The state of the MediaPlayer (paused, playing, etc)
    protected State mState = State.Stopped;

    // The state of audio focus
    protected AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    // Wifi lock, held while streaming
    private WifiManager.WifiLock mWifiLock;

    // The volume we set the media player to when we lost audio focus, but are allowed to reduce the volume instead of stopping playback.
    private final float DUCK_VOLUME = 0.1f;

    // The helper class that wraps AudioFocus stuff
    protected AudioFocusHelper mAudioFocusHelper = null;

    // This is the thing that plays the MP3 files
    protected MediaPlayerWrapper mPlayer;

    // The desired playlist
    protected Playlist mPlaylist;

    // The track of the last action
    private int mCurrentTrack;

    // The item of the last action
    private AudioItem mCurrentItem;

    // The id of the current playlist
    private String mCurrentPlaylistId;

    // What kind of player?
    private int mPlayerType;

    // Are we playing a remote item?
    private boolean mIsStreaming;

    // The file currently being prepared
    private String mFileBeingPrepared;

    // The file currently being played
    private String mFileBeingPlayed;

    // Should we use the audio cache?
    private boolean mUseAudioCache;

    // Are we bound to the audio cache service?
    private boolean mBoundToCache;
    /**
     * Set when bindService is called and not cleared by onServiceConnected, so after a successful
     * bind both flags are true; only unbindFromAudioCache resets it.
     */
    private boolean mBindingToCache;

    // Service that manages cached audio
    private AudioCacheService mAudioCacheService;

    // Are we retrying after a connection error?
    private boolean mRetryingAfterError;

    // Are we retrying after an illegal state?
    private boolean mRetryingAfterIllegalState;

    // Use to reset the media player after an error
    private final Handler mHandler = new Handler();

    // Use to fetch icycast metadata
    private IcyMetadataTask mIcyMetadataTask;
    /**
     * Pending delayed Runnable posted on mHandler by registerIcyMetadataTaskStarter, kept so
     * removeIcyMetadataTaskStarter can cancel it before it fires.
     */
    private Runnable mIcyMetadataTaskStarter;

    // Use to fetch metadata from icy/7 pages
    private SevenTask mSevenTask;
    /**
     * Pending delayed Runnable posted by registerSevenTaskStarter, kept so removeSevenTaskStarter
     * can cancel it before it fires.
     */
    private Runnable mSevenTaskStarter;

    // Use to fetch metadata from the media file
    private CancellableTask mMediaMetadataTask;

    /**
     * Consecutive icy results without a stream title; reset to 0 on a real title or when the
     * stream spec changes, and polling stops once it reaches 3 on a constrained network or 9
     * otherwise.
     */
    private int mEmptyMetadataCounter;

    /**
     * Spec of the last stream whose SevenTask failed with ERROR_HTTP or ERROR_NOT_A_STATUS_PAGE;
     * canTry7Html refuses that spec so it is not tried again. Volatile, so a write is visible to
     * any thread that reads it.
     */
    private volatile String mLastBad7Html;

    /**
     * Last spec handed to startIcyMetadataTask; when a new spec differs from it, ignoring case,
     * the empty-result counter restarts at 0.
     */
    private String mIcyMetadataTaskLastSpec;

    // Posts notifications to the status bar
    private NotificationManager mNotificationManager;
    /**
     * Reused between notification updates; cancelNotification sets it to null so the next update
     * builds a fresh one.
     */
    private NotificationCompat.Builder mNotificationBuilder;

    // Should we show the "ticker" message on the notification bar?
    private boolean mShowTickerText;

    /**
     * Set when configAndStartMediaPlayer pauses because focus was lost without ducking; it lets
     * onGainedAudioFocus resume from Paused, and it is cleared when the player starts again.
     */
    private boolean mLostFocusWhilePlaying;

    public String getStopAction() {
        return AudioService.ACTION_STOP;
    }

    public String getPlayAction() {
        return AudioService.ACTION_PLAY;
    }

    public String getPauseAction() {
        return AudioService.ACTION_PAUSE;
    }

    public String getSkipAction() {
        return AudioService.ACTION_SKIP;
    }

    public String getRewindAction() {
        return AudioService.ACTION_REWIND;
    }

    public String getUrlAction() {
        return AudioService.ACTION_URL;
    }

    /**
     * Fixed id shared by startForeground, notify and cancel, so every update replaces the same
     * notification instead of adding another.
     */
    int getNotificationId() {
        return 1;
    }

    /**
     * True for Playing and Paused, false for Stopped and Preparing.
     */
    public boolean isAlive() {
        return mState != State.Stopped && mState != State.Preparing;
    }

    /**
     * Reads the wrapper's own state rather than mState; a missing player counts as neither playing
     * nor paused.
     */
    private boolean isPlayingOrPaused() {
        return mPlayer != null && (mPlayer.isPlaying() || mPlayer.isPaused());
    }

    private boolean isPreparing() {
        return mPlayer != null && mPlayer.getState() == MediaPlayerWrapper.State.PREPARING;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mPlayer != null && mPlayer.getState() == MediaPlayerWrapper.State.PAUSED;
    }

    public boolean isStopped() {
        return mState == State.Stopped;
    }

    public State getState() {
        return mState;
    }

    public boolean isAssetDataSource() {
        return mPlayer != null && mPlayer.isAssetDataSource();
    }

    public boolean isRemoteDataSource() {
        return mPlayer != null && mPlayer.isRemoteDataSource();
    }

    public boolean isExternalDataSource() {
        return mPlayer != null && mPlayer.isExternalDataSource();
    }

    /**
     * Returns -1 unless the service state is Playing or Paused, so the duration is only asked of a
     * prepared player.
     */
    public int getDuration() {
        return (mPlayer != null && (mState == State.Playing || mState == State.Paused))
                ? mPlayer.getDuration() : -1;
    }

    /**
     * Rewind goes to the previous track only within the first 2500 ms of playback; later it
     * restarts the current track.
     */
    private static final int REWIND_THRESHOLD = 2500;
    /**
     * Pending seek, in ms, applied by configAndStartMediaPlayer once the player can seek; -1 means
     * none.
     */
    private int mSeekTo = -1;
    /**
     * Target of a seek issued by configAndStartMediaPlayer that has not completed yet;
     * onSeekComplete resets it to -1.
     */
    private int mSeekingTo = -1;
    /**
     * Seeks at once only when the wrapper allows SEEK_TO and the state is Playing or Paused;
     * otherwise the position waits in mSeekTo. Example: seekTo(30000) during Preparing stores
     * 30000, and configAndStartMediaPlayer seeks there after onPrepared.
     */
    public void seekTo(int position) {
        if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO) &&
                (mState == State.Playing || mState == State.Paused)) {
            mPlayer.seekTo(position);
        } else {
            mSeekTo = position;
        }
    }

    /**
     * Prefers a pending seek, then one in flight, so the reported position is the requested one
     * until the seek lands. Example: with mSeekTo -1 and mSeekingTo 30000 it returns 30000 even
     * while the player still reports 12000. Returns -1 with no player.
     */
    public int getCurrentPosition() {
        return mSeekTo >= 0 ? mSeekTo :
               mSeekingTo >= 0 ? mSeekingTo :
               mPlayer != null ? mPlayer.getCurrentPosition() : -1;
    }

    public int getCurrentTrack() {
        return mCurrentTrack;
    }

    public String getCurrentTrackTitle() {
        return getSongTitle();
    }

    /**
     * Never returns null; with no item loaded it returns AudioItem.emptyItem().
     */
    public AudioItem getCurrentItem() {
        return mCurrentItem != null ? mCurrentItem : AudioItem.emptyItem();
    }

    /**
     * True only when caching is enabled and a binding is connected or pending; while it is pending
     * mAudioCacheService can still be null.
     */
    public boolean isUsingAudioCache() {
        return mUseAudioCache && (mBoundToCache || mBindingToCache);
    }

    int getPlayerType() {
        return mPlayerType;
    }

    void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    Playlist getPlaylist() {
        return mPlaylist;
    }

    /**
     * When the new playlist's ids differ from the old one, playback is stopped, the player
     * released and focus given up before the swap. The first playlist, with mPlaylist still null,
     * is installed without stopping anything, and the new playlist then receives the current
     * state.
     */
    void setPlaylist(Playlist playlist) {
        // A different playlist stops the current playback
        if (mPlaylist != null && !mPlaylist.hasSameIds(playlist)) {
            setState(State.Stopped);
            relaxResources(true, true);
            giveUpAudioFocus();
        }

        mPlaylist = playlist;

        if (mPlaylist != null) mPlaylist.setPlayerState(mState);
    }

    /**
     * With no playlist the mode reads as SEQUENTIAL and the repeat mode as OFF, and both setters
     * do nothing.
     */
    public Playlist.PlaylistMode getPlaylistMode() {
        return mPlaylist != null ? mPlaylist.getPlaylistMode() : Playlist.PlaylistMode.SEQUENTIAL;
    }

    public void setPlaylistMode(Playlist.PlaylistMode mode) {
        if (mPlaylist != null) mPlaylist.setPlaylistMode(mode);
    }

    public Playlist.RepeatMode getRepeatMode() {
        return mPlaylist != null ? mPlaylist.getRepeatMode() : Playlist.RepeatMode.OFF;
    }

    /**
     * Also updates the live player: ONE_TRACK turns player looping on for the current track at
     * once, and any other mode turns it off. An IllegalStateException from the player is printed
     * and ignored.
     */
    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (mPlaylist != null) mPlaylist.setRepeatMode(mode);

        if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SET_LOOPING)) {
            try {
                mPlayer.setLooping(mode == Playlist.RepeatMode.ONE_TRACK);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills mAudioCacheService when the binding made by bindToAudioCache connects; the binder is
     * cast to LocalBinder, so the cache service has to return one. On disconnect the reference is
     * dropped and playCurrentItem streams directly again.
     */
    private ServiceConnection mAudioCacheConnection = new ServiceConnection() {

        private static final String TAG = "mAudioCacheConnection";

        @Override
        public void onServiceConnected(ComponentName service, IBinder binder) {
            AudioService.this.mAudioCacheService =
                    (AudioCacheService) ((LocalBinder) binder).getService();
            mBoundToCache = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg) {
            mBoundToCache = false;
            mAudioCacheService = null;
        }
    };

    /**
     * Makes sure the media player exists and has been reset. This will create the media player
     * if needed, or reset the existing media player if one already exists.
     */
    void createMediaPlayerIfNeeded() {
        // The first call creates the wrapper, asks for a partial wake lock and registers this
        // service for all five callbacks; later calls reuse the same wrapper.
        if (mPlayer == null) {
            mPlayer = new MediaPlayerWrapper();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // We want the media player to notify us when it's ready preparing, and when it's done
            // playing:
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            mPlayer.setOnInfoListener(this);
        }
        else if (mPlayer.canPerform(MediaPlayerWrapper.Action.RESET)) {
            mPlayer.reset();
        }
        else {
            mPlayer.getNewMediaPlayer();
        }
    }

    /**
     * Caps on consecutive empty icy results: 3 on a constrained network and 9 otherwise, chosen by
     * NetUtils.isNetworkConstrained.
     */
    private static int MAX_CONSECUTIVE_EMPTY_METADATAS_CONSTRAINED = 3;
    private static int MAX_CONSECUTIVE_EMPTY_METADATAS_UNCONSTRAINED = 9;

    private static int getMaxEmptyMetadatas(Context context) {
        return NetUtils.isNetworkConstrained(context) ?
                MAX_CONSECUTIVE_EMPTY_METADATAS_CONSTRAINED :
                MAX_CONSECUTIVE_EMPTY_METADATAS_UNCONSTRAINED;
    }

    /**
     * Icy polling intervals in ms: 20 s constrained and 10 s otherwise after a title, 60 s and 30
     * s after an empty result.
     */
    private static long ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED = 20000;
    private static long ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED_EMPTY = 60000;
    private static long ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED = 10000;
    private static long ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED_EMPTY = 30000;

    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Clearing the preparing marker means a new request for the same file is no longer treated
        // as a prepare in progress.
        mFileBeingPrepared = "";

        // The media player is done preparing. That means we can start playing if we
        // have audio focus.
        mRetryingAfterError = false;
        mRetryingAfterIllegalState = false;

        // A pause during Preparing set Paused, so the prepared player is left unstarted, the
        // notification is dropped, and mFileBeingPlayed is cleared so playSameFile will not treat
        // this file as already playing.
        if (mState == State.Paused) {
            cancelNotification();
            mFileBeingPlayed = "";
        }
        else {
            // mFileBeingPlayed is recorded so alreadyPlayingTheCurrentItem can recognise a
            // repeated request for this file.
            setState(State.Playing);
            mFileBeingPlayed = mCurrentItem != null ? mCurrentItem.getFile() : "";

            String msg = getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
            // After a track change onCompletion cancels the notification and sets mShowTickerText,
            // so this prepare shows a fresh foreground notification with a ticker once; otherwise
            // only the existing notification text is updated.
            if (mShowTickerText) {
                cancelNotification();
                setUpAsForeground(msg, msg);
                mShowTickerText = false;
            }
            else {
                updateNotification(msg, null);
            }

            // Applies focus, volume, looping and any pending seek before starting the player.
            configAndStartMediaPlayer();
        }

        // Sent in both branches so listeners drop the buffering text that getNowPlayingText shows
        // while the state is Preparing.
        broadcastNowPlayingTextChanged();
    }

    /**
     * Called when there's an error playing media. When this happens, the media player goes to
     * the Error state. We warn the user about the error and reset the media player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only failures of an asynchronous prepare are retried, and only once per prepare, tracked
        // by mRetryingAfterError; any other error, or a second failure, goes to handleError, which
        // stops and releases everything.
        if (mPlayer != null && mPlayer.getLastAction() == MediaPlayerWrapper.Action.PREPARE_ASYNC) {
            if (mRetryingAfterError) {
                mRetryingAfterError = false;
            }
            else {
                // For a shoutcast stream whose spec is not marked bad, a SevenTask checks the
                // stream first: offline gives a specific error, online schedules one retry, and a
                // null or empty result gives the generic error.
                if (isShoutcast() && canTry7Html(mCurrentItem.getFile())) {

                    SevenTask.Listener listener = new SevenTask.Listener() {

                        @Override
                        public void onCompleted(SevenData data) {

                            if (data != null && data != SevenData.emptyItem()) {
                                if (!data.isStreamOnline()) {
                                    handleError(getString(R.string.shoutcast_stream_offline));
                                }
                                else {
                                    if (mRetryingAfterError) {
                                        handleError(getString(R.string.error_accessing_audio_file));
                                    }
                                    else {
                                        // Retry: mRetryRunnable calls playCurrentItem after 100 ms
                                        // on a fresh underlying player. mState is assigned
                                        // directly instead of through setState, so no broadcast or
                                        // cache update is sent for this short-lived state.
                                        mHandler.postDelayed(mRetryRunnable, 100);
                                        mPlayer.getNewMediaPlayer();
                                        mState = State.Stopped;
                                        mRetryingAfterError = true;
                                    }
                                }
                            }
                            else {
                                handleError(getString(R.string.error_accessing_audio_file));
                            }

                            mSevenTask = null;
                        }

                        @Override
                        public void onError(String spec, int errorCode) {
                            // ERROR_HTTP and ERROR_NOT_A_STATUS_PAGE mark a page that should not be tried again
                            switch (errorCode) {
                                case SevenTask.ERROR_HTTP:
                                case SevenTask.ERROR_NOT_A_STATUS_PAGE:
                                    // Remembered so canTry7Html skips this spec later, and any
                                    // pending SevenTask restart is removed.
                                    mLastBad7Html = spec;
                                    removeSevenTaskStarter();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

                    mSevenTask = new SevenTask(listener);

                    // Returning true tells MediaPlayer the error is handled while the check runs;
                    // the outcome is handled later in the listener above.
                    mSevenTask.execute(mCurrentItem.getFile());

                    return true;
                }
                else {
                    // Other streams retry after 10 ms with a fresh player and the retry flag set,
                    // so a second failure in a row falls through to handleError.
                    mHandler.postDelayed(mRetryRunnable, 10);
                    mPlayer.getNewMediaPlayer();
                    mState = State.Stopped;
                    mRetryingAfterError = true;
                    return true;
                }
            }
        }

        handleError(getString(R.string.error_accessing_audio_file));
        return true; // true indicates we handled the error
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the start of buffering is shown, as a long toast; returning true marks every info
        // event as handled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Toast.makeText(AudioService.this, R.string.buffering, Toast.LENGTH_LONG).show();
        }

        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Clears the in-flight target so getCurrentPosition reports the player's own position
        // again.
        mSeekingTo = -1;
    }

    /**
     * Called when media player is done playing current song.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // Metadata lookups for the finished item are cancelled before the playlist moves on.
        cancelMediaMetadataTask();
        cancelSevenTask();

        if (mPlaylist != null) {
            // The cached resume position is reset to 0 so a finished file starts from the
            // beginning next time.
            if (mAudioCacheService != null && mCurrentItem != null) {
                mAudioCacheService.setSeek(mCurrentItem.getFile(), 0);
            }

            // The song is completed
            if (mPlaylist.onTrackFinished()) {
                // Play the next track
                cancelNotification();
                // mShowTickerText makes onPrepared replace the cancelled notification through
                // setUpAsForeground with a ticker.
                mShowTickerText = true;
                playCurrentTrackInPlaylist();
            }
            else {
                // There is no next
                processStopRequest();
                // After stopping, mCurrentItem follows the playlist's current track, or becomes
                // null when the playlist is at NO_TRACK.
                if (mPlaylist.getCurrentTrack() == Playlist.NO_TRACK) {
                    mCurrentItem = null;
                }
                else {
                    mCurrentItem = mPlaylist.getCurrentItem();
                }
            }
        }
    }

    /**
     * Compares files with trailing slashes removed, so "a/b/" and "a/b" match; an empty or null
     * marker never matches.
     */
    private boolean alreadyPlayingTheCurrentItem() {
        return mCurrentItem != null &&
                mFileBeingPlayed != null && mFileBeingPlayed.length() != 0 &&
                AudioItem.trimTrailingSlash(mFileBeingPlayed).equals(
                        AudioItem.trimTrailingSlash(mCurrentItem.getFile()));
    }

    private boolean alreadyPreparingTheCurrentItem() {
        return mCurrentItem != null &&
                mFileBeingPrepared != null && mFileBeingPrepared.length() != 0 &&
                AudioItem.trimTrailingSlash(mFileBeingPrepared).equals(
                        AudioItem.trimTrailingSlash(mCurrentItem.getFile()));
    }

    /**
     * Same test against the playlist's current item rather than mCurrentItem; processPlayRequest
     * uses it to keep a prepare already running for the requested track.
     */
    private boolean alreadyPreparingTheCurrentItemInPlaylist() {
        return mPlaylist != null && mPlaylist.getCurrentItem() != null &&
                mFileBeingPrepared != null && mFileBeingPrepared.length() != 0 &&
                AudioItem.trimTrailingSlash(mFileBeingPrepared).equals(
                        AudioItem.trimTrailingSlash(mPlaylist.getCurrentItem().getFile()));
    }

    /**
     * True when the playlist id changed since playback started or the playlist's current item no
     * longer equals mCurrentItem; a null stored id does not count as a change, and with no
     * playlist or no current item it is false.
     */
    private boolean playlistHasChanged() {
        if (mPlaylist != null && mCurrentItem != null) {
            AudioItem playlistItem = mPlaylist.getCurrentItem();
            return (mCurrentPlaylistId != null && !mCurrentPlaylistId.equals(mPlaylist.getPlaylistId()))
                    || !mCurrentItem.equals(playlistItem);
        }

        return false;
    }

    /**
     * Broadcasts only when the index really changes; setCurrentTrackPrivately does the same update
     * without any broadcast.
     */
    private void setCurrentTrack(int track) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentTrack(track);
        }

        if (track != mCurrentTrack) {
            mCurrentTrack = track;
            broadcastTrackChange(mCurrentTrack);
        }
    }

    private void setCurrentTrackPrivately(int track) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentTrack(track);
        }

        mCurrentTrack = track;
    }

    /**
     * Pulls the index from the playlist, for example after onTrackFinished or advanceToNextTrack
     * moved it, and broadcasts only if it differs.
     */
    private void updateCurrentTrack() {
        if (mPlaylist != null) {
            int track = mPlaylist.getCurrentTrack();
            if (track != mCurrentTrack) {
                mCurrentTrack = track;
                broadcastTrackChange(mCurrentTrack);
            }
        }
    }

    @Override
    public void onCreate() {
        // Create the Wifi lock (this does not acquire the lock, this just creates it)
        mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-AudioService");

        // Not reference counted, so one release frees the lock however many times playCurrentItem
        // acquired it.
        if (mWifiLock != null) mWifiLock.setReferenceCounted(false);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create the Audio Focus Helper, if the Audio Focus feature is available (SDK 8 or above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        else mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus

        // mUseAudioCache starts false; the cache is bound by setUseAudioCache when an ACTION_START
        // or ACTION_PLAY intent carries player type 2.
        if (mUseAudioCache) bindToAudioCache();
    }

    /**
     * Called when we receive an Intent. When we receive an intent sent to us via startService(),
     * this is the method that gets called. So here we react appropriately depending on the
     * Intent's action, which specifies what is being requested of us.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and unknown actions do nothing; only the return value applies.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                processPlayRequest(intent);
            }
            else if (ACTION_PAUSE.equals(action)) {
                processPauseRequest(intent.getBooleanExtra(IGNORE_PAUSE_IF_STOPPED, false));
            }
            else if (ACTION_SKIP.equals(action)) {
                processSkipRequest();
            }
            else if (ACTION_STOP.equals(action)) {
                processStopRequest();
            }
            else if (ACTION_REWIND.equals(action)) {
                processRewindRequest();
            }
            else if (ACTION_URL.equals(action)) {
                processUrlRequest(intent);
            }
            else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                processPauseIfPlayingRequest();
            }
            else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                processPlayIfPausedRequest(intent);
            }
            else if (ACTION_START.equals(action)) {
                // ACTION_START only configures the service; -1 means no player type was given.
                int playerType = intent.getIntExtra(PLAYER_TYPE, -1);
                if (playerType != -1) {
                    setPlayerType(playerType);
                    setUseAudioCache(playerType == 2);
                }
            }
        }

        return START_NOT_STICKY; // Means we started the service, but don't want it to restart in case it's killed.
    }

    /**
     * Before switching, the position of the current item is saved to the cache when it is cached
     * and the player is playing or paused, so that item can resume there later.
     */
    void processPlayRequest(Intent intent) {
        if (mAudioCacheService != null && mCurrentItem != null &&
                isPlayingOrPaused() && mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION) &&
                mAudioCacheService.containsKey(mCurrentItem.getFile())) {
            mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
        }

        // TRACK_INDEX -1 means keep the current track; SEEK_TO defaults to 0 and only positive
        // values become a pending seek.
        int trackIndex = intent.getIntExtra(TRACK_INDEX, -1);
        int seekTo = intent.getIntExtra(SEEK_TO, 0);

        int playerType = intent.getIntExtra(PLAYER_TYPE, -1);
        if (playerType != -1) {
            setPlayerType(playerType);
            setUseAudioCache(playerType == 2);
        }

        if (seekTo > 0) mSeekTo = seekTo;

        tryToGetAudioFocus();

        mRetryingAfterError = false;
        mRetryingAfterIllegalState = false;

        // A prepare for a different track is abandoned by replacing the underlying player, and the
        // direct assignment skips setState's broadcast.
        if (mState == State.Preparing && mPlayer != null && !alreadyPreparingTheCurrentItemInPlaylist()) {
            mPlayer.getNewMediaPlayer();
            mState = State.Stopped;
        }

        // sameFile compares the requested track's file with mCurrentItem before the playlist index
        // moves; sameTrack is false when a track was requested that is not the playlist's current
        // one. Example: current item is track 3 and the request is track 5 with the same file, so
        // sameFile is true and sameTrack false, and the player seeks to SEEK_TO instead of
        // reloading.
        boolean sameFile = false;
        if (trackIndex != -1) {
            sameFile = currentTrackHasSameFileAsPlaylistTrack(trackIndex);
        }

        boolean sameTrack = true;
        if (trackIndex != -1 &&
                (mPlaylist == null || mPlaylist.getCurrentTrack() != trackIndex)) {
            sameTrack = false;
        }

        // The index moves before the branches below, so they read the requested track as current.
        if (mPlaylist != null && trackIndex != -1) setCurrentTrack(trackIndex);

        // Resumes from Paused when no track was requested or the requested one shares the file;
        // forceForegroundCall is true whenever a track was given, making the resume re-read the
        // playlist's current item.
        if (mState == State.Paused && mCurrentItem != null &&
                (trackIndex == -1 || sameFile)) {
            if (sameFile && !sameTrack && !isShoutcast() && mPlayer != null &&
                    mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                mPlayer.seekTo(seekTo);
                broadcastPositionChanged(seekTo);
            }
            resumePlaybackFromPaused(trackIndex != -1, sameFile);
        }
        else if (mState == State.Playing) {
            // While Playing, a request without a track index starts nothing new; with one,
            // playCurrentTrackInPlaylist either keeps the same file or loads the new one.
            if (trackIndex != -1) {
                if (sameFile && !sameTrack && !isShoutcast() && mPlayer != null &&
                        mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                    mPlayer.seekTo(seekTo);
                    broadcastPositionChanged(seekTo);
                }
                playCurrentTrackInPlaylist(sameFile);
                // Re-sending Playing broadcasts the state again together with the new
                // mCurrentItem, but only if the state is still Playing.
                if (mState == State.Playing) setState(State.Playing);
            }
        }
        else if (mState == State.Stopped || mState == State.Preparing ||
                playlistHasChanged()) {
            // Reached from Stopped, from Preparing, or from Paused when playlistHasChanged is
            // true; a playlist at NO_TRACK is first advanced manually so there is something to
            // play.
            advanceToNextIfNoTrack();
            playCurrentTrackInPlaylist();
        }
    }

    private void advanceToNextIfNoTrack() {
        if (mPlaylist != null && mPlaylist.getCurrentTrack() == Playlist.NO_TRACK) {
            mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);
        }
    }

    /**
     * sameFile is taken from the playlist's current item; with no playlist it is false.
     */
    private void resumePlaybackFromPaused(boolean forceForegroundCall) {
        resumePlaybackFromPaused(forceForegroundCall, mPlaylist != null && AudioItem.haveSameFile(mCurrentItem, mPlaylist.getCurrentItem()));
    }

    /**
     * With forceForegroundCall the current item is re-read from the playlist first; if its file
     * differs, playback restarts through playCurrentTrackInPlaylist and the paused player is not
     * resumed. Otherwise focus is requested, the state becomes Playing and the foreground
     * notification is shown before the player starts.
     */
    private void resumePlaybackFromPaused(boolean forceForegroundCall, boolean sameFile) {
        if (mPlaylist != null) {
            if (forceForegroundCall) {
                mCurrentPlaylistId = mPlaylist.getPlaylistId();
                mCurrentItem = mPlaylist.getCurrentItem();
                if (sameFile && mCurrentItem != null) {
                    if (mCurrentItem.getTrackType().isShoutcast()) {
                        // For shoutcast, an icy task still polling a different spec is cancelled,
                        // but only while the empty-result cap has not been reached;
                        // configAndStartMediaPlayer then starts the lookup for the new spec.
                        if (mEmptyMetadataCounter < getMaxEmptyMetadatas(this) &&
                                mIcyMetadataTask != null &&
                                !mIcyMetadataTask.getSpec().equals(mCurrentItem.getFile())) {
                            cancelIcyMetadataTask();
                        }
                    }
                    else if (mCurrentItem.getTitle() != null && mCurrentItem.getTitle().length() > 0) {
                        broadcastNowPlayingTextChanged();
                    }
                }
                else {
                    advanceToNextIfNoTrack();
                    playCurrentTrackInPlaylist();
                    return;
                }
            }
            tryToGetAudioFocus();
            setState(State.Playing);
            setUpAsForeground(getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
            configAndStartMediaPlayer();
        }
        else {
            // With no playlist there is nothing to resume from, so it falls back to advancing and
            // playing, which ends in the nothing-to-play error.
            advanceToNextIfNoTrack();
            playCurrentTrackInPlaylist();
        }
    }

    /**
     * Resumes only when Paused and the AUDIO_ITEM extra equals mCurrentItem; the cached position
     * is saved first, and the retry flags are cleared so a new failure gets its own retry.
     */
    void processPlayIfPausedRequest(Intent intent) {
        if (mState == State.Paused && mCurrentItem != null) {
            AudioItem item = (AudioItem) intent.getParcelableExtra(AudioService.AUDIO_ITEM);
            if (mCurrentItem.equals(item)) {
                if (mAudioCacheService != null &&
                        isPlayingOrPaused() && mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION) &&
                        mAudioCacheService.containsKey(mCurrentItem.getFile())) {
                    mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
                }
                tryToGetAudioFocus();
                mRetryingAfterError = false;
                mRetryingAfterIllegalState = false;
                setState(State.Playing);
                setUpAsForeground(getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
                configAndStartMediaPlayer();
            }
        }
    }

    /**
     * From Playing: the state and cached position are saved, the player is paused but kept,
     * foreground status and its notification are removed, metadata polling stops and focus is
     * given up. From Preparing only the state changes, and onPrepared then sees Paused and does
     * not start.
     */
    void processPauseIfPlayingRequest() {
        if (mState == State.Playing) {
            if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.PAUSE)) {
                setState(State.Paused);
                mPlayer.pause();
                if (mAudioCacheService != null && mCurrentItem != null &&
                        mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                    mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
                }
                relaxResources(false, true);
                giveUpAudioFocus();
            }
        }
        else if (mState == State.Preparing) {
            setState(State.Paused);
            relaxResources(false, true);
            giveUpAudioFocus();
        }
    }

    /**
     * Behaves like processPauseIfPlayingRequest for Playing and Preparing. From Stopped, unless
     * ignoreIfStopped, it loads the playlist's current item, starts preparing it and marks it
     * Paused, so the player is ready but onPrepared will not start it.
     */
    void processPauseRequest(boolean ignoreIfStopped) {
        if (mState == State.Playing) {
            if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.PAUSE)) {
                setState(State.Paused);
                mPlayer.pause();
                if (mAudioCacheService != null && mCurrentItem != null &&
                        mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                    mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
                }
                relaxResources(false, true);
                giveUpAudioFocus();
            }
        }
        else if (mState == State.Preparing) {
            setState(State.Paused);
            relaxResources(false, true);
            giveUpAudioFocus();
        }
        else if (mState == State.Stopped && !ignoreIfStopped) {
            if (mPlaylist != null) {
                mCurrentPlaylistId = mPlaylist.getPlaylistId();
                mCurrentItem = mPlaylist.getCurrentItem();
            }
            else {
                mCurrentPlaylistId = null;
            }
            playCurrentItem();
            setState(State.Paused);
            relaxResources(false, true);
            giveUpAudioFocus();
        }
    }

    void processStopRequest() {
        // Acts only from Playing, Paused or Preparing: metadata tasks are cancelled, the cached
        // position goes back to 0, everything is released and stopSelf ends the started service,
        // which stays alive while a client is still bound.
        if (mState == State.Playing || mState == State.Paused || mState == State.Preparing) {
            setState(State.Stopped);

            cancelIcyMetadataTask();
            cancelMediaMetadataTask();
            cancelSevenTask();

            if (mAudioCacheService != null && mCurrentItem != null) {
                mAudioCacheService.setSeek(mCurrentItem.getFile(), 0);
            }

            // Let go of all resources, and stop the service
            relaxResources(true, true);
            giveUpAudioFocus();
            stopSelf();

            // Broadcast after stopping, so the now-playing text no longer shows the buffering
            // string.
            broadcastNowPlayingTextChanged();
        }
    }

    void processSkipRequest() {
        // A prepare in progress is dropped first, so the skip acts as from Stopped and goes
        // through playNextTrackInPlaylist.
        if (mState == State.Preparing && mPlayer != null) {
            mPlayer.getNewMediaPlayer();
            mState = State.Stopped;
        }
        if (mPlaylist != null && (mState == State.Playing || mState == State.Paused)) {
            mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);
            boolean sameFile = AudioItem.haveSameFile(mCurrentItem, mPlaylist.getCurrentItem());

            // When the next track uses the same file, the player is rewound to 0 and kept rather
            // than reloaded, except for shoutcast items.
            if (sameFile && !isShoutcast() && mPlayer != null &&
                    mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                mPlayer.seekTo(0);
                broadcastPositionChanged(0);
            }

            playCurrentTrackInPlaylist(sameFile);
        }
        else {
            playNextTrackInPlaylist();
        }
    }

    void processRewindRequest() {
        if (mState == State.Preparing && mPlayer != null) {
            mPlayer.getNewMediaPlayer();
            mState = State.Stopped;
        }

        if (mState == State.Playing || mState == State.Paused) {

            // Within REWIND_THRESHOLD of the start, for shoutcast, or without a player, it goes to
            // the previous track; otherwise it restarts the current one. Example: at 1800 ms the
            // previous track is loaded; at 40000 ms the position goes to 0 and a paused player is
            // resumed. With no playlist the current track always restarts.
            if (mPlaylist != null && (isShoutcast() || mPlayer == null ||
                    mPlayer.getCurrentPosition() < AudioService.REWIND_THRESHOLD)) {
                mPlaylist.goToPreviousTrack();
                boolean sameFile = AudioItem.haveSameFile(mCurrentItem, mPlaylist.getCurrentItem());

                if (sameFile && !isShoutcast() && mPlayer != null &&
                        mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                    mPlayer.seekTo(0);
                    broadcastPositionChanged(0);
                }

                playCurrentTrackInPlaylist(sameFile);
            }
            else {
                if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                    mPlayer.seekTo(0);
                    broadcastPositionChanged(0);
                }

                if (mState == State.Paused) {
                    tryToGetAudioFocus();
                    setState(State.Playing);
                    setUpAsForeground(getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
                    configAndStartMediaPlayer();
                }
            }
        }
        else {
            // From Stopped the previous track is played directly, if there is a playlist.
            if (mPlaylist != null) {
                mPlaylist.goToPreviousTrack();
                playCurrentTrackInPlaylist();
            }
        }
    }

    void processUrlRequest(Intent intent) {
        // Ignored while Preparing; the URL comes from the intent's data.
        if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
            tryToGetAudioFocus();
            playFromUrl(
                    intent.getData().toString(),
                    intent.getStringExtra(AudioService.TITLE),
                    intent.getStringExtra(AudioService.DESCRIPTION));
        }
    }

    void processUrlRequest(String url, String title, String description) {
        // Same as the intent version, for callers that already hold the URL, title and
        // description.
        if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
            tryToGetAudioFocus();
            playFromUrl(url, title, description);
        }
    }

    /**
     * Reconfigures MediaPlayer according to audio focus settings and starts/restarts it. This
     * method starts/restarts the MediaPlayer respecting the current audio focus state. So if
     * we have focus, it will play normally; if we don't have focus, it will either leave the
     * MediaPlayer paused or set it to a low volume, depending on what is allowed by the
     * current focus settings. Does nothing if there is no media player.
     */
    void configAndStartMediaPlayer() {
        if (mPlayer != null) {
            // With no focus and no ducking, a playing player is paused, its position cached and
            // mLostFocusWhilePlaying set so regaining focus resumes it; a player that is not
            // playing is left as it is, and nothing below runs in this case.
            if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
                // We don't have audio focus and can't duck, so we have to pause
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    if (mAudioCacheService != null && mCurrentItem != null &&
                            mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                        mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
                    }
                    mLostFocusWhilePlaying = true;
                    setState(State.Paused);
                    updateNotification(getSongTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
                }
            }
            else { // we have audio focus, or may play ducked:
                if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
                    // If we're permitted to duck, we set the volume of the media player to a lower value so our sound keeps playing, but at a lower volume.
                    if (mPlayer.canPerform(MediaPlayerWrapper.Action.SET_VOLUME)) {
                        mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
                    }
                }
                else {
                    if (mPlayer.canPerform(MediaPlayerWrapper.Action.SET_VOLUME)) {
                        mPlayer.setVolume(1f, 1f);  // we can be loud
                    }
                }

                if (mPlaylist != null) {
                    if (mPlayer.canPerform(MediaPlayerWrapper.Action.SET_LOOPING)) {
                        mPlayer.setLooping(mPlaylist.getRepeatMode() == Playlist.RepeatMode.ONE_TRACK);
                    }
                }

                // A pending seek is issued only if the player is not already there, and mSeekingTo
                // holds it until onSeekComplete. mSeekTo is cleared either way, so a seek the
                // player cannot perform now is dropped.
                if (mSeekTo != -1) {
                    if (mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                        if (mPlayer.getCurrentPosition() != mSeekTo) {
                            mSeekingTo = mSeekTo;
                            mPlayer.seekTo(mSeekTo);
                        }
                    }
                    mSeekTo = -1;
                }

                // start is skipped when already playing, so a call after a ducking change only
                // adjusts volume and looping.
                boolean wasPlaying = mPlayer.isPlaying();

                if (!wasPlaying && mPlayer.canPerform(MediaPlayerWrapper.Action.START)) {
                    mPlayer.start();
                    // Only a resume after a loss of focus changes state here; other callers have
                    // already set Playing.
                    if (mLostFocusWhilePlaying) {
                        setState(State.Playing);
                        updateNotification(getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
                        mLostFocusWhilePlaying = false;
                    }
                }

                // Each call starts a metadata lookup again: startSevenTask does nothing while a
                // task for the same spec is still held, and a non-shoutcast item without a title
                // has its title read from the file.
                if (mCurrentItem != null) {
                    if (mCurrentItem.getTrackType().isShoutcast()) {
                        startSevenTask(mCurrentItem.getFile());
                    }
                    else {
                        if (mCurrentItem.getTitle() == null ||
                                mCurrentItem.getTitle().length() == 0) {
                            setCurrentItemTitleFromMediaMetadata();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the title with an asset task for asset items, prefixing the playlist folder as
     * playCurrentItem does, or with a task on the file otherwise. A result other than the empty
     * item rebuilds mCurrentItem with that title and refreshes notification and listeners.
     * mCurrentItem must not be null when this is called.
     */
    protected void setCurrentItemTitleFromMediaMetadata() {

        MediaMetadataTaskCompletedListener listener = new MediaMetadataTaskCompletedListener() {

            @Override
            public void onCompleted(MediaMetadata item) {
                // Compared by reference with emptyItem(), which counts as no metadata.
                if (item != null && item != MediaMetadata.emptyItem()) {
                    mCurrentItem = new AudioItem.Builder(mCurrentItem).setTitle(item.getTitle()).build();
                    updateNotification(getSongTitle());
                    broadcastNowPlayingTextChanged();
                }

                mMediaMetadataTask = null;
            }
        };

        if (mCurrentItem.isAsset()) {
            AssetMediaMetadataTask task = new AssetMediaMetadataTask(listener);
            mMediaMetadataTask = task;

            try {
                String file = mCurrentItem.getFile();
                String folder = mPlaylist != null ? mPlaylist.getFolder() : "";
                if (folder != null && !"".equals(folder)) {
                    file = folder + "/" + file;
                }

                // The asset descriptor is handed to the task and not closed here; a missing asset
                // prints the error and only clears the task.
                AssetFileDescriptor afd = getAssets().openFd(file);
                task.execute(afd);
            } catch (IOException e) {
                e.printStackTrace();
                mMediaMetadataTask = null;
            }
        }
        else {
            MediaMetadataTask task = new MediaMetadataTask(listener);
            mMediaMetadataTask = task;
            task.execute(mCurrentItem.getFile());
        }
    }

    /**
     * Keeps a running task for the same spec, ignoring case. A different spec detaches and cancels
     * the old task and resets the empty counter. A new task starts only while the counter is below
     * the cap; for example after 3 empty results on a constrained network, polling stops until the
     * spec changes.
     */
    protected void startIcyMetadataTask(String spec) {
        if (spec != null)
        {
            boolean createTask = true;

            if (mIcyMetadataTask != null)
            {
                createTask = !spec.equalsIgnoreCase(mIcyMetadataTask.getSpec());

                if (createTask) {
                    mIcyMetadataTask.setOnCompletedListener(null);
                    mIcyMetadataTask.cancel(true);
                    mIcyMetadataTask = null;
                    mEmptyMetadataCounter = 0;
                }
            }

            if (createTask) {
                if (!spec.equalsIgnoreCase(mIcyMetadataTaskLastSpec))
                    mEmptyMetadataCounter = 0;

                mIcyMetadataTaskLastSpec = spec;

                if (mEmptyMetadataCounter < getMaxEmptyMetadatas(this)) {
                    mIcyMetadataTask = new IcyMetadataTask(
                            mIcyMetadataListener, getMaxIcyMetadataHeaderSearchTime(this));
                    mIcyMetadataTask.execute(spec);
                }
            }
        }
    }

    /**
     * How long an icy task may search for the header: 15 s on a constrained network, 4 minutes
     * otherwise.
     */
    private static long ICY_METADATA_HEADER_SEARCH_TIME_MILLISECS_CONSTRAINED = 15 * 1000;
    private static long ICY_METADATA_HEADER_SEARCH_TIME_MILLISECS_UNCONSTRAINED = 4 * 60 * 1000;

    private static long getMaxIcyMetadataHeaderSearchTime(Context context) {
        return NetUtils.isNetworkConstrained(context) ?
                ICY_METADATA_HEADER_SEARCH_TIME_MILLISECS_CONSTRAINED :
                ICY_METADATA_HEADER_SEARCH_TIME_MILLISECS_UNCONSTRAINED;
    }

    protected void cancelIcyMetadataTask() {
        // The pending restart is removed first so a cancelled chain is not started again by its
        // delayed Runnable.
        removeIcyMetadataTaskStarter();

        if (mIcyMetadataTask != null) {
            mIcyMetadataTask.cancel(true);
            mIcyMetadataTask = null;
        }
    }

    /**
     * Only positive delays are posted. The new Runnable replaces the stored reference without
     * removing an older one; the icy listener removes the previous starter before it calls this.
     */
    protected void registerIcyMetadataTaskStarter(final String spec, long delayMillis) {
        if (spec != null && delayMillis > 0) {
            mIcyMetadataTaskStarter = new Runnable() {

                public void run() {
                    startIcyMetadataTask(spec);
                }
            };

            mHandler.postDelayed(mIcyMetadataTaskStarter, delayMillis);
        }
    }

    protected void removeIcyMetadataTaskStarter() {
        if (mIcyMetadataTaskStarter != null) {
            mHandler.removeCallbacks(mIcyMetadataTaskStarter);
            mIcyMetadataTaskStarter = null;
        }
    }

    /**
     * Starts a SevenTask with the shared listener unless one for the same spec is still held; a
     * spec marked bad goes straight to icy metadata instead.
     */
    protected void startSevenTask(String spec) {
        if (spec != null) {
            if (canTry7Html(spec)) {
                if (mSevenTask == null || !spec.equals(mSevenTask.getSpec())) {
                    mSevenTask = new SevenTask(mSevenTaskListener);

                    if (mSevenTask != null) {
                        mSevenTask.execute(spec);
                    }
                }
            }
            else {
                startIcyMetadataTask(spec);
            }
        }
    }

    protected void cancelSevenTask() {
        removeSevenTaskStarter();

        if (mSevenTask != null) {
            mSevenTask.cancel(true);
            mSevenTask = null;
        }
    }

    /**
     * Posts a delayed startSevenTask; skipped for a null spec, a non-positive delay or a spec
     * marked bad.
     */
    protected void registerSevenTaskStarter(final String spec, long delayMillis) {
        if (spec != null && delayMillis > 0 && canTry7Html(spec)) {
            mSevenTaskStarter = new Runnable() {

                public void run() {
                    startSevenTask(spec);
                }
            };

            mHandler.postDelayed(mSevenTaskStarter, delayMillis);
        }
    }

    protected void cancelMediaMetadataTask() {
        if (mMediaMetadataTask != null) {
            mMediaMetadataTask.cancel(true);
            mMediaMetadataTask = null;
        }
    }

    protected void removeSevenTaskStarter() {
        if (mSevenTaskStarter != null) {
            mHandler.removeCallbacks(mSevenTaskStarter);
            mSevenTaskStarter = null;
        }
    }

    /**
     * Delay between SevenTask polls after a title was found: 15 s on a constrained network, 10 s
     * otherwise.
     */
    private static long SEVENTASK_INTERVAL_MILLISECS_CONSTRAINED = 15000;
    private static long SEVENTASK_INTERVAL_MILLISECS_UNCONSTRAINED = 10000;

    private SevenTask.Listener mSevenTaskListener = new SevenTask.Listener() {

        @Override
        public void onCompleted(SevenData item) {
            // Any pending restart is removed first, so at most one is scheduled after this result.
            removeSevenTaskStarter();

            if (item != null && item != SevenData.emptyItem()) {
                String title = item.getSongTitle();
                if (title != null && !"".equals(title)) {
                    // The item and its listeners are updated only when the title actually changed;
                    // the next poll is scheduled unless the current file has been marked bad in
                    // the meantime.
                    if (mCurrentItem == null || !title.equals(mCurrentItem.getTitle())) {
                        mCurrentItem = new AudioItem.Builder(mCurrentItem).setTitle(title).build();
                        updateNotification(getSongTitle());
                        broadcastNowPlayingTextChanged();
                    }

                    mSevenTask = null;

                    if (canTry7Html(mCurrentItem.getFile())) {
                        long delay = NetUtils.isNetworkConstrained(AudioService.this) ?
                                SEVENTASK_INTERVAL_MILLISECS_CONSTRAINED :
                                SEVENTASK_INTERVAL_MILLISECS_UNCONSTRAINED;
                        registerSevenTaskStarter(mCurrentItem.getFile(), delay);
                    }

                    return;
                }
            }

            // No title from the 7 page: fall back to icy metadata
            if (mSevenTask != null) {
                // The icy task takes over the same spec and the SevenTask is dropped; if
                // mSevenTask was already cleared, nothing follows.
                startIcyMetadataTask(mSevenTask.getSpec());
                mSevenTask = null;
            }
        }

        @Override
        public void onError(String spec, int errorCode) {
            // Only these two codes mark the spec bad and stop restarts; other errors leave it
            // retryable and keep any pending starter.
            switch (errorCode) {
                case SevenTask.ERROR_HTTP:
                case SevenTask.ERROR_NOT_A_STATUS_PAGE:
                    mLastBad7Html = spec;
                    removeSevenTaskStarter(); // No retries
                    break;
                default:
                    break;
            }
        }
    };

    private IcyMetadataTask.OnCompletedListener mIcyMetadataListener = new IcyMetadataTask.OnCompletedListener() {

        /**
         * Called async on completion of metadata task
         *
         * @param metadata      streamtitle from icy protocol
         * @param icyName       icy-name header of the stream
         */
        public void onCompleted(String metadata, String icyName) {
            // The interval is picked from the network state at each completion, so the polling
            // rate follows changes in connectivity.
            boolean networkConstrained = NetUtils.isNetworkConstrained(AudioService.this);

            long delay = networkConstrained ?
                    ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED :
                    ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED;

            // Floor at the unconstrained interval: with the values above, 10000 stays 10000 and
            // 20000 stays 20000.
            if (delay < ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED) {
                delay = ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED;
            }

            // The literal "unspecified" is treated like an empty title; a real title resets the
            // empty counter.
            if (metadata != null && !"".equals(metadata) &&
                    !"unspecified".equalsIgnoreCase(metadata)) {
                if (mCurrentItem == null || !metadata.equals(mCurrentItem.getTitle())) {
                    mCurrentItem = new AudioItem.Builder(mCurrentItem).setTitle(metadata).build();
                    updateNotification(getSongTitle());
                    broadcastNowPlayingTextChanged();
                }

                mEmptyMetadataCounter = 0;
            }
            else {
                // Without a stream title the icy-name is shown instead, but the result still
                // counts as empty.
                if (icyName != null && !"".equals(icyName) &&
                        !"unspecified".equalsIgnoreCase(icyName)) {
                    if (mCurrentItem == null || !icyName.equals(mCurrentItem.getTitle())) {
                        mCurrentItem = new AudioItem.Builder(mCurrentItem).setTitle(icyName).build();
                        updateNotification(getSongTitle());
                        broadcastNowPlayingTextChanged();
                    }
                }

                // An empty result counts toward the cap and waits longer before the next poll: 60
                // s constrained, 30 s otherwise, capped at 60 s.
                mEmptyMetadataCounter++;

                delay = networkConstrained ?
                        ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED_EMPTY :
                        ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED_EMPTY;

                if (delay > ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED_EMPTY) {
                    delay = ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED_EMPTY;
                }
            }

            removeIcyMetadataTaskStarter();

            // Example, unconstrained: after the 9th empty result in a row the counter is 9, which
            // is not below 9, so no restart is posted and polling stops until startIcyMetadataTask
            // sees a new spec.
            int maxEmptyMetadatas = networkConstrained ?
                    MAX_CONSECUTIVE_EMPTY_METADATAS_CONSTRAINED :
                    MAX_CONSECUTIVE_EMPTY_METADATAS_UNCONSTRAINED;

            if (mEmptyMetadataCounter < maxEmptyMetadatas) {
                registerIcyMetadataTaskStarter(mCurrentItem.getFile(), delay);
            }

            // Cleared last, so startIcyMetadataTask creates a fresh task when the starter fires.
            mIcyMetadataTask = null;
        }
    };

    /**
     * Releases resources used by the service for playback. This includes the "foreground service"
     * status and notification, the Wifi lock and possibly the MediaPlayer.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    void relaxResources(boolean releaseMediaPlayer, boolean stopForeground) {
        // stop being a foreground service
        stopForeground(stopForeground);

        // Metadata polling stops on every call, pauses included; the play paths start it again
        // through configAndStartMediaPlayer or playCurrentItem.
        removeIcyMetadataTaskStarter();
        cancelIcyMetadataTask();

        removeSevenTaskStarter();
        cancelSevenTask();

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null) {
            // Stop and reset run only when the wrapper allows them; release always runs, and the
            // field is nulled so the next play creates a new wrapper.
            if (mPlayer.isPlaying() && mPlayer.canPerform(MediaPlayerWrapper.Action.STOP)) mPlayer.stop();
            if (mPlayer.canPerform(MediaPlayerWrapper.Action.RESET)) mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) mWifiLock.release();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Clients receive a LocalBinder wrapping this instance and call its methods directly.
        AudioService service = this;
        return new LocalBinder<AudioService>(service);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }

    /**
     * Called when we are destroyed.
     */
    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        unbindFromAudioCache();

        // Tasks, delayed starters and the pending retry are removed before the final stop, so none
        // of them runs after the service is gone.
        cancelIcyMetadataTask();
        removeIcyMetadataTaskStarter();

        cancelSevenTask();
        removeSevenTaskStarter();

        cancelMediaMetadataTask();

        mHandler.removeCallbacks(mRetryRunnable);

        setState(State.Stopped);
        relaxResources(true, true);
        giveUpAudioFocus();
    }

    /**
     * Called with true for player type 2 from the start and play intents; turning it off unbinds
     * and drops the reference at once, without waiting for onServiceDisconnected.
     */
    public void setUseAudioCache(boolean useAudioCache) {
        mUseAudioCache = useAudioCache;

        if (mUseAudioCache) bindToAudioCache();
        else {
            unbindFromAudioCache();
            // Switched off, the cache is no longer used.
            mAudioCacheService = null;
        }
    }

    private void bindToAudioCache() {
        // Guarded by both flags so repeated calls do not bind twice; BIND_AUTO_CREATE creates the
        // cache service if it is not running.
        if (!mBoundToCache && !mBindingToCache) {
            mBindingToCache = true;
            Intent i = new Intent("org.syroren.Gazimustafakemal.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(i, mAudioCacheConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindFromAudioCache() {
        // A connected or a pending binding is unbound.
        if (mBoundToCache || mBindingToCache) {
            // Both flags are cleared here because onServiceDisconnected is not called for an
            // unbind made by this service.
            unbindService(mAudioCacheConnection);
            mBoundToCache = false;
            mBindingToCache = false;
        }
    }

    /**
     * Called when we lose focus.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // Only a playing player is reconfigured: without ducking it is paused, with ducking its
        // volume drops to DUCK_VOLUME, 0.1.
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        if (mPlayer != null && mPlayer.isPlaying()) {
            configAndStartMediaPlayer();
        }
    }

    /**
     * Called when we gain back audio focus.
     */
    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = AudioFocus.Focused;

        // Resumes what was playing, or what a loss of focus paused.
        if (mState == State.Playing || mLostFocusWhilePlaying) {
            // configAndStartMediaPlayer restores full volume and starts the player if it is not
            // playing.
            configAndStartMediaPlayer();
        }
    }

    void tryToGetAudioFocus() {
        // Asks only when focus is not already held; before API 8 there is no helper and
        // mAudioFocus stays Focused from onCreate.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    void giveUpAudioFocus() {
        // Drops to NoFocusNoDuck only if the helper confirms the abandon.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    void playFromUrl(String url, String title, String description) {
        // A URL item is played outside the playlist: the track index becomes CUSTOM_TRACK,
        // broadcast if it changed, and the item is typed as URI.
        mCurrentItem = new AudioItem.Builder()
                .setFile(url)
                .setTitle(title)
                .setDescription(description)
                .setTrackType(AudioItem.TrackType.URI)
                .build();
        setCurrentTrack(Playlist.CUSTOM_TRACK);
        tryToGetAudioFocus();
        playCurrentItem();
    }

    /**
     * Plays the current AudioItem. The item's file is set as the MediaPlayer's data source
     * and then prepared asynchronously. If the same item is already being prepared, this
     * method does nothing.
     */
    void playCurrentItem() {
        // Syncs and broadcasts the playlist's track index before loading.
        updateCurrentTrack();

        // Returns early only for an ordinary request while the same file is still preparing;
        // retries pass, so the stalled prepare is replaced.
        if (mState == State.Preparing && !mRetryingAfterIllegalState && !mRetryingAfterError &&
                alreadyPreparingTheCurrentItem() && isPreparing()) return;

        // Both markers are cleared before loading so a failed load leaves no stale match.
        mFileBeingPrepared = "";
        mFileBeingPlayed = "";

        // we're not fetching from the UI or the intent, so we take the current item (set by whoever calls us)
        if (mCurrentItem != null) {
            tryToGetAudioFocus();

            try {
                String item = mCurrentItem.getFile();

                if (item != null) {
                    // Remembered for the Wifi lock below and for setState's cache status when
                    // there is no player.
                    mIsStreaming = mCurrentItem.isStreaming();
                    // Make sure we release and re-allocate our player
                    createMediaPlayerIfNeeded();

                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // set the source of the media player to an asset, a cached file or a URL
                    if (mCurrentItem.isAsset()) {
                        // Asset paths are relative to the playlist folder: folder "audio" and file
                        // "a.mp3" open "audio/a.mp3".
                        String playlistFolder = mPlaylist != null ? mPlaylist.getFolder() : "";

                        if (playlistFolder != null && !"".equals(playlistFolder)) {
                            item = playlistFolder + "/" + item;
                        }

                        AssetFileDescriptor afd = getAssets().openFd(item);
                        try {
                            mPlayer.setDataSource(
                                    afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        } finally {
                            // The descriptor is closed once the data source is set, and also when
                            // setting it fails.
                            afd.close();
                        }
                    }
                    else {
                        // A cached copy is played from a file path on API 16 and above and from a
                        // URI below; otherwise the original source is streamed. Either way the
                        // cache status is recorded when the cache is bound.
                        if (mAudioCacheService != null && mAudioCacheService.isCached(item)) {
                            String file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                                    mAudioCacheService.getCacheFilePath(item) :
                                    mAudioCacheService.getCacheFileUri(item);

                            mPlayer.setDataSource(file);
                            mAudioCacheService.setStatus(item, CacheItem.Status.PLAYING);
                        }
                        else {
                            mPlayer.setDataSource(item);
                            if (mAudioCacheService != null) {
                                mAudioCacheService.setStatus(item, CacheItem.Status.STREAMING);
                            }
                        }

                        // Shoutcast title lookup starts while preparing, not only after start.
                        if (mCurrentItem.getTrackType().isShoutcast()) {
                            startSevenTask(item);
                        }
                    }

                    setState(State.Preparing);
                    setUpAsForeground(getSongTitle() + " (" + getString(R.string.audio_notification_loading) + ")", null);
                    // Recorded just before prepareAsync so alreadyPreparingTheCurrentItem matches
                    // until onPrepared clears it.
                    mFileBeingPrepared = mCurrentItem.getFile();
                    mPlayer.prepareAsync(); // prepare async to not block main thread

                    mRetryingAfterIllegalState = false;

                    // If we are streaming from the internet, we want to hold a Wifi lock, which prevents
                    // the Wifi radio from going to sleep while the song is playing. If, on the other hand,
                    // we are *not* streaming, we want to release the lock if we were holding it before.
                    try {
                        // Held only for streaming items; an UnsupportedOperationException from the
                        // lock is printed and ignored.
                        if (mIsStreaming) {
                            mWifiLock.acquire();
                        }
                        else if (mWifiLock.isHeld()) {
                            mWifiLock.release();
                        }
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    handleError(getString(R.string.error_current_item_has_no_file));
                }
            }
            catch (IllegalStateException ex) {
                // An illegal state gets one retry: the flag is set, playCurrentItem runs again
                // after 100 ms, and the player is reset or replaced now. A second failure in a row
                // reports an error. The retry gets past the early return above because the flag is
                // set.
                if (mRetryingAfterIllegalState) {
                    mRetryingAfterIllegalState = false;
                    ex.printStackTrace();
                    handleError(getString(R.string.audio_stream_error));
                }
                else {
                    mRetryingAfterIllegalState = true;
                    mHandler.postDelayed(mRetryRunnable, 100);
                    MediaPlayerWrapper.Action lastAction = mPlayer.getLastAction();
                    if (mPlayer.canPerform(MediaPlayerWrapper.Action.RESET)) {
                        try {
                            mPlayer.unprotected().reset();
                        }
                        catch (IllegalStateException e) {
                            e.printStackTrace();
                            mPlayer.getNewMediaPlayer();
                            mState = State.Stopped;
                        }
                    }
                    else {
                        mPlayer.getNewMediaPlayer();
                        mState = State.Stopped;
                    }
                }
            }
            catch (IllegalArgumentException ex) {
                // A bad argument or an unreadable source stops playback with a toast and an error
                // broadcast.
                ex.printStackTrace();
                handleError(getString(R.string.error_accessing_audio_file));
            }
            catch (IOException ex) {
                ex.printStackTrace();
                handleError(getString(R.string.error_accessing_audio_file));
            }
        }
        else {
            handleError(getString(R.string.no_track));
        }
    }

    /**
     * Shared by the prepare-error and illegal-state retries; onDestroy removes it from mHandler.
     */
    private Runnable mRetryRunnable = new Runnable() {
        public void run() {
            playCurrentItem();
        }
    };

    private boolean currentTrackHasSameFileAsPlaylistTrack(int track) {
        return mPlaylist != null && AudioItem.haveSameFile(mCurrentItem, mPlaylist.getItem(track));
    }

    /**
     * The flag is true when mCurrentItem has the same file as the playlist's current item; with no
     * playlist it is false.
     */
    void playCurrentTrackInPlaylist() {
        playCurrentTrackInPlaylist(mPlaylist != null && AudioItem.haveSameFile(mCurrentItem, mPlaylist.getCurrentItem()));
    }

    /**
     * Three outcomes: an equal item with the same file keeps or resumes the current player; a
     * different item with the same file only refreshes title and notification before keeping the
     * player; a different file cancels metadata tasks and reloads. A notification is raised when
     * the playlist id changes, and a missing playlist or current item stops with an error.
     */
    void playCurrentTrackInPlaylist(boolean checkFileHasChanged) {
        if (mPlaylist != null) {
            // sameTrack is computed before mCurrentItem is overwritten on the next line, so it
            // compares the old item with the new one.
            boolean sameTrack = checkFileHasChanged && mCurrentItem != null && mCurrentItem.equals(mPlaylist.getCurrentItem());
            mCurrentItem = mPlaylist.getCurrentItem();

            if (mCurrentItem != null) {
                boolean samePlaylist = mCurrentPlaylistId != null && mCurrentPlaylistId.equals(mPlaylist.getPlaylistId());
                mCurrentPlaylistId = mPlaylist.getPlaylistId();

                if (!samePlaylist) {
                    setUpAsForeground(getSongTitle() +
                            " (" + getString(R.string.audio_notification_playing)    + ")");
                }

                if (sameTrack) { // The item hasn't changed
                    playSameFile();
                }
                else if (checkFileHasChanged) { // Same file, but a different item: refresh title and notification
                    updateNotification(getSongTitle());

                    if (mCurrentItem.getTrackType().isShoutcast()) {
                        startSevenTask(mCurrentItem.getFile());
                    }
                    else {
                        if (mCurrentItem.getTitle() == null || mCurrentItem.getTitle().length() == 0) {
                            setCurrentItemTitleFromMediaMetadata();
                        }
                        else {
                            broadcastNowPlayingTextChanged();
                        }
                    }

                    playSameFile();
                }
                else { // The file has changed, so start it from scratch
                    cancelIcyMetadataTask();
                    cancelMediaMetadataTask();
                    cancelSevenTask();
                    playCurrentItem();
                }
            }
            else {
                mCurrentPlaylistId = null;
                handleError(getString(R.string.no_current_track));
            }
        }
        else {
            mCurrentPlaylistId = null;
            handleError(getString(R.string.error_nothing_to_play));
        }
    }

    private void playSameFile() {
        // Continues the same file: if already playing it only reasserts the state, if paused it
        // resumes, if already preparing it waits for onPrepared, and in any other case it loads
        // the item again.
        boolean alreadyPlaying = alreadyPlayingTheCurrentItem();

        if (mState == State.Playing && isPlaying() && alreadyPlaying) {
            tryToGetAudioFocus();
            setState(State.Playing);
            updateCurrentTrack();
        }
        else if (mState == State.Paused && isPaused() && alreadyPlaying) {
            resumePlaybackFromPaused(false, true);
            updateCurrentTrack();
        }
        else if (mState == State.Preparing &&
                mPlayer != null && mPlayer.getState() == MediaPlayerWrapper.State.PREPARING &&
                alreadyPreparingTheCurrentItem()) {
            tryToGetAudioFocus();
            updateCurrentTrack();
        }
        else {
            playCurrentItem();
        }
    }

    private boolean isShoutcast() {
        // Null-safe on both the item and its track type.
        return mCurrentItem != null && mCurrentItem.getTrackType() != null && mCurrentItem.getTrackType().isShoutcast();
    }

    void playNextTrackInPlaylist() {
        if (mPlaylist != null) {
            mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);
            playCurrentTrackInPlaylist();
        }
        else {
            mCurrentPlaylistId = null;
            handleError(getString(R.string.error_nothing_to_play));
        }
    }

    private void handleError() {
        // Error without a message: no toast and an empty error broadcast.
        setState(State.Stopped);
        relaxResources(true, true);
        giveUpAudioFocus();
        broadcastError("");
    }

    private void handleError(String message) {
        // Shows an optional short toast, then stops, releases the player and focus, and sends
        // BROADCAST_ERROR; stopSelf is not called.
        if (message != null && message.length() > 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        setState(State.Stopped);
        relaxResources(true, true);
        giveUpAudioFocus();
        broadcastError(message);
    }

    protected void setState(State state) {
        // Besides storing the state it copies it to the playlist, updates the cache status of the
        // current file and broadcasts it; direct assignments to mState elsewhere skip all three.
        mState = state;

        if (mPlaylist != null) mPlaylist.setPlayerState(mState);

        // Keep the cache status of the current item in sync with the player state
        if (mCurrentItem != null && mAudioCacheService != null) {
            String file = mCurrentItem.getFile();
            if (file != null) {
                if (mState == State.Stopped) {
                    mAudioCacheService.setStatus(file, CacheItem.Status.STOPPED);
                }
                else if (mState == State.Playing) {
                    // While Playing the status follows the wrapper's data source: an asset or
                    // external source counts as PLAYING, a remote one as STREAMING. Without a
                    // player, the streaming flag and whether the file is cached decide.
                    if (mPlayer != null) {
                        if (mPlayer.isAssetDataSource()) {
                            mAudioCacheService.setStatus(file, CacheItem.Status.PLAYING);
                        }
                        else if (mPlayer.isRemoteDataSource()) {
                            mAudioCacheService.setStatus(file, CacheItem.Status.STREAMING);
                        }
                        else if (mPlayer.isExternalDataSource()) {
                            mAudioCacheService.setStatus(file, CacheItem.Status.PLAYING);
                        }
                    }
                    else {
                        mAudioCacheService.setStatus(file,
                                mIsStreaming && !mAudioCacheService.isCached(file) ?
                                        CacheItem.Status.STREAMING : CacheItem.Status.PLAYING);
                    }
                }
                else if (mState == State.Paused) {
                    // Pausing saves the player's current position together with PAUSED, so a
                    // cached item resumes there.
                    if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                        int position = mPlayer.getCurrentPosition();
                        mAudioCacheService.setSeekAndStatus(file, position, CacheItem.Status.PAUSED);
                    }
                    else {
                        mAudioCacheService.setStatus(file, CacheItem.Status.PAUSED);
                    }
                }
            }
        }

        broadcastStateChange(state);
    }

    protected void setStatePrivately(State state) {
        // Updates the state and the playlist only, with no cache status and no broadcast.
        mState = state;

        if (mPlaylist != null) mPlaylist.setPlayerState(mState);
    }

    void setUpAsForeground(String text) {
        setUpAsForeground(text, null);
    }

    /**
     * Configures service as a foreground service. A foreground service is a service that's doing
     * something the user is actively aware of (such as playing music), and must appear to the
     * user as a notification. That's why we create the notification here.
     */
    void setUpAsForeground(String text, String tickerText) {
        // Without a playlist no notification is shown and the service does not enter the
        // foreground. The activity to open is named by the playlist and loaded by reflection; an
        // unknown name is printed and skipped.
        if (mPlaylist != null) {
            String activityClassName = mPlaylist.getActivityClassName();

            try {
                Class activityClass = Class.forName(activityClassName);

                Intent notificationIntent = new Intent(this, activityClass);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // For player type 2, or an activity whose name ends in "_Episode", the tap intent
                // also carries the track index and the whole playlist.
                if (mPlayerType == 2 || activityClassName.endsWith("_Episode")) {
                    notificationIntent.putExtra("TRACK_INDEX", mPlaylist.getCurrentTrack());
                    notificationIntent.putExtra("PLAYLIST", mPlaylist);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the earlier
                // pending intent.
                PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (mNotificationBuilder == null) {
                    mNotificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                            .setOngoing(true);
                }

                mNotificationBuilder.setTicker(tickerText);
                mNotificationBuilder.setContentTitle(getString(R.string.app_name));
                mNotificationBuilder.setContentText(text);
                mNotificationBuilder.setContentIntent(pi);

                // startForeground with the same id both shows the notification and replaces it on
                // later calls.
                startForeground(getNotificationId(), mNotificationBuilder.build());
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    void updateNotification(String text) {
        updateNotification(text, null);
    }

    void updateNotification(String text, String tickerText) {
        // Builds the notification the same way as setUpAsForeground but posts it through
        // NotificationManager, leaving foreground status unchanged.
        if (mPlaylist != null) {
            String activityClassName = mPlaylist.getActivityClassName();

            try {
                Class activityClass = Class.forName(activityClassName);

                Intent notificationIntent = new Intent(this, activityClass);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if (mPlayerType == 2 || activityClassName.endsWith("_Episode")) {
                    notificationIntent.putExtra("TRACK_INDEX", mPlaylist.getCurrentTrack());
                    notificationIntent.putExtra("PLAYLIST", mPlaylist);
                }

                PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (mNotificationBuilder == null) {
                    mNotificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                            .setOngoing(true);
                }

                mNotificationBuilder.setTicker(tickerText);
                mNotificationBuilder.setContentTitle(getString(R.string.app_name));
                mNotificationBuilder.setContentText(text);
                mNotificationBuilder.setContentIntent(pi);

                mNotificationManager.notify(getNotificationId(), mNotificationBuilder.build());
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelNotification() {
        // Nulling the builder makes the next update build a new one, as onPrepared does when it
        // shows the ticker.
        mNotificationManager.cancel(getNotificationId());
        mNotificationBuilder = null;
    }

    void broadcastError(String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    void broadcastNowPlayingTextChanged() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // getNowPlayingText is evaluated when sending, so the text reflects the state set just
        // before.
        intent.putExtra(NOW_PLAYING_TEXT, getNowPlayingText());
        sendBroadcast(intent);
    }

    void broadcastPositionChanged(int position) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_POSITION_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(SEEK_POSITION, position);
        // FILE names the file the position belongs to, or is empty when no item is loaded.
        intent.putExtra(FILE, mCurrentItem != null ? mCurrentItem.getFile() : "");
        sendBroadcast(intent);
    }

    void broadcastStateChange(State state) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATE, state.name());
        intent.putExtra(PLAYER_TYPE, getPlayerType());
        // CURRENT_ITEM is null when nothing is loaded.
        intent.putExtra(CURRENT_ITEM, mCurrentItem);
        sendBroadcast(intent);
    }

    void broadcastTrackChange(int track) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_TRACK_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(TRACK_INDEX, track);
        sendBroadcast(intent);
    }

    String getNowPlayingText() {
        String text;

        // Order: the no-track string for a missing item or file; otherwise the title or, failing
        // that, the file, then the description in parentheses unless the player type is 2; while
        // Preparing a non-asset, non-external item shows the buffering string instead. Example:
        // title "News", description "Live": a stream being prepared gives the buffering text, and
        // once Playing it gives "News (Live)".
        if (mCurrentItem == null || mCurrentItem.getFile() == null || "".equals(mCurrentItem.getFile())) {
            text = getString(R.string.no_track);
        }
        else {
            text = mCurrentItem.getTitle();

            if (text == null || "".equals(text)) {
                text = mCurrentItem.getFile();
            }

            if (mPlayerType != 2 && mCurrentItem.getDescription() != null && !"".equals(mCurrentItem.getDescription())) {
                text += " (" +  mCurrentItem.getDescription() + ")";
            }

            if (mState == State.Preparing && !mCurrentItem.isAsset() && !mCurrentItem.isExternal()) {
                text = getString(R.string.buffering);
            }
        }

        return text;
    }

    String getSongTitle() {
        String text;

        // Same fallbacks as getNowPlayingText without the description or the buffering text; used
        // for notification text.
        if (mCurrentItem == null || mCurrentItem.getFile() == null || "".equals(mCurrentItem.getFile())) {
            text = getString(R.string.no_track);
        } else {
            text = mCurrentItem.getTitle();

            if (text == null || "".equals(text)) {
                text = mCurrentItem.getFile();
            }
        }

        return text;
    }

    private boolean canTry7Html(String spec) {
        // A null spec is never tried; only the last bad spec is remembered, so a newly failed spec
        // replaces the previous one.
        return (spec != null && !spec.equals(mLastBad7Html));
    }
}
