/*
 * A fluent builder: each setter returns this so that calls chain, and build copies the three kept
 * fields into a new SongMetadata. A field that was never set stays null.
 */
package com.mivorio.dev315366.app302322;

/**
 * Collects the tags a retriever read. Title, duration and genre are taken but not kept: the
 * track-info dialog shows the item's own title and neither of the others.
 */
final class SongMetadataBuilder {
	private String artist;
	private String album;
	private String year;

	/**
	 * Returns this without storing the argument, so the title never reaches the built value.
	 */
	SongMetadataBuilder setTitle(final String title) {
		return this;
	}

	SongMetadataBuilder setArtist(final String artist) {
		this.artist = artist;
		return this;
	}

	SongMetadataBuilder setAlbum(final String album) {
		this.album = album;
		return this;
	}

	SongMetadataBuilder setYear(final String year) {
		this.year = year;
		return this;
	}

	SongMetadataBuilder setDuration(final String duration) {
		return this;
	}

	SongMetadataBuilder setGenre(final String genre) {
		return this;
	}

	SongMetadata build() {
		return new SongMetadata(artist, album, year);
	}
}
