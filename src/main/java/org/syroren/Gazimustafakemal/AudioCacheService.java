/*
 * Keeps an in-memory map from audio URLs to cached files and their download status. It works with
 * three helper services through broadcasts: a downloader that fetches files, a saver that writes
 * the map to a named file, and a loader that reads one back. Callers drive it either with start
 * intents carrying one of the ACTION_ constants or through the bound instance, which implements
 * the cache interface by delegating to the current map. Helper results arrive at inner receivers
 * registered in onCreate; each one updates the map or the save/load bookkeeping fields and
 * re-announces the outcome under this service's own BROADCAST_ actions. Switching caches is done
 * in order: the current map is saved first, and the next file is loaded only after the saver
 * reports back.
 */
package org.syroren.Gazimustafakemal;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Every query or setter delegated to the map falls back to a neutral result (empty string, false,
 * -1, NONE, emptyItem, or no action) when the map is null, which is the case after onDestroy.
 */
public class AudioCacheService extends Service
        implements AudioCache {
    private static final String TAG = "AudioCacheService";

    /**
     * Outgoing broadcast actions; each is sent through sendBroadcast with CATEGORY_DEFAULT and an
     * intent that names no target component.
     */
    public static final String BROADCAST_ALREADY_IN_CACHE = "org.syroren.Gazimustafakemal.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_CANCELLED = "org.syroren.Gazimustafakemal.AudioCache.broadcast.CANCELLED";
    public static final String BROADCAST_DELETED = "org.syroren.Gazimustafakemal.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_DOWNLOADED = "org.syroren.Gazimustafakemal.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "org.syroren.Gazimustafakemal.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR = "org.syroren.Gazimustafakemal.AudioCache.broadcast.ERROR";
    public static final String BROADCAST_LOADED = "org.syroren.Gazimustafakemal.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_SAVED = "org.syroren.Gazimustafakemal.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_STATUS_CHANGE = "org.syroren.Gazimustafakemal.AudioCache.broadcast.STATUS_CHANGE";

    /**
     * Start-intent actions dispatched by onStartCommand; ACTION_START only brings the service up
     * and returns at once.
     */
    public static final String ACTION_START = "org.syroren.Gazimustafakemal.AudioCache.action.START";
    public static final String ACTION_SAVE_CACHE = "org.syroren.Gazimustafakemal.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "org.syroren.Gazimustafakemal.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SET_ITEM = "org.syroren.Gazimustafakemal.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD = "org.syroren.Gazimustafakemal.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "org.syroren.Gazimustafakemal.AudioCache.action.DELETE";

    /**
     * Extra keys shared by the intents sent to the helper services, the helpers' result broadcasts
     * and this service's own broadcasts.
     */
    public static final String AUTOPLAY = "org.syroren.Gazimustafakemal.extra.AUTOPLAY";
    public static final String ERROR_MESSAGE = "org.syroren.Gazimustafakemal.extra.ERROR_MESSAGE";
    public static final String FILE = "org.syroren.Gazimustafakemal.extra.FILE";
    public static final String FILENAME = "org.syroren.Gazimustafakemal.extra.FILENAME";
    public static final String FROM_URI = "org.syroren.Gazimustafakemal.extra.FROM_URI";
    public static final String KEY = "org.syroren.Gazimustafakemal.extra.KEY";
    public static final String OVERWRITE = "org.syroren.Gazimustafakemal.extra.OVERWRITE";
    public static final String STATUS = "org.syroren.Gazimustafakemal.extra.STATUS";
    public static final String TO_PATH = "org.syroren.Gazimustafakemal.extra.TO_PATH";

    /**
     * The current cache map; it is replaced as a whole when a loader result arrives and set to
     * null in onDestroy, which is why every delegating method checks it.
     */
    private AudioCache mAudioCache = new AudioCacheMap();
    private final Handler mHandler = new Handler();
    /**
     * Optional in-process listener, called after the status broadcast for each status change
     * reported by the current map.
     */
    private OnStatusChangeListener mOnStatusChangeListener;
    private FileDownloaderReceiver mFileDownloaderReceiver;

    /**
     * Name of the file the current map was loaded from; empty until the first load succeeds, so
     * saveAudioCache() does nothing before then.
     */
    private String mAudioCacheFile = "";
    /**
     * File to load once the pending save finishes; an empty value means no switch is queued.
     */
    private String mNextAudioCacheFile = "";
    /**
     * Filename of the save in flight, used both to ignore saver broadcasts about other files and
     * to drop a repeated request for the same file while that save runs.
     */
    private String mAudioCacheSaverFilename;
    /**
     * Set when a save starts; cleared by each saver outcome and whenever the saver receiver is
     * registered or unregistered.
     */
    private boolean mAudioCacheSaverStarted;
    /**
     * Filename of the load in flight; loader broadcasts for any other name are ignored, and a
     * second request for this name is dropped.
     */
    private String mAudioCacheLoaderFilename;
    private boolean mAudioCacheLoaderStarted;
    private AudioCacheSaverReceiver mAudioCacheSaverReceiver;
    private AudioCacheLoaderReceiver mAudioCacheLoaderReceiver;

    /**
     * Handles the saver's SAVED, CANCELLED and ERROR results. Only a result whose FILENAME matches
     * the save in flight is acted on; each outcome clears the in-flight state and then starts any
     * queued cache switch, so a cancelled or failed save still lets the next file load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        private static final String TAG = "AudioCacheService.AudioCacheSaverReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("org.syroren.Gazimustafakemal.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(FILENAME);
                if (filename != null && filename.equals(mAudioCacheSaverFilename)) {
                    broadcastSaved(filename);

                    mAudioCacheSaverStarted = false;
                    mAudioCacheSaverFilename = "";

                    // A cache switch was waiting for this save to finish
                    if (mNextAudioCacheFile != null && mNextAudioCacheFile.length() > 0) {
                        // loadAudioCache clears mNextAudioCacheFile itself when the name matches;
                        // the assignment after it covers the early return, e.g. when that same
                        // file is already being loaded.
                        loadAudioCache(mNextAudioCacheFile);
                        mNextAudioCacheFile = "";
                    }
                }
            } else {
                if ("org.syroren.Gazimustafakemal.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                    String filename = intent.getStringExtra(FILENAME);
                    if (filename != null && filename.equals(mAudioCacheSaverFilename)) {
                        broadcastCancelled(filename);

                        mAudioCacheSaverStarted = false;
                        mAudioCacheSaverFilename = "";

                        if (mNextAudioCacheFile != null && mNextAudioCacheFile.length() > 0) {
                            loadAudioCache(mNextAudioCacheFile);
                            mNextAudioCacheFile = "";
                        }
                    }
                } else {
                    if ("org.syroren.Gazimustafakemal.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                        String filename = intent.getStringExtra(FILENAME);
                        if (filename != null && filename.equals(mAudioCacheSaverFilename)) {
                            // The saver's FILENAME is not passed on here; the error broadcast
                            // names no file.
                            broadcastError();

                            mAudioCacheSaverStarted = false;
                            mAudioCacheSaverFilename = "";

                            if (mNextAudioCacheFile != null && mNextAudioCacheFile.length() > 0) {
                                loadAudioCache(mNextAudioCacheFile);
                                mNextAudioCacheFile = "";
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the loader's results, again only for the filename of the load in flight. On LOADED
     * the parcelled map replaces the current one entirely, and a status listener like the one
     * onCreate attaches is put on the new map so status broadcasts continue.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        private static final String TAG = "AudioCacheService.AudioCacheLoaderReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("org.syroren.Gazimustafakemal.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(FILENAME);
                if (filename != null && filename.equals(mAudioCacheLoaderFilename)) {
                    // Recorded as current before BROADCAST_LOADED goes out, so isLoaded(filename)
                    // is already true for anyone reacting to it.
                    mAudioCacheFile = filename;

                    mAudioCache = (AudioCacheMap) intent.getParcelableExtra("org.syroren.Gazimustafakemal.extra.AUDIO_CACHE");

                    // Clears a queued switch to the file that just loaded, so the saver receiver
                    // does not load it a second time.
                    if (filename.equals(mNextAudioCacheFile))
                        mNextAudioCacheFile = "";

                    mAudioCache.setOnStatusChangeListener(new OnStatusChangeListener() {
                        @Override
                        public void onStatusChange(String url, CacheItem.Status status) {
                            broadcastStatusChange(url, status);

                            if (mOnStatusChangeListener != null)
                                mOnStatusChangeListener.onStatusChange(url, status);
                        }
                    });

                    broadcastLoaded(filename);

                    mAudioCacheLoaderStarted = false;
                    mAudioCacheLoaderFilename = "";
                }
            } else {
                if ("org.syroren.Gazimustafakemal.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                    String filename = intent.getStringExtra(FILENAME);
                    if (filename != null && filename.equals(mAudioCacheLoaderFilename)) {
                        // A cancelled or failed load leaves the previous map and mAudioCacheFile
                        // unchanged.
                        broadcastCancelled(filename);

                        mAudioCacheLoaderStarted = false;
                        mAudioCacheLoaderFilename = "";
                    }
                } else {
                    if ("org.syroren.Gazimustafakemal.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                        String filename = intent.getStringExtra(FILENAME);
                        if (filename != null && filename.equals(mAudioCacheLoaderFilename)) {
                            broadcastError();

                            mAudioCacheLoaderStarted = false;
                            mAudioCacheLoaderFilename = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors downloader progress into the map. Each branch ignores a FROM_URI that is empty or
     * not a key of the current map, e.g. a download started before a load replaced the map.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("org.syroren.Gazimustafakemal.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra(FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && mAudioCache.containsKey(fromUri)) {
                    String toPath = intent.getStringExtra(TO_PATH);

                    // The status is updated before the broadcast, so a receiver that queries
                    // getStatus sees DOWNLOADING.
                    mAudioCache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    broadcastDownloading(fromUri, toPath);
                }
            }

            // Tested with a fresh if rather than else-if; a DOWNLOADING action passes through this
            // chain without matching any branch.
            if ("org.syroren.Gazimustafakemal.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra(FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && mAudioCache.containsKey(fromUri)) {
                    String toPath = intent.getStringExtra(TO_PATH);

                    // isCached is set before the status, so by the time DOWNLOADED is recorded the
                    // entry already counts as cached.
                    mAudioCache.setIsCached(fromUri, true);
                    mAudioCache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);

                    // Read from the downloader's broadcast and forwarded unchanged to clients.
                    boolean autoplay = intent.getBooleanExtra(AUTOPLAY, false);

                    broadcastDownloaded(fromUri, toPath, autoplay);
                }
            } else {
                if ("org.syroren.Gazimustafakemal.FileDownloader.broadcast.CANCELLED".equals(action)) {
                    String fromUri = intent.getStringExtra(FROM_URI);
                    if (fromUri != null && fromUri.length() > 0 && mAudioCache.containsKey(fromUri)) {
                        // Cancel and error change only the status; isCached and the assigned cache
                        // file stay as they were.
                        mAudioCache.setStatus(fromUri, CacheItem.Status.CANCELLED);
                    }
                } else {
                    if ("org.syroren.Gazimustafakemal.FileDownloader.broadcast.ERROR".equals(action)) {
                        String fromUri = intent.getStringExtra(FROM_URI);
                        if (fromUri != null && fromUri.length() > 0 && mAudioCache.containsKey(fromUri)) {
                            mAudioCache.setStatus(fromUri, CacheItem.Status.ERROR);

                            // The message goes out in the ERROR_MESSAGE extra of BROADCAST_ERROR, with
                            // the URL as FILE. When it is missing or empty, FILE is an empty string.
                            String errorMessage = intent.getStringExtra(ERROR_MESSAGE);
                            if (errorMessage != null && errorMessage.length() > 0) {
                                broadcastError(fromUri, errorMessage);
                            } else {
                                broadcastError();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the receiver is already registered. Registering also resets the loader's
     * in-flight state, so no earlier request blocks a new load.
     */
    private void registerAudioCacheLoaderReceiver() {
        if (mAudioCacheLoaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("org.syroren.Gazimustafakemal.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("org.syroren.Gazimustafakemal.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("org.syroren.Gazimustafakemal.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioCacheLoaderReceiver = new AudioCacheLoaderReceiver();
            if (mAudioCacheLoaderReceiver != null) {
                registerAppReceiver(mAudioCacheLoaderReceiver, loaderFilter);

                mAudioCacheLoaderStarted = false;
                mAudioCacheLoaderFilename = "";
            }
        }
    }

    /**
     * Same pattern for the saver: register once and reset the in-flight save state.
     */
    private void registerAudioCacheSaverReceiver() {
        if (mAudioCacheSaverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("org.syroren.Gazimustafakemal.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("org.syroren.Gazimustafakemal.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("org.syroren.Gazimustafakemal.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioCacheSaverReceiver = new AudioCacheSaverReceiver();
            if (mAudioCacheSaverReceiver != null) {
                registerAppReceiver(mAudioCacheSaverReceiver, saverFilter);

                mAudioCacheSaverStarted = false;
                mAudioCacheSaverFilename = "";
            }
        }
    }

    /**
     * Listens for all four downloader results; this receiver keeps no in-flight state of its own.
     */
    private void registerFileDownloaderReceiver() {
        if (mFileDownloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("org.syroren.Gazimustafakemal.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("org.syroren.Gazimustafakemal.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("org.syroren.Gazimustafakemal.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("org.syroren.Gazimustafakemal.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mFileDownloaderReceiver = new FileDownloaderReceiver();
            if (mFileDownloaderReceiver != null)
                registerAppReceiver(mFileDownloaderReceiver, downloaderFilter);
        }
    }

    /**
     * On API 33 (TIRAMISU) and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
     * broadcasts from other apps do not reach it; that flag does not exist on older versions,
     * which use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Clearing the filename lets a later loadAudioCache of the same file start again instead of
     * being dropped as a duplicate.
     */
    private void unregisterAudioCacheLoaderReceiver() {
        if (mAudioCacheLoaderReceiver != null) {
            unregisterReceiver(mAudioCacheLoaderReceiver);
            mAudioCacheLoaderReceiver = null;
            mAudioCacheLoaderStarted = false;
            mAudioCacheLoaderFilename = "";
        }
    }

    /**
     * Same as for the loader: after unregistering, a later save of any file is no longer blocked
     * by the duplicate check.
     */
    private void unregisterAudioCacheSaverReceiver() {
        if (mAudioCacheSaverReceiver != null) {
            unregisterReceiver(mAudioCacheSaverReceiver);
            mAudioCacheSaverReceiver = null;
            mAudioCacheSaverStarted = false;
            mAudioCacheSaverFilename = "";
        }
    }

    private void unregisterFileDownloaderReceiver() {
        if (mFileDownloaderReceiver != null) {
            unregisterReceiver(mFileDownloaderReceiver);
            mFileDownloaderReceiver = null;
        }
    }

    /**
     * Sent instead of starting a download when the file is already present; it carries the same
     * extras as BROADCAST_DOWNLOADED, so a client can handle both the same way.
     */
    void broadcastAlreadyInCache(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FROM_URI, fromUri);
        intent.putExtra(TO_PATH, toPath);
        intent.putExtra(AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    /**
     * Used for both saver and loader cancellations; FILENAME is the only extra.
     */
    void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        sendBroadcast(intent);
    }

    void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FROM_URI, fromUri);
        intent.putExtra(TO_PATH, toPath);
        sendBroadcast(intent);
    }

    void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FROM_URI, fromUri);
        intent.putExtra(TO_PATH, toPath);
        intent.putExtra(AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FROM_URI, fromUri);
        intent.putExtra(TO_PATH, toPath);
        sendBroadcast(intent);
    }

    /**
     * Form used when a result carries no message: saver and loader errors, and downloader errors
     * without ERROR_MESSAGE.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILE, "");
        sendBroadcast(intent);
    }

    void broadcastError(String file) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILE, file);
        sendBroadcast(intent);
    }

    /**
     * Both the message and the file go into the intent, e.g. the unable_to_delete_file text
     * together with the URL whose file could not be deleted.
     */
    void broadcastError(String file, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ERROR_MESSAGE, errorMessage);
        intent.putExtra(FILE, file);
        sendBroadcast(intent);
    }

    void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        sendBroadcast(intent);
    }

    void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * STATUS is sent as the enum constant's name string, e.g. "DOWNLOADING", rather than as the
     * enum value itself.
     */
    void broadcastStatusChange(String file, CacheItem.Status status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        intent.putExtra(FILE, file);
        sendBroadcast(intent);
    }

    /**
     * A cancel request goes to the downloader only for a URL whose status is DOWNLOADING; a QUEUED
     * one is left alone. The map is not changed here; the status changes only when a CANCELLED
     * broadcast for the URL reaches FileDownloaderReceiver.
     */
    public void cancelDownload(final String fromUri) {
        if (mAudioCache != null) {
            if (fromUri != null && fromUri.length() > 0) {
                CacheItem.Status status = mAudioCache.getStatus(fromUri);

                if (status != CacheItem.Status.QUEUED && status == CacheItem.Status.DOWNLOADING) {
                    Intent intent = new Intent("org.syroren.Gazimustafakemal.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    intent.putExtra(FROM_URI, fromUri);

                    startService(intent);
                }
            }
        }
    }

    @Override
    public boolean containsKey(String fromUri) {
        return mAudioCache != null ? mAudioCache.containsKey(fromUri) : false;
    }

    /**
     * Returns false when nothing can be done: no map, an empty spec, unwritable external storage,
     * or an entry that is not cached. Otherwise it returns true at once, before the deletion
     * finishes; the outcome is reported from the task's completion callback as BROADCAST_DELETED
     * or BROADCAST_ERROR.
     */
    public boolean deleteAndRemoveFromCache(final String spec) {
        boolean result = true;

        if (mAudioCache == null || spec == null || spec.length() <= 0 || !FileUtils.isExternalStorageWriteable() || !mAudioCache.isCached(spec))
            return false;

        final String cacheFilePath = mAudioCache.getCacheFilePath(spec);
        // A cached entry with no path returns true without touching the map or the disk.
        if (cacheFilePath == null || !(cacheFilePath.length() > 0)) {
            return result;
        }

        File cacheFile = new File(cacheFilePath);

        if (cacheFile.exists()) {
            DeleteFileTask task = new DeleteFileTask(new DeleteFileTask.OnCompletedListener() {
                @Override
                public void onCompleted(boolean deleted) {
                    if (deleted) {
                        // The map is gone once the service is destroyed.
                        if (mAudioCache != null) {
                            mAudioCache.setIsCached(spec, false);
                            mAudioCache.setStatus(spec, CacheItem.Status.READY);
                        }

                        broadcastDeleted(spec, cacheFilePath);
                    } else {
                        // On failure the entry stays marked as cached, and the message names the
                        // path through the unable_to_delete_file string.
                        broadcastError(spec, getString(R.string.unable_to_delete_file, cacheFilePath));
                    }
                }
            });
            task.execute(cacheFilePath);
        } else {
            // A file that is already gone counts as deleted: the entry is reset to uncached and
            // READY, but no BROADCAST_DELETED is sent.
            mAudioCache.setIsCached(spec, false);
            mAudioCache.setStatus(spec, CacheItem.Status.READY);
        }

        return result;
    }

    /**
     * Returns false only for a missing map, an empty URI or unwritable storage. A true result
     * means either that the file was already present or that a download was queued, not that the
     * download finished.
     */
    public boolean downloadAndAddToCache(String fromUri, boolean overwrite, boolean autoplay) {
        boolean result = true;

        if (mAudioCache == null || fromUri == null || fromUri.length() <= 0)
            return false;

        // A cached entry whose file has vanished falls through to a fresh download; passing
        // overwrite skips this check entirely.
        if (!overwrite && mAudioCache.isCached(fromUri)) {
            String cacheFilePath = mAudioCache.getCacheFilePath(fromUri);

            File cacheFile = new File(cacheFilePath);

            if (cacheFile.exists()) {
                mAudioCache.setStatus(fromUri, CacheItem.Status.READY);

                broadcastAlreadyInCache(fromUri, cacheFilePath, autoplay);

                return true;
            }
        }

        if (FileUtils.isExternalStorageWriteable()) {
            // QUEUED is set before the downloader starts; the downloader's DOWNLOADING broadcast
            // moves the entry on from there.
            mAudioCache.setStatus(fromUri, CacheItem.Status.QUEUED);

            (new File(mAudioCache.getCacheFolder())).mkdirs();

            // The entry's cache file is replaced before the intent is built, so TO_PATH is the
            // path of the name just assigned.
            String cacheFile = mAudioCache.getUniqueCacheFilename(fromUri);
            mAudioCache.setCacheFile(fromUri, cacheFile);

            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra(FROM_URI, fromUri);
            intent.putExtra(TO_PATH, mAudioCache.getCacheFilePath(fromUri));
            // Asks the downloader to request audio types and to reject a text/html response.
            intent.putExtra("org.syroren.Gazimustafakemal.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra(AUTOPLAY, autoplay);
            // The downloader is always told not to overwrite; the overwrite argument only decides
            // whether the cached-file check above is skipped.
            intent.putExtra(OVERWRITE, false);
            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
            unacceptableMimeTypes.add("text/html");
            intent.putStringArrayListExtra("org.syroren.Gazimustafakemal.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

            startService(intent);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public CacheItem get(String fromUri) {
        return mAudioCache != null ? mAudioCache.get(fromUri) : CacheItem.emptyItem();
    }

    @Override
    public String getCacheFile(String fromUri) {
        return mAudioCache != null ? mAudioCache.getCacheFile(fromUri) : "";
    }

    @Override
    public String getCacheFilePath(String fromUri) {
        return mAudioCache != null ? mAudioCache.getCacheFilePath(fromUri) : "";
    }

    @Override
    public String getCacheFileUri(String fromUri) {
        return mAudioCache != null ? mAudioCache.getCacheFileUri(fromUri) : "";
    }

    @Override
    public String getCacheFolder() {
        return mAudioCache != null ? mAudioCache.getCacheFolder() : "";
    }

    @Override
    public String getNearestFilePath(String fromUri) {
        return mAudioCache != null ? mAudioCache.getNearestFilePath(fromUri) : "";
    }

    int getNotificationId() {
        return 3;
    }

    @Override
    public int getSeek(String fromUri) {
        return mAudioCache != null ? mAudioCache.getSeek(fromUri) : -1;
    }

    @Override
    public CacheItem.Status getStatus(String fromUri) {
        return mAudioCache != null ? mAudioCache.getStatus(fromUri) : CacheItem.Status.NONE;
    }

    @Override
    public String getUniqueCacheFilename(String fromUri) {
        return mAudioCache != null ? mAudioCache.getUniqueCacheFilename(fromUri) : "";
    }

    @Override
    public boolean isCached(String fromUri) {
        return mAudioCache != null ? mAudioCache.isCached(fromUri) : false;
    }

    /**
     * True only after a load of exactly this filename has succeeded; a load still in flight does
     * not count.
     */
    public boolean isLoaded(String filename) {
        return mAudioCacheFile != null && mAudioCacheFile.equals(filename);
    }

    /**
     * Ignores an empty name and a request for the file already being loaded. Another file may be
     * requested while a load runs; the in-flight filename then moves to the new file, so the
     * loader receiver ignores results for the earlier one.
     */
    void loadAudioCache(String filename) {
        if (filename == null || filename.length() <= 0 || mAudioCache == null || filename.equals(mAudioCacheLoaderFilename))
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra(FILENAME, filename);

        mAudioCacheLoaderStarted = true;
        mAudioCacheLoaderFilename = filename;

        startService(intent);

        if (filename.equals(mNextAudioCacheFile))
            mNextAudioCacheFile = "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the public methods through the LocalBinder wrapping this instance that
        // each bind returns.
        return new LocalBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        // The field initialiser already creates a map; this check also replaces the EMPTY_ITEM
        // instance, so the listener is never attached to it.
        if (mAudioCache == null || mAudioCache == AudioCacheMap.EMPTY_ITEM)
            mAudioCache = new AudioCacheMap();

        mAudioCache.setOnStatusChangeListener(new OnStatusChangeListener() {
            @Override
            public void onStatusChange(String url, CacheItem.Status status) {
                broadcastStatusChange(url, status);

                if (mOnStatusChangeListener != null)
                    mOnStatusChangeListener.onStatusChange(url, status);
            }
        });

        // Receivers are registered after the listener is in place, so no helper result is handled
        // before the map is ready.
        registerFileDownloaderReceiver();
        registerAudioCacheSaverReceiver();
        registerAudioCacheLoaderReceiver();
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first, so no late helper result touches the map being torn down.
        // Unregistering the saver receiver also resets mAudioCacheSaverFilename, so the final save
        // is not dropped as a duplicate; that save is skipped when no cache was ever loaded,
        // because mAudioCacheFile is still empty.
        unregisterFileDownloaderReceiver();
        unregisterAudioCacheSaverReceiver();
        unregisterAudioCacheLoaderReceiver();

        saveAudioCache(mAudioCacheFile);

        // The save intent is built before the map is set to null; afterwards every delegating
        // method returns its fallback value.
        if (mAudioCache != null)
            mAudioCache.setOnStatusChangeListener(null);
        mAudioCache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();

        if (action.equals(ACTION_START)) {
            return START_NOT_STICKY;
        }

        if (action.equals(ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(FILENAME);

            // A missing or empty FILENAME falls back to the default cache file, for loading as
            // well as saving.
            if (filename == null || filename.length() == 0)
                filename = "org.syroren.Gazimustafakemal_cache.dat";

            saveAudioCache(filename);
        } else {
            if (action.equals(ACTION_LOAD_CACHE)) {
                String filename = intent.getStringExtra(FILENAME);

                if (filename == null || filename.length() == 0)
                    filename = "org.syroren.Gazimustafakemal_cache.dat";

                loadAudioCache(filename);
            } else {
                if (action.equals(ACTION_SET_ITEM)) {
                } else {
                    if (action.equals(ACTION_DOWNLOAD)) {
                        final String fromUri = intent.getStringExtra(FROM_URI);
                        final boolean overwrite = intent.getBooleanExtra(OVERWRITE, false);
                        final boolean autoplay = intent.getBooleanExtra(AUTOPLAY, false);

                        downloadAndAddToCache(fromUri, overwrite, autoplay);
                    } else {
                        if (action.equals(ACTION_DELETE)) {
                            final String spec = intent.getStringExtra(FROM_URI);

                            deleteAndRemoveFromCache(spec);
                        }
                    }
                }
            }
        }

        // With START_NOT_STICKY the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    /**
     * Saves the map under the name it was loaded from; nothing happens before the first successful
     * load.
     */
    public void saveAudioCache() {
        saveAudioCache(mAudioCacheFile);
    }

    /**
     * Ignores a second save of the same file while one is in flight. The cast requires the current
     * map to be an AudioCacheMap, which is the type that onCreate and the loader receiver install.
     */
    void saveAudioCache(String filename) {
        if (filename == null || filename.length() <= 0 || mAudioCache == null || filename.equals(mAudioCacheSaverFilename))
            return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("org.syroren.Gazimustafakemal.extra.AUDIO_CACHE", (AudioCacheMap) mAudioCache);
        intent.putExtra(FILENAME, filename);

        mAudioCacheSaverStarted = true;
        mAudioCacheSaverFilename = filename;

        startService(intent);
    }

    @Override
    public void setCacheFile(String fromUri, String cacheFile) {
        if (mAudioCache != null)
            mAudioCache.setCacheFile(fromUri, cacheFile);
    }

    /**
     * Without a current file the requested one loads at once; with one, the switch waits for a
     * save. Example: current a.dat and request b.dat sets mNextAudioCacheFile to b.dat and saves
     * a.dat, and the SAVED result for a.dat then loads b.dat. Asking for the current file again
     * cancels any queued switch.
     */
    public void setCurrentAudioCache(String filename) {
        if (filename == null || filename.length() <= 0)
            return;

        if (mAudioCacheFile == null || !(mAudioCacheFile.length() > 0)) {
            loadAudioCache(filename);
        } else {
            // Save the current cache first; the saver receiver loads the next one afterwards
            if (!filename.equals(mAudioCacheFile)) {
                // If a save of the current file is already in flight, saveAudioCache returns
                // early, and the queued file loads when that earlier save reports back.
                mNextAudioCacheFile = filename;

                saveAudioCache(mAudioCacheFile);
            } else {
                mNextAudioCacheFile = "";
            }
        }
    }

    @Override
    public void setIsCached(String fromUri, boolean isCached) {
        if (mAudioCache != null)
            mAudioCache.setIsCached(fromUri, isCached);
    }

    @Override
    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        // Kept alongside the map's own listener, which this service installs and which calls this
        // one; setting it does not replace the map's listener.
        mOnStatusChangeListener = listener;
    }

    @Override
    public void setSeek(String fromUri, int seek) {
        if (mAudioCache != null)
            mAudioCache.setSeek(fromUri, seek);
    }

    @Override
    public void setSeekAndStatus(String fromUri, int seek, CacheItem.Status status) {
        if (mAudioCache != null)
            mAudioCache.setSeekAndStatus(fromUri, seek, status);
    }

    @Override
    public void setStatus(String fromUri, CacheItem.Status status) {
        if (mAudioCache != null)
            mAudioCache.setStatus(fromUri, status);
    }
}
