/*
 * Runs the soundboard's audio playback as an Android service built on AudioService. Intents sent
 * to onStartCommand are matched by action and passed to the inherited process methods. When the
 * player finishes preparing, onPrepared sets the Playing state, updates the notification and
 * starts playback. The ICY and media metadata hooks do nothing here. Audio focus is requested as a
 * transient gain that lets other audio duck, and a repeated play request rewinds to the start.
 */
package org.syroren.Gazimustafakemal;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    static final String TAG = "SoundboardService";

    // Intent actions for this service.
    public static final String ACTION_START = "org.syroren.Gazimustafakemal.soundboard.action.START";
    public static final String ACTION_PLAY = "org.syroren.Gazimustafakemal.soundboard.action.PLAY";
    public static final String ACTION_PAUSE = "org.syroren.Gazimustafakemal.soundboard.action.PAUSE";
    public static final String ACTION_STOP = "org.syroren.Gazimustafakemal.soundboard.action.STOP";
    public static final String ACTION_SKIP = "org.syroren.Gazimustafakemal.soundboard.action.SKIP";
    public static final String ACTION_REWIND = "org.syroren.Gazimustafakemal.soundboard.action.REWIND";
    public static final String ACTION_URL = "org.syroren.Gazimustafakemal.soundboard.action.URL";
    public static final String ACTION_PAUSE_IF_PLAYING = "org.syroren.Gazimustafakemal.soundboard.action.PAUSE_IF_PLAYING";
    public static final String ACTION_PLAY_IF_PAUSED = "org.syroren.Gazimustafakemal.soundboard.action.PLAY_IF_PAUSED";


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder wrapping this same service instance.
        return new LocalBinder<SoundboardService>(this);
    }

    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // The media player is done preparing: that means we can start playing.
        setState(AudioService.State.Playing);
        // The notification reads as the song title followed by the localized playing label in
        // parentheses.
        updateNotification(getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")", null);
        // The state and notification are updated before the player starts, so the notification
        // already shows Playing when sound begins.
        configAndStartMediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is ignored. An action that matches no branch, ACTION_START included, only
        // leaves the service started and does nothing else.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) processPlayRequest(intent);
            else if (ACTION_PAUSE.equals(action)) processPauseRequest(true);
            else if (ACTION_SKIP.equals(action)) processSkipRequest();
            else if (ACTION_STOP.equals(action)) processStopRequest();
            else if (ACTION_REWIND.equals(action)) processRewindRequest();
            else if (ACTION_URL.equals(action)) processUrlRequest(intent);
            else if (ACTION_PAUSE_IF_PLAYING.equals(action)) processPauseIfPlayingRequest();
            else if (ACTION_PLAY_IF_PAUSED.equals(action)) processPlayIfPausedRequest(intent);
        }

        // Ensures that your service will not be restarted if its process is killed while in the
        // Started state - for example if it's playing audio in the background.
        return START_NOT_STICKY;
    }


    /**
     * This override and the five after it have empty bodies, so this service never fetches or
     * applies stream or media metadata.
     */
    @Override
    protected void cancelIcyMetadataTask() {

    }

    @Override
    protected void registerIcyMetadataTaskStarter(String url, long delayMillis) {

    }

    @Override
    protected void removeIcyMetadataTaskStarter() {

    }

    @Override
    protected void startIcyMetadataTask(String url) {

    }

    @Override
    protected void cancelMediaMetadataTask() {

    }

    @Override
    protected void setCurrentItemTitleFromMediaMetadata() {

    }

    @Override
    int getNotificationId() {
        // This fixed id is the notification id this service uses; Android replaces a notification
        // that is posted again under the same id.
        return 2;
    }

    @Override
    void tryToGetAudioFocus() {
        // A request is made only when focus is not already held and a helper exists. If the
        // request fails, mAudioFocus keeps its previous value.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    @Override
    public String getPauseAction() { return ACTION_PAUSE; }
    @Override
    public String getPlayAction() { return ACTION_PLAY; }
    @Override
    public String getSkipAction() { return ACTION_SKIP; }
    @Override
    public String getStopAction() { return ACTION_STOP; }
    @Override
    public String getRewindAction() { return ACTION_REWIND; }
    @Override
    public String getUrlAction() { return ACTION_URL; }

    @Override
    int getPlayerType() { return 1; }

    /**
     * Handle the PLAY request. This overridden version restarts playback
     * if we're already playing.
     *
     * @param intent                Intent to parse data from.
     */
    @Override
    void processPlayRequest(Intent intent) {
        // If a sound is already playing and the player supports seeking, it jumps back to 0 before
        // the normal play handling. A second tap therefore restarts the sound from the beginning.
        if (mState == State.Playing && mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
            mPlayer.seekTo(0);
        }
        super.processPlayRequest(intent);
    }

}
