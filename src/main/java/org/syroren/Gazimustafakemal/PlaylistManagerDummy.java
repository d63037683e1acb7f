/*
 * Holds the string keys for playlist-manager intents: action names, extra names and broadcast
 * names, each prefixed with "PlaylistManagerDummy.". Its static query methods do no work and
 * ignore their ContextWrapper argument. getPlaylist returns null, setPlaylist discards its value,
 * getStatus reports UNKNOWN, and every is-state check returns false. Callers therefore never see a
 * playlist or any loading, expanding or saving activity.
 */
package org.syroren.Gazimustafakemal;

import android.content.ContextWrapper;

public class PlaylistManagerDummy {



	/**
	 * Action names an intent can carry to request loading, expanding, saving or cancelling.
	 */
	public static final String ACTION_LOAD = "PlaylistManagerDummy.action.LOAD";
	public static final String ACTION_EXPAND = "PlaylistManagerDummy.action.EXPAND";
	public static final String ACTION_SAVE = "PlaylistManagerDummy.action.SAVE";
	public static final String ACTION_CANCEL = "PlaylistManagerDummy.action.CANCEL";

	/**
	 * Extra keys under which an intent carries the playlist id, status, file name, playlist and
	 * resource ids.
	 */
	public static final String PLAYLIST_ID = "PlaylistManagerDummy.extra.PLAYLIST_ID";
	public static final String STATUS = "PlaylistManagerDummy.extra.STATUS";

	public static final String FILENAME = "PlaylistManagerDummy.extra.FILENAME";

	public static final String PLAYLIST = "PlaylistManagerDummy.extra.PLAYLIST";
	public static final String SAVE_AFTER_EXPANDING = "PlaylistManagerDummy.extra.SAVE_AFTER_EXPANDING";
	public static final String FILES_RES_ID = "PlaylistManagerDummy.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID = "PlaylistManagerDummy.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID = "PlaylistManagerDummy.extra.DESCRIPTIONS_RES_ID";
	public static final String MAX_AGE_MILLISECS = "PlaylistManagerDummy.extra.MAX_AGE_MILLISECS";
	public static final String TRACK_TYPES_RES_ID = "PlaylistManagerDummy.extra.TRACK_TYPES_RES_ID";

	/**
	 * Broadcast action names for reporting load, save, expand and error outcomes.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "PlaylistManagerDummy.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "PlaylistManagerDummy.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "PlaylistManagerDummy.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_SAVED = "PlaylistManagerDummy.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "PlaylistManagerDummy.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Always null, so callers must handle having no playlist.
	 */
	static Playlist getPlaylist() {
		return null;
	}

	static void setPlaylist(Playlist value) {
		return;
	}

	/**
	 * Always UNKNOWN, whatever context is passed.
	 */
	static PlaylistManagerStatus getStatus(ContextWrapper contextWrapper) {
		return PlaylistManagerStatus.UNKNOWN;
	}

	/**
	 * Each of these checks returns false for every input.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		return false;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return false;
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		return false;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		return false;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		return false;
	}
}
