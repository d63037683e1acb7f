/*
 * Keeps an ordered list of audio items together with a play position, playlist, playback and
 * repeat modes and the player state, and moves the position as tracks finish or the user skips. In
 * SHUFFLE mode the stored position indexes a permutation held in sequence; getCurrentTrack and
 * setCurrentTrack translate between that index and an item index, and keptTrack and keepTrack keep
 * the same item current across mode or permutation changes. The nested Builder assembles a
 * playlist from arrays, expanding playlist and podcast entries from local files or downloads by
 * trying each parser in turn. The nested Serializer copies the fields to and from an app-private
 * file in a versioned binary layout, while Parcelable support carries the same fields plus the
 * player state between components.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.RandomAccess;
import java.util.regex.Pattern;

import junit.framework.Assert;

public class Playlist implements Parcelable {
	private static final String TAG = "Playlist";
	// file format version written by Serializer
	private static final int currentFileVersion = 2;
	static final int CUSTOM_TRACK = -2;
	/**
	 * Returned by getItemId for a position at or past size().
	 */
	static final int INVALID_ID = -1;
	/**
	 * Marks that no track is current; find and findByFile return this same -1 when nothing
	 * matches.
	 */
	static final int NO_TRACK = -1;

	/**
	 * The names of these enums are saved in files, so do NOT alter existing
	 * values.
	 */
	enum PlaylistMode {
		/**
		 * SEQUENTIAL steps through items in order, SHUFFLE steps through the sequence permutation,
		 * and RANDOM jumps to a different random item on each advance when there are more than two
		 * items.
		 */
		SEQUENTIAL, SHUFFLE, RANDOM
	};

	/**
	 * The names of these enums are saved in files, so do NOT alter existing
	 * values.
	 */
	enum PlaybackMode {
		AUTOMATIC, MANUAL
	};

	/**
	 * The names of these enums are saved in files, so do NOT alter existing
	 * values.
	 */
	enum RepeatMode {
		OFF, ONE_TRACK, ALL_TRACKS
	}

	/**
	 * Rebuilds a playlist through the private Parcel constructor, which must read the fields in
	 * exactly the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public final Playlist createFromParcel(Parcel in) {
			return new Playlist(in);
		}

		@Override
		public final Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};

	private String activityClassName;
	private List<AudioItem> items;
	private String playlistId;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private PlaybackMode playbackMode = PlaybackMode.AUTOMATIC;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * In SHUFFLE mode this holds a position in sequence, not in items; getCurrentTrack converts it
	 * to an item index.
	 */
	private int currentTrack = NO_TRACK;
	private AudioService.State playerState = AudioService.State.Stopped;
	/**
	 * Permutation of item indexes for SHUFFLE mode; null until first built, and rebuilt whenever
	 * its length stops matching the item count.
	 */
	private List<Integer> sequence;
	private long timestamp;
	private String folder;
	/**
	 * Package-visible and not final; shuffleSequence creates a new Random if this has been set to
	 * null.
	 */
	Random random = new Random();

	// use Builder to instantiate Playlist
	private Playlist(Builder b) {
		// Builder state carries no sequence or player state, so sequence stays null and
		// playerState stays Stopped until set; the items list is copied, so later changes to the
		// builder's list don't reach this playlist.
		timestamp = b.timestamp;
		playlistId = b.playlistId;
		activityClassName = b.activityClassName;
		folder = b.folder;
		playlistMode = b.playlistMode;
		playbackMode = b.playbackMode;
		repeatMode = b.repeatMode;
		currentTrack = b.currentTrack;
		items = (b.items != null) ? new ArrayList<AudioItem>(b.items) : null;
	}

	// use Serializer to instantiate Playlist
	private Playlist(Serializer s, Context context) {
		// Items and sequence from the Serializer are copied; a null list or the shared empty list
		// becomes Collections.emptyList(), which is immutable.
		timestamp = s.timestamp;
		playlistId = s.playlistId;
		activityClassName = s.activityClassName;
		folder = s.folder;
		playlistMode = s.playlistMode;
		playbackMode = s.playbackMode;
		repeatMode = s.repeatMode;
		currentTrack = s.currentTrack;
		final Resources resources = context.getResources();

		if (s.items != null && s.items != Collections.<AudioItem>emptyList()) {
			items = new ArrayList<AudioItem>(s.items);
		} else {
			items = Collections.emptyList();
		}

		// Example: a saved sequence of 4 entries with 3 restored items is dropped, so the next
		// SHUFFLE read of getCurrentTrack builds a fresh one.
		sequence = ((s.sequence != null) && (s.sequence.size() == items.size())) ? new ArrayList<Integer>(
				s.sequence) : null; // null for missing or mismatched sequence lists
	}

	private Playlist(Parcel in) {
		// Fields are read in writeToParcel order; an enum name that no longer exists makes valueOf
		// throw IllegalArgumentException.
		timestamp = in.readLong();
		playlistId = in.readString();
		activityClassName = in.readString();
		folder = in.readString();
		playlistMode = PlaylistMode.valueOf(in.readString());
		playbackMode = PlaybackMode.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		currentTrack = in.readInt();
		playerState = AudioService.State.valueOf(in.readString());

		// The lists are created first because readTypedList and readList fill an existing list
		// rather than returning one.
		items = new ArrayList<AudioItem>();
		sequence = new ArrayList<Integer>();
		in.readTypedList(items, AudioItem.CREATOR);
		in.readList(sequence, Integer.class.getClassLoader());
	}

	/**
	 * Returns true as soon as one name in the string array is an expandable track type; each name
	 * must be a TrackType constant or valueOf throws IllegalArgumentException.
	 */
	public static boolean arrayContainsExpandableItems(Context context,
			int playbackModeArrayResource) {
		final String[] items = context.getResources().getStringArray(
				playbackModeArrayResource);
		if (items != null) {
			for (String item : items) {
				final AudioItem.TrackType type = AudioItem.TrackType
						.valueOf(item);
				if (type.isExpandable()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the track type and uri at the same index; arrays of different lengths give false. An
	 * entry counts when its type is expandable or its uri contains a playlist extension.
	 */
	public static boolean arrayContainsExpandableItems(Context context,
			int trackTypeArrayResource, int uriArrayResource) {
		final Resources resources = context.getResources();
		final String[] trackTypes = resources
				.getStringArray(trackTypeArrayResource);
		final String[] uriArray = resources.getStringArray(uriArrayResource);
		if (trackTypes == null || uriArray == null
				|| trackTypes.length != uriArray.length) {
			return false;
		}

		// find() matches the extension anywhere in the string, all lower or all upper case:
		// "list.pls?id=1" and "a.m3u8" match, "a.M3u" does not.
		Pattern p = Pattern.compile("\\.(?:m3u|M3U|pls|PLS|asx|ASX)");

		for (int i = 0; i < trackTypes.length; i++) {
			final AudioItem.TrackType type = AudioItem.TrackType
					.valueOf(trackTypes[i]);
			if (type.isExpandable()) {
				return true;
			}

			final String file = uriArray[i];
			if (file != null && p.matcher(file).find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any uri in the array is remote according to NetUtils.isRemoteUrl; an empty array
	 * gives false.
	 */
	public static boolean arrayContainsRemoteItems(Context context,
			int uriArrayResource) {
		final String[] items = context.getResources().getStringArray(
				uriArrayResource);
		if (items != null) {
			for (String item : items) {
				if (NetUtils.isRemoteUrl(item)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Unlike the method above, one index must meet both tests: expandable type or playlist
	 * extension, and a remote uri. A remote plain track beside a local playlist gives false.
	 */
	public static boolean arrayContainsRemotePlaylistItems(Context context,
			int uriArrayResource, int trackTypeArrayResource) {
		final Resources resources = context.getResources();
		final String[] trackTypes = resources
				.getStringArray(trackTypeArrayResource);
		final String[] uriArray = resources.getStringArray(uriArrayResource);
		if (trackTypes == null || uriArray == null
				|| uriArray.length != trackTypes.length) {
			return false;
		}

		Pattern p = Pattern.compile("\\.(?:m3u|M3U|pls|PLS|asx|ASX)");

		for (int i = 0; i < trackTypes.length; i++) {
			final AudioItem.TrackType type = AudioItem.TrackType
					.valueOf(trackTypes[i]);
			if ((type.isExpandable() || p.matcher(uriArray[i]).find())
					&& NetUtils.isRemoteUrl(uriArray[i])) {
				return true;
			}
		}
		return false;
	}

	static void logOutGuts(Playlist pl1, Playlist pl2) {
	}

	/**
	 * The inner set stores a[i] at j and returns the old a[j], which the outer set stores at i.
	 * Example: [5, 7] with i=0, j=1 becomes [7, 5].
	 */
	private static <E> void swap(List<E> a, int i, int j) {
		a.set(i, a.set(j, a.get(i)));
	}

	// shuffle unordered List<T extends Number>
	private static void unorderedShuffle(List<? extends Number> list, Random rnd) {
		// Fisher-Yates pass from the end: position i-1 gets a random element from the first i.
		// When positions i-1, i and i+1 hold n, n+1, n+2, entries i-1 and i are swapped to break
		// the run, e.g. a tail 4,5,6 becomes 5,4,6, and the flag is cleared. The i < max test
		// skips the check on the first step, where position i is not yet fixed. junit's Assert
		// throws AssertionFailedError unless the list is RandomAccess.
		Assert.assertTrue(list instanceof RandomAccess); // List must support RandomAccess

		int i;
		int max = list.size();
		boolean nextPairConsecutive = false;
		for (i = max; i > 1; i--) {
			swap(list, i - 1, rnd.nextInt(i));
			boolean consecutive = (i < max) && list.get(i).equals(list.get(i - 1).intValue() + 1);
			if (consecutive && nextPairConsecutive) {
				swap(list, i - 1, i);
				consecutive = false;
			}
			nextPairConsecutive = consecutive;
		}
	}

	/**
	 * MANUAL advances ignore both repeat and playback modes; AUTOMATIC ones honour them. An empty
	 * list clears the position; otherwise ONE_TRACK repeat or MANUAL playback keep the current
	 * track, resetting an invalid one to 0.
	 */
	public void advanceToNextTrack(AdvanceType action) {
		boolean ignoreRepeatMode = action.shouldIgnoreRepeatMode();
		boolean ignorePlaybackMode = action.shouldIgnorePlaybackMode();
		final boolean stayOnCurrentTrack = (!ignoreRepeatMode && repeatMode == RepeatMode.ONE_TRACK)
				|| (!ignorePlaybackMode && playbackMode == PlaybackMode.MANUAL);

		if (items.size() <= 0) {
			currentTrack = NO_TRACK;
		} else if (stayOnCurrentTrack) {
			// stay on current track
			if (!isValidTrack(currentTrack)) {
				currentTrack = 0;
			}
		} else {
			// In SHUFFLE the increment moves along the sequence, since currentTrack indexes it.
			// Example with 5 items at position 4: an automatic advance with repeat OFF stays at 4,
			// a manual advance wraps to 0; from NO_TRACK the increment gives 0.
			switch (playlistMode) {
			case RANDOM:
				if (items.size() > 2) {
					// select next random track while ensuring it is different
					// from current track
					int oldTrack = currentTrack;
					// With NO_TRACK as the old value, the first draw always ends the loop.
					do {
						currentTrack = random.nextInt(items.size());
					} while (currentTrack == oldTrack);
					break; // break switch to skip sequence order lines below
				}
			// RANDOM with one or two items falls through here and steps like SEQUENTIAL.
			case SEQUENTIAL:
			case SHUFFLE:
				currentTrack++;
				if (currentTrack >= items.size()) {
					if (ignoreRepeatMode || repeatMode == RepeatMode.ALL_TRACKS) {
						currentTrack = 0;
					} else {
						currentTrack = items.size() - 1;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adopts the other playlist's permutation only if it fits this item count, or this playlist
	 * has no items yet. The current item is read before and restored after, so the same item stays
	 * current although its position in the new sequence differs. Returns whether the copy
	 * happened.
	 */
	public boolean copySequence(Playlist playlist) {
		boolean result = false;
		if (playlist != null && playlist.sequence != null
				&& (items == null || items.size() == 0 || playlist.sequence.size() == items.size())) {
			int track = keptTrack();
			sequence = new ArrayList<Integer>(playlist.sequence);
			keepTrack(track);
			result = true;
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Compares every field except random, including the player state and the sequence.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = true;
		if (obj != this) {
			if (!(obj instanceof Playlist)) {
				equals = false;
			} else {
				Playlist rhs = (Playlist) obj;
				equals = EqualityUtils.areEqual(timestamp, rhs.timestamp)
						&& EqualityUtils.areEqual(playlistId, rhs.playlistId)
						&& EqualityUtils.areEqual(activityClassName, rhs.activityClassName)
						&& EqualityUtils.areEqual(folder, rhs.folder)
						&& EqualityUtils.areEqual(playlistMode, rhs.playlistMode)
						&& EqualityUtils.areEqual(playbackMode, rhs.playbackMode)
						&& EqualityUtils.areEqual(repeatMode, rhs.repeatMode)
						&& EqualityUtils.areEqual(currentTrack, rhs.currentTrack)
						&& EqualityUtils.areEqual(playerState, rhs.playerState)
						&& EqualityUtils.areEqual(items, rhs.items)
						&& EqualityUtils.areEqual(sequence, rhs.sequence);
			}
		}

		return equals;
	}

	/**
	 * Same comparison as equals without playerState, so a playlist before and after a play or
	 * pause still compares equal here.
	 */
	public boolean equalsIgnorePlayerState(Object obj) {
		boolean equals = true;
		if (obj != this) {
			if (!(obj instanceof Playlist)) {
				equals = false;
			} else {
				Playlist rhs = (Playlist) obj;
				equals = EqualityUtils.areEqual(timestamp, rhs.timestamp)
						&& EqualityUtils.areEqual(playlistId, rhs.playlistId)
						&& EqualityUtils.areEqual(activityClassName, rhs.activityClassName)
						&& EqualityUtils.areEqual(folder, rhs.folder)
						&& EqualityUtils.areEqual(playlistMode, rhs.playlistMode)
						&& EqualityUtils.areEqual(playbackMode, rhs.playbackMode)
						&& EqualityUtils.areEqual(repeatMode, rhs.repeatMode)
						&& EqualityUtils.areEqual(currentTrack, rhs.currentTrack)
						&& EqualityUtils.areEqual(items, rhs.items)
						&& EqualityUtils.areEqual(sequence, rhs.sequence);
			}
		}

		return equals;
	}

	/**
	 * Index of the first item equal to the given one, or -1 when there is none or either side is
	 * null.
	 */
	public int find(AudioItem item) {
		int trackFound = -1;
		if (items != null && item != null) {
			for (int i = 0, len = items.size(); i < len; i++) {
				if (item.equals(items.get(i))) {
					trackFound = i;
					break;
				}
			}
		}
		return trackFound;
	}

	/**
	 * First item whose file matches ignoring case, so "A.MP3" finds "a.mp3"; -1 when none matches.
	 */
	public int findByFile(String file) {
		int trackFound = -1;
		if (items != null && file != null) {
			for (int i = 0, len = items.size(); i < len; i++) {
				if (file.equalsIgnoreCase(items.get(i).getFile())) {
					trackFound = i;
					break;
				}
			}
		}
		return trackFound;
	}

	String getActivityClassName() {
		return activityClassName;
	}

	/**
	 * Same count as size().
	 */
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	/**
	 * Goes through getCurrentTrack, so in SHUFFLE it returns the item the sequence points at and
	 * may build the sequence first.
	 */
	public AudioItem getCurrentItem() {
		return getItem(getCurrentTrack());
	}

	/**
	 * Returns an item index. Example: sequence [2, 0, 1] with currentTrack 1 returns 0, the entry
	 * at position 1 of the sequence.
	 */
	public int getCurrentTrack() {
		int track = NO_TRACK;
		if (playlistMode != PlaylistMode.SHUFFLE) {
			track = currentTrack;
		} else {
			// Building the sequence here changes state inside a getter. currentTrack must be
			// NO_TRACK or a valid position in sequence.
			if (sequence == null || (sequence.size() != items.size())) {
				shuffleSequence();
			}

			if (sequence != null && currentTrack != Playlist.NO_TRACK) {
				track = sequence.get(currentTrack);
			}
		}

		return track;
	}

	/**
	 * Never returns null: an invalid track or an item without a file gives an empty string.
	 */
	public String getFile(int track) {
		AudioItem item = getItem(track);
		return (item != null && item.getFile() != null) ? item.getFile() : "";
	}

	public String getFolder() {
		return folder;
	}

	/**
	 * Takes an item index, not a sequence position; pass the result of getCurrentTrack rather than
	 * currentTrack itself.
	 */
	public AudioItem getItem(int track) {
		return items != null && isValidTrack(track) ? items.get(track) : null;
	}

	/**
	 * Get the data item id of a track
	 * 
	 * @param position
	 *            The position of the track
	 * @return The position, or INVALID_ID if it is not below size()
	 */
	public long getItemId(int position) {
		return (position < size()) ? position : INVALID_ID;
	}

	public PlaybackMode getPlaybackMode() {
		return playbackMode;
	}

	public AudioService.State getPlayerState() {
		return playerState;
	}

	public String getPlaylistId() {
		return playlistId;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Steps back one position, wrapping from 0 to the last; from NO_TRACK it jumps to the last. It
	 * ignores every mode, so in SHUFFLE it walks the sequence backwards. Example: 4 items at
	 * position 0 move to 3.
	 */
	public void goToPreviousTrack() {
		if (items.size() == 0) {
			currentTrack = NO_TRACK;
		} else {
			if (currentTrack == NO_TRACK) {
				currentTrack = items.size() - 1;
			} else {
				currentTrack--;
				if (currentTrack < 0) {
					currentTrack = items.size() - 1;
				}
			}
		}
	}

	public boolean hasSameActivityClassName(Playlist playlist) {
		return playlist != null && activityClassName != null
				&& activityClassName.equals(playlist.activityClassName);
	}

	/**
	 * Each hasSame check returns false when this playlist's field is null, so two playlists with
	 * null folders or ids never count as having the same contents.
	 */
	public boolean hasSameContents(Playlist playlist) {
		return playlist != null && hasSameIds(playlist) && hasSameFolder(playlist)
				&& hasSameActivityClassName(playlist) && hasSameItems(playlist)
				&& hasSameSequence(playlist);
	}

	/**
	 * A null folder on this side gives false even when the other folder is also null.
	 */
	public boolean hasSameFolder(Playlist playlist) {
		return playlist != null && folder != null && folder.equals(playlist.folder);
	}

	/**
	 * Only the playlist id is compared.
	 */
	public boolean hasSameIds(Serializer s) {
		return hasSamePlaylistId(s);
	}

	public boolean hasSameIds(Playlist playlist) {
		return hasSamePlaylistId(playlist);
	}

	public boolean hasSameItems(Playlist playlist) {
		return playlist != null && items != null && items.equals(playlist.items);
	}

	public boolean hasSamePlaylistId(Serializer s) {
		return s != null && playlistId != null && playlistId.equals(s.playlistId);
	}

	public boolean hasSamePlaylistId(Playlist playlist) {
		return playlist != null && playlistId != null && playlistId.equals(playlist.playlistId);
	}

	public boolean hasSameSequence(Playlist playlist) {
		return playlist != null && sequence != null && sequence.equals(playlist.sequence);
	}

	/**
	 * Compares the raw currentTrack, which in SHUFFLE is a sequence position, so two playlists on
	 * the same item with different permutations differ here.
	 */
	public boolean hasSameState(Playlist playlist) {
		return playlist != null && EqualityUtils.areEqual(playlistMode, playlist.playlistMode)
				&& EqualityUtils.areEqual(playbackMode, playlist.playbackMode)
				&& EqualityUtils.areEqual(repeatMode, playlist.repeatMode)
				&& EqualityUtils.areEqual(currentTrack, playlist.currentTrack)
				&& EqualityUtils.areEqual(playerState, playlist.playerState);
	}

	public boolean hasSameTimestamp(Playlist playlist) {
		return playlist != null && timestamp == playlist.timestamp;
	}

	/**
	 * True if any item's track type reports itself as Shoutcast; false for null or empty items.
	 */
	public boolean hasShoutcastItems() {
		if (items != null) {
			for (AudioItem item : items) {
				if (item.getTrackType().isShoutcast()) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Chains HashCodeUtils.hash over the same fields equals compares, in the same order, from a
	 * seed of 23.
	 */
	@Override
	public int hashCode() {
		return HashCodeUtils.hash(HashCodeUtils.hash(HashCodeUtils.hash(HashCodeUtils.hash(
				HashCodeUtils.hash(HashCodeUtils.hash(HashCodeUtils.hash(HashCodeUtils.hash(
						HashCodeUtils.hash(HashCodeUtils.hash(HashCodeUtils.hash(23, timestamp),
								playlistId), activityClassName), folder), playlistMode),
						playbackMode), repeatMode), currentTrack), playerState), items), sequence);
	}

	/**
	 * Compares an item index, after getCurrentTrack has mapped any shuffle position.
	 */
	public boolean isCurrentTrack(int track) {
		return track == getCurrentTrack();
	}

	/**
	 * Like hasSameContents without comparing items or sequence.
	 */
	public boolean isForSameActivity(Playlist playlist) {
		return playlist != null && hasSameIds(playlist) && hasSameFolder(playlist)
				&& hasSameActivityClassName(playlist);
	}

	public boolean isInPlayOrPauseState() {
		return playerState == AudioService.State.Playing
				|| playerState == AudioService.State.Paused;
	}

	/**
	 * Same test as isInPlayOrPauseState.
	 */
	public boolean isPlayingOrPaused() {
		return playerState == AudioService.State.Playing
				|| playerState == AudioService.State.Paused;
	}

	/**
	 * Range check on item indexes, 0 to size() - 1; NO_TRACK is never valid.
	 */
	public boolean isValidTrack(int track) {
		return track >= 0 && track < size();
	}

	/**
	 * Decides whether playback continues before advancing, since advanceToNextTrack moves
	 * currentTrack. AUTOMATIC playback or any repeat keeps playing, except that past the last
	 * position only ALL_TRACKS does. Example with 3 items at position 2: repeat OFF gives i=3, so
	 * false and the position stays at 2; ONE_TRACK gives i=2, so true.
	 */
	public boolean onTrackFinished() {
		boolean keepPlaying = playbackMode == PlaybackMode.AUTOMATIC || repeatMode != RepeatMode.OFF;
		int i = (repeatMode == RepeatMode.ONE_TRACK) ? currentTrack : currentTrack + 1;
		if (currentTrack != NO_TRACK && i >= items.size()) {
			keepPlaying = repeatMode == RepeatMode.ALL_TRACKS;
		}
		advanceToNextTrack(AdvanceType.AUTOMATIC);
		return keepPlaying;
	}

	/**
	 * Takes an item index; out of range becomes NO_TRACK. In SHUFFLE the stored value is where
	 * that item sits in the sequence: with sequence [2, 0, 1], setCurrentTrack(0) stores 1. An
	 * item missing from the sequence gives indexOf's -1, the same value as NO_TRACK.
	 */
	public void setCurrentTrack(int track) {
		if (track < 0 || track >= items.size()) {
			track = NO_TRACK;
		} else if (playlistMode == PlaylistMode.SHUFFLE) {
			if (sequence == null || (sequence.size() != items.size())) {
				shuffleSequence();
			}
			track = (sequence != null) ? sequence.indexOf(track) : NO_TRACK;
		}
		currentTrack = track;
	}

	public void setPlaybackMode(PlaybackMode mode) {
		playbackMode = mode;
	}

	public void setPlayerState(AudioService.State state) {
		playerState = state;
	}

	/**
	 * The current item is read under the old mode and stored again under the new one. Example:
	 * SHUFFLE with sequence [2, 0, 1] at position 0 means item 2; switching to SEQUENTIAL stores
	 * 2. With no items, currentTrack is left as it was.
	 */
	public void setPlaylistMode(PlaylistMode mode) {
		int track = (size() > 0) ? getCurrentTrack() : NO_TRACK;
		playlistMode = mode;
		keepTrack(track);
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public void setTimestamp(long value) {
		timestamp = value;
	}

	/**
	 * Keeps the current item across the reshuffle through keptTrack and keepTrack. Three items get
	 * a fixed pattern; more get the existing permutation shuffled again, or a fresh 0..n-1 list if
	 * it was missing or the wrong length; one or two items keep the plain order 0..n-1.
	 */
	public void shuffleSequence() {
		int current = keptTrack();
		int count = items.size();
		if (count == 3) {
			sequence = new ArrayList<Integer>(3);
			if (random == null) {
				random = new Random();
			}
			int track = random.nextInt(3);
			sequence.add(track);
			// From the random start the rest follow: 0 gives [0, 2, 1], 1 gives [1, 0, 2], 2 gives
			// [2, 1, 0], none containing an n directly followed by n+1.
			sequence.add((track + 5) % 3);
			sequence.add((track + 4) % 3);
		} else {
			if (sequence == null || (sequence.size() != items.size())) {
				sequence = new ArrayList<Integer>(count);
				for (int i = 0; i < count; i++) {
					sequence.add(i);
				}
			}

			if (count > 3) {
				if (random == null) {
					random = new Random();
				}
				unorderedShuffle(sequence, random);
			}
		}
		keepTrack(current);
	}

	/**
	 * The current item in SHUFFLE mode while sequence fits the items, else NO_TRACK. keepTrack
	 * makes it current again once the mode or the sequence has changed.
	 */
	private int keptTrack() {
		return (playlistMode == PlaylistMode.SHUFFLE && size() > 0 && sequence != null
				&& sequence.size() == size()) ? getCurrentTrack() : NO_TRACK;
	}

	/**
	 * NO_TRACK is skipped, so currentTrack keeps whatever value it had.
	 */
	private void keepTrack(int track) {
		if (track != NO_TRACK) {
			setCurrentTrack(track);
		}
	}

	public int size() {
		return (items != null) ? items.size() : 0;
	}

	/**
	 * Uses the platform line separator; null items or sequence print as [].
	 */
	@Override
	public String toString() {
		String eol = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		sb.append("Playlist {").append(eol).append(" playlistId:\"").append(playlistId).append("\"")
				.append(eol).append(" activityClassName:\"").append(activityClassName).append("\"")
				.append(eol).append(" folder:\"").append(folder).append("\"").append(eol)
				.append(" playlistMode:").append(playlistMode).append(eol).append(" playbackMode:")
				.append(playbackMode).append(eol).append(" repeatMode:").append(repeatMode)
				.append(eol).append(" playerState:").append(playerState).append(eol)
				.append(" currentTrack:").append(currentTrack).append(eol).append(" itemCount:")
				.append(size()).append(eol).append(" items:")
				.append((items != null) ? items.toString() : "[]").append(" sequence:")
				.append((sequence != null) ? sequence.toString() : "[]").append("}");
		return sb.toString();
	}

	/**
	 * Order here must match the Parcel constructor; enums go as names, and playerState is carried
	 * here although Serializer does not store it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(timestamp);
		dest.writeString(playlistId);
		dest.writeString(activityClassName);
		dest.writeString(folder);
		dest.writeString(playlistMode.name());
		dest.writeString(playbackMode.name());
		dest.writeString(repeatMode.name());
		dest.writeInt(currentTrack);
		dest.writeString(playerState.name());
		dest.writeTypedList(items);
		dest.writeList(sequence);
	}

	/**
	 * MANUAL advances move on regardless of repeat and playback modes; AUTOMATIC advances obey
	 * them.
	 */
	public enum AdvanceType {
		MANUAL {
			@Override
			public final boolean shouldIgnorePlaybackMode() {
				return true;
			}

			@Override
			public final boolean shouldIgnoreRepeatMode() {
				return true;
			}
		},
		AUTOMATIC {
			@Override
			public final boolean shouldIgnorePlaybackMode() {
				return false;
			}

			@Override
			public final boolean shouldIgnoreRepeatMode() {
				return false;
			}
		};

		abstract boolean shouldIgnorePlaybackMode();

		abstract boolean shouldIgnoreRepeatMode();
	}

	/**
	 * Collects settings and items, then build() makes the Playlist. The array form of setItems
	 * reads files and downloads inside the call, so it blocks until it is done or cancelled.
	 */
	public static class Builder {
		private static final String TAG = "Playlist.Builder";
		/**
		 * Caps on bytes read for one playlist: 64 KiB normally, 2 MiB when the source looks like
		 * XML or a podcast feed.
		 */
		private static int MAX_BYTES_DEFAULT = 64 * 1024;
		private static int MAX_BYTES_FOR_XML = 2048 * 1024;
		/**
		 * Tried in list order: each IOException on a download retries with the next entry, up to
		 * three attempts per entry.
		 */
		private static final List<String> userAgents;
		static {
			final List<String> temp = new ArrayList<String>();
			temp.add("");
			temp.add("Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9) Gecko/2008052906 Firefox/3.0");
			temp.add(null);
			userAgents = Collections.unmodifiableList(temp);
		}

		enum Status {
			PENDING, RUNNING, CANCELLED, DONE
		};

		private String activityClassName;
		private List<AudioItem> items;
		private long timestamp;
		private List<PlaylistParser> parsers;
		private String playlistId;
		private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
		private PlaybackMode playbackMode = PlaybackMode.AUTOMATIC;
		private RepeatMode repeatMode = RepeatMode.OFF;
		private int currentTrack = NO_TRACK;
		private String folder;
		/**
		 * volatile so a cancel() from another thread is seen by the loops in setItems.
		 */
		private volatile Status status = Status.PENDING;
		private WifiManager.WifiLock wifiLock;

		// use builder to START building new generic Playlist
		public Builder(Context context) {
			// The context's class name serves as both the activity class name and the default
			// playlist id.
			activityClassName = context.getClass().getName();
			playlistId = activityClassName;
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The lock is only created here; a Builder from the other constructor downloads
			// without one.
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Example-Playlist-Builder");
		}

		// use builder to CONTINUE building existing Playlist
		public Builder(String playlistId, String activityClassName) {
			// No Wi-Fi lock is created, so setItems downloads without holding one.
			this.playlistId = playlistId;
			this.activityClassName = activityClassName;
		}

		/**
		 * Throws for an index past the list; setItems keeps its counter below getUserAgentCount().
		 */
		private static String getUserAgent(int itemNumber) {
			return userAgents.get(itemNumber);
		}

		private static int getUserAgentCount() {
			return userAgents.size();
		}

		private Status getStatus() {
			return status;
		}

		/**
		 * Makes one AudioItem per entry with no file or network access. If any array is null or
		 * the lengths differ, items ends up null while the status still becomes DONE. A cancel
		 * during the loop returns with the items built so far, status CANCELLED and the timestamp
		 * unchanged.
		 */
		private Builder setItemsWithoutExpanding(String[] uris, String[] titles,
				String[] descriptions, String[] trackTypes) {
			items = null;
			status = Status.RUNNING;
			if (uris != null && titles != null && descriptions != null && trackTypes != null
					&& uris.length == titles.length && uris.length == descriptions.length
					&& uris.length == trackTypes.length) {
				items = new ArrayList<AudioItem>(uris.length);

				for (int i = 0, len = uris.length; i < len; i++) {
					if (status == Status.CANCELLED) {
						return this;
					}

					AudioItem.Builder builder = new AudioItem.Builder();
					String file = uris[i];
					AudioItem.TrackType trackType = AudioItem.TrackType.valueOf(trackTypes[i]);
					AudioItem item = builder.setFile(file).setTitle(titles[i])
							.setDescription(descriptions[i]).setTrackType(trackType).build();
					items.add(item);
				}
			}
			timestamp = System.currentTimeMillis();
			status = Status.DONE;

			return this;
		}

		/**
		 * The Playlist copies the items list, so the builder can be reused afterwards.
		 */
		public Playlist build() {
			return new Playlist(this);
		}

		/**
		 * Also cancels each parser, so a parse already running can stop, and the item loops return
		 * at their next status check.
		 */
		public void cancel() {
			status = Status.CANCELLED;
			if (parsers != null) {
				for (PlaylistParser parser : parsers) {
					parser.cancel();
				}
			}
		}

		public String getPlaylistId() {
			return playlistId;
		}

		public boolean isCancelled() {
			return status == Status.CANCELLED;
		}

		boolean isPending() {
			return status == Status.PENDING;
		}

		public boolean isRunning() {
			return status == Status.RUNNING;
		}

		public Builder setActivityClassName(Context context) {
			activityClassName = context.getClass().getName();
			return this;
		}

		public Builder setActivityClassName(String classname) {
			activityClassName = classname;
			return this;
		}

		public Builder setCurrentTrack(int track) {
			currentTrack = track;
			return this;
		}

		public Builder setFolder(String value) {
			folder = value;
			return this;
		}

		/**
		 * @param uriArrayResource
		 *            Must be a string array resource containing file paths
		 * @param titleArrayResource
		 *            Must be a string array resource containing titles
		 * @param descArrayResource
		 *            Must be a string array resource containing descriptions
		 * @param trackTypeArrayResource
		 *            Must be a string array resource containing track type names
		 * @return The current builder object
		 */
		public Builder setItems(Context context, int uriArrayResource, int titleArrayResource,
				int descArrayResource, int trackTypeArrayResource) {
			// Goes through setItemsWithoutExpanding, so playlist files named in the resources stay
			// single items rather than being expanded.
			status = Status.RUNNING;
			final Resources resources = context.getResources();
			setItemsWithoutExpanding(resources.getStringArray(uriArrayResource),
					resources.getStringArray(titleArrayResource),
					resources.getStringArray(descArrayResource),
					resources.getStringArray(trackTypeArrayResource));
			return this;
		}

		/**
		 * @param items
		 *            List of AudioItem
		 * @return The current builder object
		 */
		public Builder setItems(List<AudioItem> items) {
			// Stores the caller's list as is; build() copies it.
			this.items = items;
			return this;
		}

		/**
		 * For each entry it infers a playlist type from the file extension, then expands playlist
		 * and podcast entries into their tracks: file: URIs by reading the file, others by
		 * downloading. The first parser that yields items wins; an entry that yields none is added
		 * as a single item. Mismatched or null arrays leave items null; a cancel returns early
		 * with partial items and status CANCELLED.
		 */
		public Builder setItems(String[] uris, String[] titles, String[] descriptions,
				String[] trackTypes) {
			items = null;
			status = Status.RUNNING;

			if (parsers == null) {
				// Created once per Builder and kept, so the reordering done for one download
				// carries over to later entries and later calls.
				parsers = new ArrayList<PlaylistParser>();
				parsers.add(new M3UPlaylistParser());
				parsers.add(new PLSPlaylistParser());
				parsers.add(new ASXPlaylistParser(true));
				parsers.add(new PodcastPlaylistParser(true));
			}

			// A download with one of these types is taken as direct media and added as one item
			// instead of being parsed.
			List<String> supportedMimeTypes = new ArrayList<String>();
			supportedMimeTypes.add("audio/ogg");
			supportedMimeTypes.add("audio/mpeg");
			supportedMimeTypes.add("audio/x-mpeg");
			supportedMimeTypes.add("audio/mpeg3");
			supportedMimeTypes.add("audio/x-mpeg3");
			supportedMimeTypes.add("audio/wav");
			supportedMimeTypes.add("audio/x-wav");
			supportedMimeTypes.add("audio/flac");
			supportedMimeTypes.add("audio/basic");
			supportedMimeTypes.add("audio/mid");
			supportedMimeTypes.add("audio/x-mid");
			supportedMimeTypes.add("audio/midi");
			supportedMimeTypes.add("audio/x-midi");
			supportedMimeTypes.add("audio/mod");
			supportedMimeTypes.add("audio/x-mod");
			supportedMimeTypes.add("audio/aiff");
			supportedMimeTypes.add("audio/x-aiff");
			supportedMimeTypes.add("audio/xm");
			supportedMimeTypes.add("video/mpeg");
			supportedMimeTypes.add("video/x-mpeg");
			supportedMimeTypes.add("video/quicktime");
			supportedMimeTypes.add("video/avi");
			supportedMimeTypes.add("video/ogg");
			supportedMimeTypes.add("application/ogg");
			supportedMimeTypes.add("application/x-shockwave-flash");
			supportedMimeTypes.add("image/jpeg");
			supportedMimeTypes.add("image/png");
			supportedMimeTypes.add("application/pdf");
			supportedMimeTypes.add("application/zip");

			if (uris != null && titles != null && descriptions != null && trackTypes != null) {
				if (uris.length == titles.length && uris.length == descriptions.length
						&& uris.length == trackTypes.length) {
					items = new ArrayList<AudioItem>(uris.length);

					Pattern p = Pattern.compile("\\.(?:m3u|M3U|pls|PLS|asx|ASX)");

					// The Wi-Fi lock is released however the loop ends: done, cancelled or failed.
					try {
						for (int i = 0, len = uris.length; i < len; i++) {
							if (status == Status.CANCELLED) {
								return this;
							}

							final String file = uris[i];
							AudioItem.TrackType trackType = AudioItem.TrackType.valueOf(trackTypes[i]);

							// See if file might be a playlist (based on file extension) but its type isn't set;
							// we treat ASSETs as handling playlists automatically
							if (trackType != AudioItem.TrackType.ASSET && !trackType.isExpandable()
									&& p.matcher(file).find()) {
								// Example: a URI ending in .m3u becomes PLAYLIST and a
								// SHOUTCAST_URI ending in .pls becomes SHOUTCAST_PLAYLIST; other
								// types keep their own type even with such an extension.
								if (trackType == AudioItem.TrackType.URI) {
									trackType = AudioItem.TrackType.PLAYLIST;
								} else if (trackType == AudioItem.TrackType.SHOUTCAST_URI) {
									trackType = AudioItem.TrackType.SHOUTCAST_PLAYLIST;
								}
							}

							AudioItem item = null;
							// Stays 0 when nothing was added for this entry, so the entry itself
							// is added after the expansion attempts.
							int playlistCount = 0; // number of playlist items found

							// Only file: entries that are not ASSET are read locally; ASSET
							// entries and every other URI take the download branch. The length
							// check keeps substring(0, 5) in range, and the prefix test ignores
							// case.
							if (trackType.isExpandable()) {
								// item is an expandable playlist or podcast, so expand its contents
								if (trackType != AudioItem.TrackType.ASSET
										&& file != null && file.length() > 4 && "file:"
												.equalsIgnoreCase(file.substring(0, 5))) {
									String f = file.replaceFirst("file://", "/");
									try {
										if (f != null && f.length() > 0) {
											ByteArrayInputStream contentIs = FileUtils.readToByteArrayInputStream(f,
													MAX_BYTES_DEFAULT);

											try {

												// Each parser reads from the start of the same
												// bytes; a result with items ends the search, one
												// marked isEmpty ends it with nothing added, and
												// otherwise reset() rewinds the ByteArrayInputStream
												// for the next parser.
												for (PlaylistParser parser : parsers) {
													if (status == Status.CANCELLED) {
														return this;
													}
													PlaylistParser.Result result = parser.parsePlaylist(
															contentIs, file, titles[i], descriptions[i],
															trackType, "UTF-8");
													if (status != Status.CANCELLED && result.items.size() > 0) {
														playlistCount = result.items.size();
														items.addAll(result.items);
														break;
													} else if (result.isEmpty) {
														break;
													}
													// parser didn't match file so reset
													// contentIs for next playlist parser
													contentIs.reset();
												}
											} finally {
												if (contentIs != null) {
													try {
														contentIs.close();
													} catch (IOException e) {
														// do nothing
													}
												}
											}
										}
									} catch (Exception e) {
										// a missing or unreadable file is skipped
									}
								} else {
									// Indexes userAgents and counts the download attempts for this
									// entry.
									int counter = 0;
									do {
										try {
											// Example: a URL containing "rss", "xml" or "podcast"
											// in any case may read up to 2 MiB; any other starts
											// at 64 KiB.
											int defaultTransferSize = (file.toLowerCase().contains("rss") ||
													file.toLowerCase().contains("xml") ||
													file.toLowerCase().contains("podcast")) ? MAX_BYTES_FOR_XML
													: MAX_BYTES_DEFAULT;

											// Acquired at the first download in this call and held
											// until the finally block after the item loop.
											if (wifiLock != null && !wifiLock.isHeld()) {
												// A non-reference-counted lock is freed by a single
												// release, however many times acquire was called. It
												// is released when the loop over the items ends.
												wifiLock.setReferenceCounted(false);
												try {
													wifiLock.acquire();
												} catch (UnsupportedOperationException e) {
													e.printStackTrace();
												}
											}

											// Each attempt opens a new connection with the current
											// user agent; a null connection ends the attempts with
											// nothing added, so the entry falls back to a single
											// item.
											HttpURLConnection connection = DownloadUtils
													.establishHttpURLConnection(file, "*/*",
															getUserAgent(counter), 10000, 30000);

											if (connection != null) {
												final boolean typeIsInSupportedLst = DownloadUtils
														.hasMimeType(connection, supportedMimeTypes);

												// A supported media type means the URL is a track
												// itself; anything else is treated as a playlist to
												// parse.
												if (!typeIsInSupportedLst) {
													int index = 0;
													// Parsers whose mime types match the response move
													// to the front in the order found, so they are tried
													// first. Example: with [M3U, PLS, ASX, Podcast] and
													// only PLS matching, PLS swaps with index 0, giving
													// [PLS, M3U, ASX, Podcast]. Collections.swap only
													// sets elements, so the for-each iterator is not
													// disturbed.
													for (PlaylistParser parser : parsers) {
														if (DownloadUtils.hasMimeType(connection,
																parser.getSupportedMimeTypes())) {
															Collections.swap(parsers,
																	parsers.indexOf(parser), index++);
															if (parser.isXml()) {
																// xml parser - set max size to
																// MAX_BYTES_FOR_XML
																defaultTransferSize = MAX_BYTES_FOR_XML;
															}
														}
													}
													final String encoding = DownloadUtils.getEncoding(
															connection, "UTF-8");
													// Reads at most defaultTransferSize bytes, which a
													// matching XML parser has raised to 2 MiB.
													final ByteArrayInputStream is = DownloadUtils
															.downloadToByteArrayInputStream(connection,
																	defaultTransferSize);
													try {
														// Same try-each-parser loop as for local files, over
														// the downloaded bytes with the response's encoding.
														for (PlaylistParser parser : parsers) {
															if (status == Status.CANCELLED) {
																return this;
															}

															PlaylistParser.Result result = parser
																	.parsePlaylist(is, file, titles[i],
																			descriptions[i], trackType,
																			encoding);
															if (status != Status.CANCELLED
																	&& result.items.size() > 0) {
																playlistCount = result.items.size();
																items.addAll(result.items);
																break;
															} else if (result.isEmpty) {
																break;
															}
															// parser didn't match file so reset is for next
															// playlist parser
															is.reset();
														}
													} finally {
														if (is != null) {
															try {
																is.close();
															} catch (IOException e) {
																// do nothing
															}
														}
													}
												} else {
													item = new AudioItem.Builder().setFile(file)
															.setTitle(titles[i])
															.setDescription(descriptions[i])
															.setTrackType(trackType).build();
													items.add(item);
													playlistCount = 1; // already added as a single item
													connection.disconnect();
												}
											}
											// Any attempt that ends without an IOException,
											// whether it added items or not, stops the retries.
											break;
										} catch (MalformedURLException e) {
											// A malformed URL fails the same way for every user
											// agent, so it is not retried.
											break;
										} catch (IOException e) {
											// retry with the next user agent
											counter++;
										}
									} while (counter < getUserAgentCount());
								}
							}
							if (playlistCount == 0) {
								item = new AudioItem.Builder().setFile(file).setTitle(titles[i])
										.setDescription(descriptions[i]).setTrackType(trackType).build();
								items.add(item);
							}
						}
					} finally {
						if (wifiLock != null && wifiLock.isHeld()) {
							wifiLock.release();
						}
					}
				}
			}
			// Set on every normal finish, even when the arrays were rejected and items is null.
			timestamp = System.currentTimeMillis();
			status = Status.DONE;

			return this;
		}

		public Builder setPlaybackMode(Playlist.PlaybackMode value) {
			playbackMode = value;
			return this;
		}

		public Builder setPlaylistId(String id) {
			playlistId = id;
			return this;
		}

		public Builder setPlaylistMode(Playlist.PlaylistMode value) {
			playlistMode = value;
			return this;
		}

		public Builder setRepeatMode(Playlist.RepeatMode value) {
			repeatMode = value;
			return this;
		}
	}

	/**
	 * Snapshot of a playlist's fields for storing in a private file and restoring later. The
	 * player state is not stored, and items are stored only when at least one is expandable.
	 */
	public static class Serializer {
		private static final String TAG = "Playlist.Serializer";

		enum Status {
			PENDING, RUNNING, CANCELLED, ERROR, DONE
		};

		private String activityClassName;
		private List<AudioItem> items;
		private long timestamp;
		private String playlistId;
		private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
		private PlaybackMode playbackMode = PlaybackMode.AUTOMATIC;
		private RepeatMode repeatMode = RepeatMode.OFF;
		private int currentTrack = NO_TRACK;
		private List<Integer> sequence;
		private String folder;
		private Status status = Status.PENDING;

		public Serializer() {
		}

		/**
		 * Copies the lists; a null playlist leaves every field at its default.
		 */
		public Serializer(final Playlist playlist) {
			if (playlist != null) {
				timestamp = playlist.timestamp;
				playlistId = playlist.playlistId;
				activityClassName = playlist.activityClassName;
				folder = playlist.folder;
				playlistMode = playlist.playlistMode;
				playbackMode = playlist.playbackMode;
				repeatMode = playlist.repeatMode;
				currentTrack = playlist.currentTrack;
				if (playlist.sequence != null) {
					sequence = new ArrayList<Integer>(playlist.sequence);
				}
				if (playlist.items != null) {
					items = new ArrayList<AudioItem>(playlist.items);
				}
			}
		}

		private Status getStatus() {
			return status;
		}

		/**
		 * True when any item's track type is expandable; false for null or empty lists.
		 */
		private static boolean hasExpandableItems(List<AudioItem> items) {
			if (items != null) {
				for (AudioItem item : items) {
					if (item.getTrackType().isExpandable()) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Layout: int version, long timestamp, UTF id, class name and folder, UTF names of the
		 * three modes, int currentTrack, then an int count and ints for the sequence and an int
		 * count and items, where -1 means a null sequence or empty items. Any version of 2 or more
		 * is read with this layout; lower ones throw. A cancel returns with the fields read so
		 * far.
		 */
		private synchronized void readFromData(DataInputStream in) throws IOException {
			if (in == null) {
				return;
			}
			if (status == Status.CANCELLED) {
				return;
			}

			int version = in.readInt();

			if (version >= 2) {
				timestamp = in.readLong();
				playlistId = in.readUTF();
				activityClassName = in.readUTF();
				folder = in.readUTF();
				playlistMode = PlaylistMode.valueOf(in.readUTF());
				playbackMode = PlaybackMode.valueOf(in.readUTF());
				repeatMode = RepeatMode.valueOf(in.readUTF());
				currentTrack = in.readInt();

				if (status != Status.CANCELLED) {
					int sequenceSize = in.readInt();
					if (sequenceSize != -1) {
						sequence = new ArrayList<Integer>(sequenceSize);
						while (sequenceSize > 0) {
							if (status == Status.CANCELLED) {
								return;
							}

							int track = in.readInt();
							sequence.add(track);
							sequenceSize--;
						}
					} else {
						sequence = null;
					}

					int itemSize = in.readInt();
					if (itemSize != -1) {
						items = new ArrayList<AudioItem>(itemSize);
						while (itemSize > 0) {
							if (status == Status.CANCELLED) {
								return;
							}

							AudioItem item = AudioItem.readFromData(in);
							// Items read as the shared empty item are skipped, so items can end
							// shorter than the stored count, and the Playlist constructor then
							// drops a sequence of the stored length. Example: 3 stored items with
							// one empty read back as 2, and a 3-entry sequence becomes null.
							if (item != AudioItem.emptyItem()) {
								items.add(item);
							}
							itemSize--;
						}
					} else {
						items = Collections.emptyList();
					}
				}
			} else {
				throw new IOException("Playlist file version " + version + " is older than 2");
			}
		}

		/**
		 * Writes the layout readFromData expects. writeUTF throws NullPointerException on null, so
		 * playlistId, activityClassName and folder must be set before writing.
		 */
		private synchronized void writeToData(DataOutputStream out) throws IOException {
			if (out == null) {
				return;
			}
			if (status == Status.CANCELLED || status == Status.ERROR) {
				return;
			}

			out.writeInt(currentFileVersion); // see currentFileVersion
												// declaration for more
												// information
			out.writeLong(timestamp);
			out.writeUTF(playlistId);
			out.writeUTF(activityClassName);
			out.writeUTF(folder);
			out.writeUTF(playlistMode.name());
			out.writeUTF(playbackMode.name());
			out.writeUTF(repeatMode.name());
			out.writeInt(currentTrack);
			
			// save sequence. size = -1 if empty
			if (sequence == null || sequence.size() == 0) {
				// An empty sequence is written as -1 and so reads back as null, not as an empty
				// list.
				out.writeInt(-1);
			} else {
				int itemSize = sequence.size();
				out.writeInt(itemSize);
				for (int i = 0; i < itemSize; i++) {
					out.writeInt(sequence.get(i));
				}
			}
			
			// save playlist items only if there are expandable items, otherwise size = -1
			if (!hasExpandableItems(items)) {
				// Reads back as Collections.emptyList(), which the Playlist constructor keeps as
				// an immutable empty list.
				out.writeInt(-1);
			} else {
				int itemSize = items.size();
				out.writeInt(itemSize);
				for (AudioItem item: items) {
					item.writeToData(out);
				}
			}
		}

		/**
		 * Checked by readFromData before reading and between entries, and by writeToData before it
		 * writes anything.
		 */
		public void cancel() {
			status = Status.CANCELLED;
		}

		/**
		 * Builds a Playlist from the fields read or set here, keeping the sequence only if it fits
		 * the items.
		 */
		public Playlist createPlaylist(Context context) {
			return new Playlist(this, context);
		}

		public String getPlaylistId() {
			return playlistId;
		}

		public long getTimestamp() {
			return timestamp;
		}

		boolean isCancelled() {
			return status == Status.CANCELLED;
		}

		boolean isError() {
			return status == Status.ERROR;
		}

		boolean isPending() {
			return status == Status.PENDING;
		}

		boolean isRunning() {
			return status == Status.RUNNING;
		}

		/**
		 * Opens the app-private file, reads it and marks DONE; on any IOException, including a
		 * missing file, status becomes ERROR and the exception propagates. The stream is closed
		 * either way.
		 */
		public Serializer readFromFile(Context context, String filename) throws IOException {
			DataInputStream in = null;

			status = Status.RUNNING;

			try {
				in = new DataInputStream(new BufferedInputStream(
						context.openFileInput(filename)));
				readFromData(in);
				status = Status.DONE;
			} catch (FileNotFoundException e) {
				status = Status.ERROR;
				throw e;
			} catch (IOException e) {
				status = Status.ERROR;
				throw e;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return this;
		}

		public Serializer setActivityClassName(Context context) {
			activityClassName = context.getClass().getName();
			return this;
		}

		public Serializer setActivityClassName(String classname) {
			activityClassName = classname;
			return this;
		}

		public Serializer setCurrentTrack(int track) {
			currentTrack = track;
			return this;
		}

		public Serializer setFolder(String value) {
			folder = value;
			return this;
		}

		public Serializer setPlaybackMode(Playlist.PlaybackMode value) {
			playbackMode = value;
			return this;
		}

		public Serializer setPlaylistId(String id) {
			playlistId = id;
			return this;
		}

		public Serializer setPlaylistMode(Playlist.PlaylistMode value) {
			playlistMode = value;
			return this;
		}

		public Serializer setRepeatMode(Playlist.RepeatMode value) {
			repeatMode = value;
			return this;
		}

		public Serializer setTimestamp(long value) {
			timestamp = value;
			return this;
		}

		/**
		 * Replaces the app-private file. An IOException while writing sets ERROR; one there or in
		 * the final flush and close is thrown through rethrow, so it escapes unchecked although it
		 * is still the original IOException.
		 */
		public void writeToFile(Context context, String filename) {
			DataOutputStream out = null;

			status = Status.RUNNING;

			try {
				out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename,
						Context.MODE_PRIVATE)));
				writeToData(out);
				status = Status.DONE;
			} catch (IOException e) {
				status = Status.ERROR;
				throw rethrow(e);
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						throw rethrow(e);
					}
				}
			}
		}

		// rethrows a checked exception without declaring it
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			// The cast to T is erased, so nothing is checked at runtime and the original exception
			// propagates unchanged; the RuntimeException return type only lets callers write throw
			// rethrow(e).
			throw (T) thrown;
		}
	}
}
