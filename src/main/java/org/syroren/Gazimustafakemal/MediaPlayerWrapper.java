/*
 * Wraps one Android MediaPlayer and keeps its own copy of the player's lifecycle state, so that
 * calls the player would reject are refused before they reach it. Most operations run the same
 * way: setAction records the call and tells an optional action listener, Action.isValid checks the
 * call against the tracked State, the player is called, and setState moves to the new state and
 * notifies a state listener. Internal prepared, completion and error listeners keep the state in
 * step with the player's asynchronous events, then forward to the caller's listeners. Unprotected
 * offers the same calls without the state check. For remote path sources, the playback position
 * can be estimated from wall-clock time while the player reports 0.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.Queue;

public class MediaPlayerWrapper {

	private static final String TAG = "MediaPlayerWrapper";

	/**
	 * Set by the setDataSource overloads when they succeed, and reset to NONE by
	 * getNewMediaPlayer; it starts as NONE.
	 */
	public static enum DataSourceType {
		NONE, FILE_DESCRIPTOR, PATH_OR_URL, CONTENT_URI
	}

	/**
	 * RELEASING and RELEASED are only entered inside release(); every other value follows the
	 * player's own lifecycle.
	 */
	public static enum State {
		IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, 
		PLAYBACK_COMPLETED, PAUSED, RELEASING, RELEASED
	}

	/**
	 * Each constant answers two questions used by the wrapper: isValid says whether the call is
	 * allowed in a given State (canPerform asks this), and isRecorded says whether setAction keeps
	 * it as the last action, which plain queries do not.
	 */
	public static enum Action {
		NONE {
			public final boolean isRecorded() { return false; }
			public final boolean isProtected() { return false; }
			public final boolean isValid(State state) { return true; }
		}, 

		SET_DATA_SOURCE {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				return state == State.IDLE;
			}
		}, 

		PREPARE_ASYNC {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				// Besides INITIALIZED, a STOPPED player must be prepared again before it can
				// start, so STOPPED is listed here too.
				return EnumSet.of(State.INITIALIZED, State.STOPPED).contains(state);
			}
		}, 

		START {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				// PLAYBACK_COMPLETED is allowed so a finished track can be played again without
				// preparing it.
				return EnumSet.of(
						State.PREPARED, State.STARTED, State.PAUSED, 
						State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		PAUSE {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				return EnumSet.of(State.STARTED, State.PAUSED).contains(state);
			}
		}, 

		STOP {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				return EnumSet.of(
						State.PREPARED, State.STARTED, State.PAUSED, 
						State.STOPPED, State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		SEEK_TO {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				return EnumSet.of(
						State.PREPARED, State.STARTED, State.PAUSED, 
						State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		IS_LOOPING {
			public final boolean isRecorded() { return false; }
			public final boolean isProtected() { return false; }
			public final boolean isValid(State state) { return true; }
		}, 

		IS_PLAYING {
			public final boolean isRecorded() { return false; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				// ERROR, PREPARING, RELEASING and RELEASED are absent, so isPlaying() answers
				// false in those states without asking the player.
				return EnumSet.of(
						State.IDLE, State.INITIALIZED, State.PREPARED, 
						State.STARTED, State.PAUSED, State.STOPPED, 
						State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		GET_CURRENT_POSITION {
			public final boolean isRecorded() { return false; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				return EnumSet.of(
						State.IDLE, State.INITIALIZED, State.PREPARED, 
						State.STARTED, State.PAUSED, State.STOPPED,
						State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		GET_DURATION {
			public final boolean isRecorded() { return false; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				return EnumSet.of(
						State.PREPARED, State.STARTED, State.PAUSED, 
						State.STOPPED, State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		SET_AUDIO_STREAM_TYPE {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				return EnumSet.of(
						State.IDLE, State.INITIALIZED, State.PREPARED,
						State.STARTED, State.PAUSED, State.STOPPED, 
						State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		SET_LOOPING {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return false; }
			public final boolean isValid(State state) {
				return EnumSet.of(
						State.IDLE, State.INITIALIZED, State.PREPARED, 
						State.STARTED, State.PAUSED, State.STOPPED, 
						State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		SET_VOLUME {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return true; }
			public final boolean isValid(State state) {
				return EnumSet.of(
						State.IDLE, State.INITIALIZED, State.PREPARED, 
						State.STARTED, State.PAUSED, State.STOPPED, 
						State.PLAYBACK_COMPLETED
						).contains(state);
			}
		}, 

		SET_WAKE_MODE {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return false; }
			public final boolean isValid(State state) { return true; }
		}, 

		RESET {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return false; }
			// ERROR is listed so that canPerform(RESET) reports that a player in ERROR can be
			// reset back to IDLE.
			public final boolean isValid(State state) {
				return EnumSet.of(
						State.IDLE, State.INITIALIZED, State.PREPARED, 
						State.STARTED, State.PAUSED, State.STOPPED,
						State.PLAYBACK_COMPLETED, State.ERROR
						).contains(state);
			}
		}, 

		RELEASE {
			public final boolean isRecorded() { return true; }
			public final boolean isProtected() { return false; }
			public final boolean isValid(State state) { return true; }
		};

		abstract boolean isValid(State state);
		abstract boolean isRecorded();
		abstract boolean isProtected();
	}

	public interface OnStateChangeListener {
		void onStateChange(State state);
	}

	/**
	 * Collects every state it is told about, in arrival order. toString ends each name with CRLF
	 * and returns an empty string when nothing was recorded.
	 */
	public static class StateHistory implements OnStateChangeListener {

		private Queue<State> mStates = new ArrayDeque<State>();

		public void onStateChange(State state) {
			mStates.add(state);
		}

		public void clear() {
			mStates.clear();
		}

		public String toString() {
			String line = "";
			for (State state: mStates) {
				line += state.name();
				line += "\r\n";
			}
			return line;
		}
	}

	public interface OnActionListener {
		void onAction(Action action);
	}

	/**
	 * Same as StateHistory, but for actions; unrecorded queries such as IS_PLAYING are kept here
	 * as well, because setAction passes every action to the listener.
	 */
	public static class ActionHistory implements OnActionListener {

		private Queue<Action> mActions = new ArrayDeque<Action>();

		public void onAction(Action action) {
			mActions.add(action);
		}

		public void clear() {
			mActions.clear();
		}

		public String toString() {
			String line = "";
			for (Action action: mActions) {
				line += action.name();
				line += "\r\n";
			}
			return line;
		}
	}
	
	/**
	 * Inner class, so it shares the wrapper's player, state and timing fields. The calls skip
	 * canPerform and leave the player to reject bad states, but they still report actions and
	 * update state. Unlike the outer class, setDataSource(String) here does not change
	 * mSimulatePositionFromTime, and getCurrentPosition returns the player's own value.
	 */
	public class Unprotected {

		public int getCurrentPosition() {
			setAction(Action.GET_CURRENT_POSITION);
			return mPlayer.getCurrentPosition();
		}

			public int getDuration() {
			setAction(Action.GET_DURATION);
			return mPlayer.getDuration();
		}

		public boolean isLooping() {
			return MediaPlayerWrapper.this.isLooping();
		}

		public boolean isPlaying() {
			setAction(Action.IS_PLAYING);
			return mPlayer.isPlaying();
		}

		public void pause() {
			setAction(Action.PAUSE);
			mPlayer.pause();
			// Folds the current run into the estimate. Example: started at 10000 ms and paused at
			// 13500 ms adds 3500 to mTimeElapsed, and mTimeStarted becomes 0 to mark that playback
			// is not running.
			if (mSimulatePositionFromTime && mTimeStarted > 0) {
				mTimeElapsed += System.currentTimeMillis() - mTimeStarted;
				mTimeStarted = 0;
			}
			setState(State.PAUSED);
		}

		public void prepareAsync() {
			setAction(Action.PREPARE_ASYNC);
			mPlayer.prepareAsync();
			setState(State.PREPARING);
		}

		public void release() {
			MediaPlayerWrapper.this.release();
		}

		public void reset() {
			MediaPlayerWrapper.this.reset();
		}

		public void seekTo(int msec) {
			setAction(Action.SEEK_TO);
			mPlayer.seekTo(msec);
		}

		public void setAudioStreamType(int streamtype) {
			setAction(Action.SET_AUDIO_STREAM_TYPE);
			mPlayer.setAudioStreamType(streamtype);
		}

		/**
		 * On any of the three exceptions the state becomes ERROR and the same exception is
		 * rethrown. The source type and path then keep their earlier values.
		 */
		public void setDataSource(FileDescriptor fd, long offset, 
				long length) throws IOException {
			setAction(Action.SET_DATA_SOURCE);
			try {
				mPlayer.setDataSource(fd, offset, length);
				mDataSourceType = DataSourceType.FILE_DESCRIPTOR;
				mDataSourcePath = "";
				setState(State.INITIALIZED);
			} catch (IllegalArgumentException e) {
				setState(State.ERROR);
				throw e;
			} catch (IllegalStateException e) {
				setState(State.ERROR);
				throw e;
			} catch (IOException e) {
				setState(State.ERROR);
				throw e;
			}
		}

		public void setDataSource(String path) throws IOException {
			setAction(Action.SET_DATA_SOURCE);
			try {
				mPlayer.setDataSource(path);
				mDataSourceType = DataSourceType.PATH_OR_URL;
				mDataSourcePath = path;
				setState(State.INITIALIZED);
			} catch (IllegalArgumentException e) {
				setState(State.ERROR);
				throw e;
			} catch (IllegalStateException e) {
				setState(State.ERROR);
				throw e;
			} catch (IOException e) {
				setState(State.ERROR);
				throw e;
			}
		}

		public void setLooping(boolean looping) {
			setAction(Action.SET_LOOPING);
			mPlayer.setLooping(looping);
		}

		public void setVolume(float leftVolume, float rightVolume) {
			setAction(Action.SET_VOLUME);
			mPlayer.setVolume(leftVolume, rightVolume);
		}

		public void setWakeMode(Context context, int mode) {
			MediaPlayerWrapper.this.setWakeMode(context, mode);
		}

		public void start() {
			setAction(Action.START);
			mPlayer.start();
			if (mSimulatePositionFromTime) mTimeStarted = System.currentTimeMillis();
			setState(State.STARTED);
		}

		public void stop() {
			setAction(Action.STOP);
			mPlayer.stop();
			if (mSimulatePositionFromTime) {
				mTimeStarted = 0;
				mTimeElapsed = 0;
			}
			setState(State.STOPPED);
		}
	}

	private DataSourceType mDataSourceType = DataSourceType.NONE;
	private String mDataSourcePath = "";

	private OnActionListener mOnActionListener;
	private OnStateChangeListener mOnStateChangeListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	/**
	 * The state is set before the caller's listener runs, so that listener sees PREPARED and can
	 * call start(), which requires that state.
	 */
	private MediaPlayer.OnPreparedListener mInternalOnPreparedListener = 
			new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			setState(State.PREPARED);
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	/**
	 * PLAYBACK_COMPLETED is set first, which lets a caller's completion listener call start() or
	 * seekTo() again.
	 */
	private MediaPlayer.OnCompletionListener mInternalOnCompletionListener = 
			new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			setState(State.PLAYBACK_COMPLETED);
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * With no caller listener this returns false. MediaPlayer then goes on to call its completion
	 * listener, so the internal one moves the state from ERROR to PLAYBACK_COMPLETED.
	 */
	private MediaPlayer.OnErrorListener mInternalOnErrorListener =
			new MediaPlayer.OnErrorListener() {

		public boolean onError(MediaPlayer mp, int what, int extra) {
			setState(State.ERROR);
			return mOnErrorListener != null 
					? mOnErrorListener.onError(mp, what, extra) : false;
		}
	};

	private MediaPlayer mPlayer;
	/**
	 * Volatile, so getState, canPerform and getLastAction read the latest value written from any
	 * thread, including player callbacks.
	 */
	private volatile State mState = State.IDLE;
	private volatile Action mAction = Action.NONE;

	/**
	 * Only the three internal listeners are installed here. The caller's other listeners go
	 * straight onto the player when they are set.
	 */
	MediaPlayerWrapper() {
		super();
		this.mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(mInternalOnPreparedListener);
		mPlayer.setOnCompletionListener(mInternalOnCompletionListener);
		mPlayer.setOnErrorListener(mInternalOnErrorListener);
	}

	/*
	 * For remote (streamed) data sources the position reported by the player
	 * may stay at 0. In that case the position is estimated from the time
	 * elapsed while playing: mTimeElapsed holds the accumulated position and
	 * mTimeStarted the moment playback (re)started, or 0 when not playing.
	 * Once the player reports a non-zero position the estimate is dropped.
	 */
	
	private boolean mSimulatePositionFromTime = false;
	/**
	 * Wall-clock time in ms when the current run began, or 0 while not playing. mTimeElapsed holds
	 * the position in ms gathered before that run.
	 */
	private long mTimeStarted;
	private long mTimeElapsed;

	private Unprotected mUnprotected;

	/**
	 * The listener hears about every action, recorded or not, and before the state check, so it
	 * also sees calls that then throw IllegalStateException.
	 */
	private void setAction(Action action) {
		if (action.isRecorded()) mAction = action;
		if (mOnActionListener != null) mOnActionListener.onAction(action);
	}

	/**
	 * Repeating the current state is ignored, so listeners get no duplicates. The listener runs
	 * before mState changes, so getState() inside the callback still returns the old state.
	 */
	private void setState(State newState) {
		if (newState == mState) return;
		if (mOnStateChangeListener != null) {
			mOnStateChangeListener.onStateChange(newState);
		}
		mState = newState; 
	}

	public boolean canPerform(Action action) {
		return action.isValid(mState);
	}

	/**
	 * Outside valid states this returns 0 without touching the player. With the estimate active
	 * and the player at 0, the result is mTimeElapsed plus the time of the current run: for
	 * example 5000 + (22000 − 20000) = 7000. The first non-zero player position switches the
	 * estimate off until the next setDataSource(String).
	 */
	public int getCurrentPosition() {
		setAction(Action.GET_CURRENT_POSITION);
		if (!canPerform(Action.GET_CURRENT_POSITION)) return 0;
		int position = 0;
		if (mSimulatePositionFromTime) {
			if ((position = mPlayer.getCurrentPosition()) == 0) {
				if (mTimeElapsed <= 0 && mTimeStarted <= 0) {
					return 0;
				}
				position = (int) (mTimeStarted > 0 
						? mTimeElapsed + (System.currentTimeMillis() - mTimeStarted)
						: mTimeElapsed);
			} else {
				mTimeElapsed = 0;
				mTimeStarted = 0;
				mSimulatePositionFromTime = false;
			}
		} else {
			position = mPlayer.getCurrentPosition();
		}
		return position;
	}

	public String getDataSourcePath() {
		return mDataSourcePath;
	}

	public DataSourceType getDataSourceType() {
		return mDataSourceType;
	}

	public int getDuration() {
		setAction(Action.GET_DURATION);
		if (!canPerform(Action.GET_DURATION)) return 0;
		return mPlayer.getDuration();
	}

	public Action getLastAction() {
		return mAction;
	}

	/**
	 * Swaps in a fresh player and returns the wrapper to IDLE with no data source. A player that
	 * is still preparing is released on a separate thread through ReleaseTask; otherwise it is
	 * released here. mAction is set directly because setAction does not record NONE.
	 * mSimulatePositionFromTime is not touched.
	 */
	public void getNewMediaPlayer() {
		if (isPreparing()) {
			new Thread(new ReleaseTask(mPlayer)).start();
		} else if (mPlayer != null) {
			mPlayer.release();
		}
		this.mPlayer = new MediaPlayer();
		setState(State.IDLE);
		mAction = Action.NONE;
		if (mOnActionListener != null) mOnActionListener.onAction(Action.NONE);
		mDataSourceType = DataSourceType.NONE;
		mDataSourcePath = "";
		mTimeStarted = 0;
		mTimeElapsed = 0;
		this.mPlayer.setOnPreparedListener(mInternalOnPreparedListener);
		this.mPlayer.setOnCompletionListener(mInternalOnCompletionListener);
		this.mPlayer.setOnErrorListener(mInternalOnErrorListener);
		// The caller's listeners that have no internal counterpart are set on the new player
		// again, but only if they are non-null.
		if (mOnBufferingUpdateListener != null) {
			mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		}
		if (mOnInfoListener != null) mPlayer.setOnInfoListener(mOnInfoListener);
		if (mOnSeekCompleteListener != null) {
			mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		}
		if (mOnVideoSizeChangedListener != null) {
			mPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
		}
	}

	public State getState() {
		return mState;
	}

	/**
	 * True for a file-descriptor source once it is initialized, preparing or loaded.
	 */
	public boolean isAssetDataSource() {
		return isLoadedOrWillBe()	&& this.mDataSourceType 
				== DataSourceType.FILE_DESCRIPTOR;
	}

	/**
	 * The length check guards substring. For example, "FILE:/x" gives "FILE:", which matches
	 * "file:" ignoring case.
	 */
	public boolean isExternalDataSource() {
		return isLoadedOrWillBe()	&& mDataSourceType 
				== DataSourceType.PATH_OR_URL && mDataSourcePath != null 
				&& mDataSourcePath.length() > 4 && "file:".equalsIgnoreCase(
						mDataSourcePath.substring(0, 5)
						);
	}

	/**
	 * Calls isPlaying(), which goes through setAction, so each check here also sends IS_PLAYING to
	 * the action listener.
	 */
	public boolean isLoaded() {
		return isPlaying() || isPaused() 
				|| mState == State.PREPARED 
				|| mState == State.PLAYBACK_COMPLETED;
	}

	public boolean isLoadedOrWillBe() {
		return isPlaying() || isPaused() || mState == State.INITIALIZED 
				|| mState == State.PREPARING 
				|| mState == State.PREPARED 
				|| mState == State.PLAYBACK_COMPLETED;
	}

	public boolean isLooping() {
		setAction(Action.IS_LOOPING);
		return this.mPlayer.isLooping();
	}

	public boolean isPaused() {
		return mState == State.PAUSED;
	}

	public boolean isPlaying() {
		setAction(Action.IS_PLAYING);
		if (!canPerform(Action.IS_PLAYING)) return false;
		return mPlayer.isPlaying();
	}

	public boolean isPreparing() {
		return mState == State.PREPARING;
	}

	/**
	 * Reads mDataSourcePath only for path or URL sources; NetUtils.isRemoteUrl decides whether the
	 * path counts as remote.
	 */
	public boolean isRemoteDataSource() {
		return isLoadedOrWillBe() && mDataSourceType 
				== DataSourceType.PATH_OR_URL && NetUtils.isRemoteUrl(mDataSourcePath);
	}

	public void pause() {
		setAction(Action.PAUSE);
		if (!canPerform(Action.PAUSE)) throw new IllegalStateException();
		mPlayer.pause();
		if (mSimulatePositionFromTime && mTimeStarted > 0) {
			mTimeElapsed += System.currentTimeMillis() - mTimeStarted;
			mTimeStarted = 0;
		}
		setState(State.PAUSED);
	}

	public void prepareAsync() {
		setAction(Action.PREPARE_ASYNC);
		if (!canPerform(Action.PREPARE_ASYNC)) throw new IllegalStateException();
		mPlayer.prepareAsync();
		setState(State.PREPARING);
	}

	/**
	 * wasPreparing is read before the state becomes RELEASING, because isPreparing() checks the
	 * state. A preparing player is released on a separate thread. Afterwards mPlayer is null, and
	 * only getNewMediaPlayer installs a new one.
	 */
	public synchronized void release() {
		final boolean wasPreparing = isPreparing();
		setAction(Action.RELEASE);
		setState(State.RELEASING);
		if (wasPreparing) {
			new Thread(new ReleaseTask(mPlayer)).start();
		} else {
			mPlayer.release();
		}
		setState(State.RELEASED);
		mPlayer = null;
	}

	/**
	 * No canPerform check is made, and the state becomes IDLE whatever it was before, including
	 * ERROR.
	 */
	public void reset() {
		setAction(Action.RESET);
		mPlayer.reset();
		if (mSimulatePositionFromTime) {
			mTimeStarted = 0;
			mTimeElapsed = 0;
		}
		setState(State.IDLE);
	}

	/**
	 * With the estimate active, the target becomes the new base. For example, seekTo(30000) while
	 * STARTED gives 30000 plus the time since this call; in any other state the clock stays
	 * stopped at 30000.
	 */
	public void seekTo(int msec) {
		setAction(Action.SEEK_TO);
		if (!canPerform(Action.SEEK_TO)) throw new IllegalStateException();
		mPlayer.seekTo(msec);
		if (mSimulatePositionFromTime) {
			mTimeElapsed = msec;
			mTimeStarted = mState == State.STARTED 
					? System.currentTimeMillis() : 0;
		}
	}

	public void setAudioStreamType(int streamtype) {
		setAction(Action.SET_AUDIO_STREAM_TYPE);
		if (!canPerform(Action.SET_AUDIO_STREAM_TYPE)) {
			throw new IllegalStateException();
		}
		mPlayer.setAudioStreamType(streamtype);
	}

	public void setDataSource(FileDescriptor fd, long offset, long length) 
			throws IOException {
		setAction(Action.SET_DATA_SOURCE);
		if (mState != State.IDLE) throw new IllegalStateException();
		try {
			mPlayer.setDataSource(fd, offset, length);
			mDataSourceType = DataSourceType.FILE_DESCRIPTOR;
			mDataSourcePath = "";
			setState(State.INITIALIZED);
		} catch (IllegalArgumentException e) {
			setState(State.ERROR);
			throw e;
		} catch (IllegalStateException e) {
			setState(State.ERROR);
			throw e;
		} catch (IOException e) {
			setState(State.ERROR);
			throw e;
		}
	}

	/**
	 * The estimate flag is set only after the state is INITIALIZED, because isRemoteDataSource
	 * requires isLoadedOrWillBe, which would be false while the state is still IDLE.
	 */
	public void setDataSource(String path) throws IOException {
		setAction(Action.SET_DATA_SOURCE);
		if (mState != State.IDLE) throw new IllegalStateException();
		try {
			mPlayer.setDataSource(path);
			mDataSourceType = DataSourceType.PATH_OR_URL;
			mDataSourcePath = path;
			setState(State.INITIALIZED);
			// Activate current position workaround if playing remote resource.
			mSimulatePositionFromTime = isRemoteDataSource();
		} catch (IllegalArgumentException e) {
			setState(State.ERROR);
			throw e;
		} catch (IllegalStateException e) {
			setState(State.ERROR);
			throw e;
		} catch (IOException e) {
			setState(State.ERROR);
			throw e;
		}
	}

	public void setLooping(boolean looping) {
		setAction(Action.SET_LOOPING);
		if (!canPerform(Action.SET_LOOPING)) throw new IllegalStateException();
		mPlayer.setLooping(looping);
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}

	/**
	 * Stored as well as set on the player, so that getNewMediaPlayer can attach it to the next
	 * player.
	 */
	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
		mPlayer.setOnBufferingUpdateListener(listener);
	}

	/**
	 * Only stored; mInternalOnCompletionListener calls it after updating the state. The error and
	 * prepared setters below work the same way.
	 */
	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
		mPlayer.setOnInfoListener(listener);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnSeekCompleteListener(
			MediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
		mPlayer.setOnSeekCompleteListener(listener);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		mOnStateChangeListener = listener;
	}

	public void setOnVideoSizeChangedListener(
			MediaPlayer.OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
		mPlayer.setOnVideoSizeChangedListener(listener);
	}

	public void setVolume(float leftVolume, float rightVolume) {
		setAction(Action.SET_VOLUME);
		if (!canPerform(Action.SET_VOLUME)) throw new IllegalStateException();
		mPlayer.setVolume(leftVolume, rightVolume);
	}

	public void setWakeMode(Context context, int mode) {
		setAction(Action.SET_WAKE_MODE);
		mPlayer.setWakeMode(context, mode);
	}

	public void start() {
		setAction(Action.START);
		if (!canPerform(Action.START)) throw new IllegalStateException();
		mPlayer.start();
		if (mSimulatePositionFromTime) mTimeStarted = System.currentTimeMillis();
		setState(State.STARTED);
	}

	public void stop() {
		setAction(Action.STOP);
		if (!canPerform(Action.STOP)) throw new IllegalStateException();
		mPlayer.stop();
		if (mSimulatePositionFromTime) {
			mTimeStarted = 0;
			mTimeElapsed = 0;
		}
		setState(State.STOPPED);
	}

	/**
	 * Created on first use; each later call returns the same instance.
	 */
	public Unprotected unprotected() {
		if (mUnprotected == null) {
			mUnprotected = new Unprotected();
		}
		return mUnprotected;
	}

	/**
	 * Releases a player off the calling thread. The reference is cleared after release, so a
	 * second run() does nothing.
	 */
	static class ReleaseTask implements Runnable {

		private MediaPlayer player;

		ReleaseTask(MediaPlayer player) {
			super();
			this.player = player;
		}

		public void run() {
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}
}
