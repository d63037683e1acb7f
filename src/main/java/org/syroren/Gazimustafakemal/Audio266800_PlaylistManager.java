/*
 * An IntentService that loads a saved playlist from a file, rebuilds a playlist's items from
 * string-array resources, and saves the current playlist to a file. Requests run one at a time on
 * the service's worker thread, and results go out as broadcasts. Each step records a status both
 * in mStatus and in shared preferences under "STATUS", so the static is... helpers can read
 * progress from any context. The loaded or expanded playlist lives in a static field that
 * getPlaylist exposes and that save requests write out. A cancel request is caught in
 * onStartCommand on the main thread, where it sets a flag and cancels whichever serializer or
 * builder is in use.
 */
package org.syroren.Gazimustafakemal;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio266800_PlaylistManager extends IntentService {

    private static final String TAG = "PlaylistManager";

    /**
     * Actions dispatched by onHandleIntent; ACTION_CANCEL does its work in onStartCommand instead.
     */
    public static final String ACTION_LOAD = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast carries CATEGORY_DEFAULT. EXPANDED carries PLAYLIST_ID, LOADED and SAVED
     * carry FILENAME, NOT_LOADED adds STATUS, and ERROR carries STATUS plus FILENAME or
     * PLAYLIST_ID when known.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used both on incoming request intents and on outgoing broadcasts.
     */
    public static final String FILENAME = "org.syroren.Gazimustafakemal.PlaylistManager.extra.FILENAME";
    public static final String MAX_AGE_MILLISECS = "org.syroren.Gazimustafakemal.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String STATUS = "org.syroren.Gazimustafakemal.PlaylistManager.extra.STATUS";
    public static final String PLAYLIST = "org.syroren.Gazimustafakemal.PlaylistManager.extra.PLAYLIST";
    public static final String PLAYLIST_ID = "org.syroren.Gazimustafakemal.PlaylistManager.extra.PLAYLIST_ID";
    public static final String FILES_RES_ID = "org.syroren.Gazimustafakemal.PlaylistManager.extra.FILES_RES_ID";
    public static final String TITLES_RES_ID = "org.syroren.Gazimustafakemal.PlaylistManager.extra.TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID = "org.syroren.Gazimustafakemal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID = "org.syroren.Gazimustafakemal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String SAVE_AFTER_EXPANDING = "org.syroren.Gazimustafakemal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file that holds the last status, as an enum name, under the key "STATUS".
     */
    public static final String PREFS_NAME = "org.syroren.Gazimustafakemal.Audio266800.PlaylistManager";

    /**
     * Static, so it outlives any one service instance; written by broadcastLoaded,
     * broadcastExpanded and setPlaylist, and read by handleExpanding and handleSaving.
     */
    private static Playlist mPlaylist = null;

    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread while the
     * handlers run on the worker thread.
     */
    private volatile PlaylistManagerStatus mStatus = PlaylistManagerStatus.UNKNOWN;
    /**
     * Only set to true, never back to false, so once cancelled every later load or expand on this
     * instance reports cancellation.
     */
    private volatile boolean mCancelled = false;
    /**
     * The serializer and builder are kept in fields so that cancel and onDestroy can reach the one
     * currently working.
     */
    private volatile Playlist.Serializer mPlaylistSerializer = null;
    private volatile Playlist.Builder mPlaylistBuilder = null;

    public Audio266800_PlaylistManager() {
        super("Audio266800_PlaylistManager");
    }

    /**
     * STATUS is taken from mStatus, so callers call setStatus before this to report the right
     * reason.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(STATUS, mStatus.name());

        if (filename != null) {
            broadcastIntent.putExtra(FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is stored before sending, so a receiver that calls getPlaylist
            // sees the new one; a null playlist sends nothing.
            mPlaylist = playlist;
            broadcastIntent.putExtra(PLAYLIST_ID, mPlaylist.getPlaylistId());
            sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylist = playlist;
            broadcastIntent.putExtra(FILENAME, filename);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * STATUS tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
     * when the serializer flagged an error without throwing.
     */
    private void broadcastNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(STATUS, mStatus.name());
        broadcastIntent.putExtra(FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Copies id, activity class, folder and the three modes from the source playlist and takes the
     * items from four resource arrays. It returns null when cancelled, when there are no
     * resources, or when there is no builder.
     */
    private Playlist expandRemotePlaylistItems(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist expandedPlaylist = null;

        if (mCancelled) {
            setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getPlaylistId());
        } else {
            if (playlist != null) {

                Resources resources = getResources();

                if (resources != null) {
                    // The builder is stored before building so a cancel arriving mid-build can
                    // stop it.
                    mPlaylistBuilder = new Playlist.Builder(playlist.getPlaylistId(), playlist.getActivityClassName());

                    if (mPlaylistBuilder != null) {
                        // Each id must name a string-array resource; getStringArray throws
                        // Resources.NotFoundException otherwise, and that is not caught here.
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        expandedPlaylist = mPlaylistBuilder
                                .setFolder(playlist.getFolder())
                                .setPlaybackMode(playlist.getPlaybackMode())
                                .setPlaylistMode(playlist.getPlaylistMode())
                                .setRepeatMode(playlist.getRepeatMode())
                                .setItems(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }
        }
        return expandedPlaylist;
    }

    static Playlist getPlaylist() {
        return mPlaylist;
    }

    /**
     * Reads the persisted status, so it works from any context even when the service is not
     * running; it returns UNKNOWN until a status has been written.
     */
    static PlaylistManagerStatus getStatus(ContextWrapper context) {
        PlaylistManagerStatus result = PlaylistManagerStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS")) {
            result = PlaylistManagerStatus.valueOf(settings.getString("STATUS", PlaylistManagerStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Expands the static playlist in place of a new one. Resource ids default to 0 when an extra
     * is missing.
     */
    private void handleExpanding(Intent intent) {
        Playlist playlist = mPlaylist;
        if (playlist != null) {
            String playlistId = playlist.getPlaylistId();
            int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(FILENAME);
            // A null filename passes the empty-string test: with SAVE_AFTER_EXPANDING true,
            // savePlaylist(expanded, null) then rejects it and reports ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));
            Playlist expandedPlaylist = null;

            expandedPlaylist = expandRemotePlaylistItems(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);

            // A cancel seen by the builder wins over any result and is reported as
            // CANCELLED_EXPANDING.
            if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistManagerStatus.EXPANDED);
                broadcastExpanded(expandedPlaylist);
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else if (!mCancelled) {
                // A cancel that came first was already reported by expandRemotePlaylistItems.
                setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else {
            // With no playlist to expand, the error carries neither filename nor id.
            setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }
    }

    private void handleLoading(Intent intent) {
        String filename = intent.getStringExtra(FILENAME);
        // Saved playlists older than one day count as stale unless the caller passes another age.
        long maxAgeMilliseconds = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        Playlist playlist = null;

        if (filename != null && !"".equals(filename)) {
            playlist = loadSavedPlaylist(filename, maxAgeMilliseconds);

            // Cancellation from the flag, the serializer or the builder is checked after reading,
            // and it wins even if a playlist was read.
            if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else {
                if (playlist != null) {
                    broadcastLoaded(playlist, filename);
                } else {
                    broadcastNotLoaded(filename);
                }
            }
        } else {
            // A null or empty filename fails before any file access.
            setStatus(PlaylistManagerStatus.ERROR_LOADING);
            broadcastError(filename, null);
        }
    }

    private void handleSaving(Intent intent) {
        String filename = intent.getStringExtra(FILENAME);
        // Writes whatever the static playlist holds; if it is null, savePlaylist reports
        // ERROR_SAVING.
        savePlaylist(mPlaylist, filename);
    }

    /**
     * These helpers read the persisted status, so they report the last status any instance wrote;
     * after a request finishes it moves to a final value such as FRESH or SAVED, and they return
     * false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        return getStatus(context) == PlaylistManagerStatus.LOADING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistManagerStatus status = getStatus(context);
        return (status == PlaylistManagerStatus.LOADING) || (status == PlaylistManagerStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        return getStatus(context) == PlaylistManagerStatus.SAVING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistManagerStatus status = getStatus(context);
        return (status == PlaylistManagerStatus.SAVING) || (status == PlaylistManagerStatus.EXPANDING);
    }

    /**
     * Reads the file and keeps the playlist only if it is fresh, setting FRESH, STALE, NOT_FOUND
     * or ERROR_LOADING along the way.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist loadedPlaylist = null;
        long currentTime;
        long fileTime;
        long ageMilliseconds = 0;

        mPlaylistSerializer = new Playlist.Serializer();

        if (mPlaylistSerializer != null) {
            try {
                // The clock is read before the file, so the time spent reading does not count
                // toward the age.
                currentTime = System.currentTimeMillis();
                mPlaylistSerializer.readFromFile(this, filename);
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isError()) {
                    fileTime = mPlaylistSerializer.getTimestamp();
                    // Example: with maxAge 86,400,000 (one day) and a file stamped 90,000,000 ms
                    // before currentTime, the age exceeds the limit, so the status is STALE and
                    // null is returned. A timestamp in the future gives a negative age and is also
                    // stale.
                    ageMilliseconds = currentTime - fileTime;
                    // A non-positive maximum age means saved playlists never go stale
                    if (maxAgeMilliseconds > 0 && (ageMilliseconds < 0L || ageMilliseconds > maxAgeMilliseconds)) {
                        setStatus(PlaylistManagerStatus.STALE);
                    } else {
                        // A playlist is created from the serializer only on the fresh path.
                        loadedPlaylist = mPlaylistSerializer.createPlaylist(this);
                        setStatus(PlaylistManagerStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistManagerStatus.NOT_FOUND);
            } catch (IOException ex) {
                // FileNotFoundException is caught first because it is a subclass of IOException; a
                // missing file is reported as NOT_FOUND, not ERROR_LOADING.
                ex.printStackTrace();
                setStatus(PlaylistManagerStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Needs a playlist and a non-empty filename; otherwise the code falls through to the
        // ERROR_SAVING broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistManagerStatus.SAVING);
            // The serializer is stored in the field before writing, and onDestroy leaves it alone
            // while the status is SAVING.
            mPlaylistSerializer = new Playlist.Serializer(playlist);
            if (mPlaylistSerializer == null) {
                return;
            }
            try {
                mPlaylistSerializer.writeToFile(this, filename);
                setStatus(PlaylistManagerStatus.SAVED);
                broadcastSaved(filename);
                // The early return on success skips the error path below.
                return;
            } catch (Exception e) {
                // a failed write ends in ERROR_SAVING below
                e.printStackTrace();
            }
        }
        setStatus(PlaylistManagerStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk before the next
     * step runs.
     */
    private void saveToPrefs(String prefName, PlaylistManagerStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(prefName, status.name());
                editor.commit();
            }
        }
    }

    static void setPlaylist(Playlist playlist) {
        mPlaylist = playlist;
    }

    /**
     * The field feeds the broadcast extras; the preference feeds the static helpers. Both must
     * change together.
     */
    private void setStatus(PlaylistManagerStatus status) {
        this.mStatus = status;
        saveToPrefs("STATUS", status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled at teardown, but a pending or running load is; the
        // builder is cancelled whenever it is pending or running.
        if (mStatus != PlaylistManagerStatus.SAVING && mPlaylistSerializer != null) {
            if ((mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())) {
                mPlaylistSerializer.cancel();
            }
        }
        if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
            mPlaylistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is persisted before the handler runs, so isLoading and the other
                // helpers report the request as in progress.
                setStatus(PlaylistManagerStatus.LOADING);
                handleLoading(intent);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistManagerStatus.EXPANDING);
                handleExpanding(intent);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistManagerStatus.SAVING);
                handleSaving(intent);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so a cancel reaches a request already running on
        // the worker thread. The intent still goes to super, where it is queued and then ignored
        // by onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            mCancelled = true;
            if (mPlaylistSerializer != null) {
                mPlaylistSerializer.cancel();
            }
            if (mPlaylistBuilder != null) {
                mPlaylistBuilder.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
