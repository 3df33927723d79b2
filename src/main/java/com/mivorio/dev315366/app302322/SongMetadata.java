/*
 * An immutable holder that SongMetadataBuilder builds and RemoteInfoTask hands out. A failed read
 * gives the shared EMPTY instance, whose three fields are null.
 */
package com.mivorio.dev315366.app302322;

/**
 * The tags the track-info dialog shows for a file: artist, album and year (each may be null).
 */
final class SongMetadata {
	/**
	 * Shared, so a failed read allocates nothing.
	 */
	private static final SongMetadata EMPTY = new SongMetadata(null, null, null);

	private final String artist;
	private final String album;
	private final String year;

	SongMetadata(final String artist, final String album, final String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * The one result of a failed read.
	 */
	static SongMetadata empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
