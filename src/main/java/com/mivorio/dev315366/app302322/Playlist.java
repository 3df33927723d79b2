/*
 * Holds a fixed list of tracks and a movable cursor, plus the shuffle and repeat rules that next()
 * and previous() apply to that cursor. The cursor is -1 for an empty list and otherwise indexes
 * the tracks. getItem and getCurrentItem turn any out-of-range cursor into null instead of
 * throwing. Identity across rebuilds depends on id plus title, not on the tracks.
 */
package com.mivorio.dev315366.app302322;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The tracks of one radio screen and the cursor over them. The id is the asset folder
 * ("RadioNNNNN/radio_playlist_..."); the title is the owner screen's class name. Both survive an
 * expansion (PlaylistBuilder(id, title)) and a save, so isSamePlaylist holds across them.
 */
public class Playlist {
	/**
	 * Shared by all playlists; only shuffle() draws from it.
	 */
	private static final Random random = new Random();

	private final String id;
	private final String title;
	private final String description;
	private final String type;
	private final String imageUrl;
	private final String options;
	private final String author;
	private final String updated;
	/**
	 * Not modified by this class; getTracks hands out copies.
	 */
	private final List<AudioItem> tracks;
	private int currentIndex;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(final String id, final String title, final String description, final String type, final String imageUrl,
			final String options, final String author, final String updated, final List<AudioItem> tracks,
			final PlaylistMode playlistMode, final RepeatMode repeatMode) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.type = type;
		this.imageUrl = imageUrl;
		this.options = options;
		this.author = author;
		this.updated = updated;
		this.tracks = tracks;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
		// Starts on the first track, or at -1 when there is none, so that getCurrentItem gives
		// null.
		this.currentIndex = tracks.isEmpty() ? -1 : 0;
	}

	/**
	 * True when the type arrays name a track that must be expanded (pls or m3u): such a playlist
	 * is loaded and expanded through the playlist manager.
	 */
	public static boolean isExpandable(final Context context, final int typesRes, final int filesRes) {
		final Resources res = context.getResources();
		final String[] types = res.getStringArray(typesRes);
		final String[] files = res.getStringArray(filesRes);
		// Only indexes present in both arrays are checked. An unknown type name makes valueOf
		// throw IllegalArgumentException.
		for (int i = 0; i < types.length && i < files.length; i++) {
			final TrackType trackType = TrackType.valueOf(types[i].toUpperCase(Locale.US));
			if (trackType == TrackType.PLS || trackType == TrackType.M3U) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDebugEnabled() {
		return false;
	}

	/**
	 * Same playlist of the same screen, whatever its tracks or cursor.
	 */
	public boolean isSamePlaylist(final Playlist other) {
		// TextUtils.equals treats two nulls as equal, so two playlists with null ids and null
		// titles match.
		return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(title, other.title);
	}

	public boolean isSameInstance(final Object other) {
		return this == other;
	}

	public int size() {
		return tracks.size();
	}

	public AudioItem getItem(final int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public String getUri(final int index) {
		final AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int indexOf(final AudioItem item) {
		return item != null ? indexOfUri(item.getUri()) : -1;
	}

	public int indexOfUri(final String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			// The first match wins, so a URI listed twice always maps to its first index.
			if (TextUtils.equals(tracks.get(i).getUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * There is no range check: an invalid index is stored as is, and getCurrentItem then returns
	 * null.
	 */
	public void setCurrentIndex(final int index) {
		currentIndex = index;
	}

	public boolean isValidIndex(final int index) {
		return index >= 0 && index < tracks.size();
	}

	public boolean isCurrentIndex(final int index) {
		return isValidIndex(index) && index == currentIndex;
	}

	/**
	 * A step to the next track, asked for or at a track's end: under SHUFFLE any other track; else
	 * the next one, wrapping to the first only under ALL_TRACKS (AudioService replays a track that
	 * ends under ONE_TRACK without calling this).
	 */
	public void next(final AdvanceMode mode) {
		// Shuffle needs at least two tracks; with one track, shuffle() could never find another
		// index and would loop forever.
		if (playlistMode == PlaylistMode.SHUFFLE && tracks.size() > 1) {
			shuffle();
		} else if (currentIndex + 1 < tracks.size()) {
			currentIndex++;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
		}
	}

	/**
	 * Under SHUFFLE any other track; else the one before, wrapping to the last only under
	 * ALL_TRACKS.
	 */
	public void previous() {
		if (playlistMode == PlaylistMode.SHUFFLE && tracks.size() > 1) {
			shuffle();
		} else if (currentIndex > 0) {
			currentIndex--;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = tracks.size() - 1;
		}
	}

	private void shuffle() {
		int index;
		do {
			// Draws again until the index differs from the current one. With a cursor of -1, the
			// first draw is always taken.
			index = random.nextInt(tracks.size());
		} while (index == currentIndex);
		currentIndex = index;
	}

	public String getFolder() {
		return id;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(final PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(final PlayerState playerState) {
		this.playerState = playerState;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getOptions() {
		return options;
	}

	public String getAuthor() {
		return author;
	}

	public String getUpdated() {
		return updated;
	}

	public List<AudioItem> getTracks() {
		// Returns a copy, so callers can't change the tracks the cursor indexes.
		return new ArrayList<AudioItem>(tracks);
	}
}
