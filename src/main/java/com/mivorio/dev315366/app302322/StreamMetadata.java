/*
 * An immutable value that StreamStatsTask fills from the seven comma-separated fields, in the
 * constructor's parameter order, and passes to StreamStatsCallback.
 */
package com.mivorio.dev315366.app302322;

/**
 * A station's status, in the order of its status page: listeners now, status (non-zero is
 * online), peak and max listeners, unique listeners, bitrate and the song title.
 */
final class StreamMetadata {
	/**
	 * Status 0 makes the failure value read as offline. Since callers test identity, a real page
	 * that parses to all zeros and an empty title is a different object and is not taken for a
	 * failure.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * The parameters follow the page's field order, so StreamStatsTask passes fields[0] to
	 * fields[6] straight through.
	 */
	StreamMetadata(final int currentListeners, final int status, final int peakListeners,
			final int maxListeners, final int uniqueListeners, final int bitrate, final String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The one result of a failed read; callers compare with ==.
	 */
	static StreamMetadata empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}
