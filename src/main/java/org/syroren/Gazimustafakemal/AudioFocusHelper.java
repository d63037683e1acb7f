/*
 * Wraps the AudioManager focus calls for the music stream and turns each focus change into one of
 * the two AudioFocusable callbacks. The helper registers itself as the listener, so focus must be
 * abandoned through the same helper that requested it.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus for the music stream and passes focus changes on to an
 * AudioFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager mAudioManager;
	private final AudioFocusable mFocusable;

	public AudioFocusHelper(Context context, AudioFocusable focusable) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	/**
	 * @param durationHint AudioManager.AUDIOFOCUS_GAIN or one of its transient forms
	 * @return true when the focus was granted
	 */
	public boolean requestFocus(int durationHint) {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// With no focusable, the helper only requests and abandons focus.
		if (mFocusable == null) {
			return;
		}
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				mFocusable.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			// Both a lasting and a short loss give canDuck false; only the can-duck loss lets
			// playback go on at a lower volume.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mFocusable.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mFocusable.onLostAudioFocus(true);
				break;
			// Any other value is ignored.
			default:
				break;
		}
	}
}
