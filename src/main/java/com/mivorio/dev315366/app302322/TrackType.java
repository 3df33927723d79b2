/*
 * Two flags split the kinds. STREAM, PLS and M3U count as live streams, ASSET alone is local, and
 * FILE is neither.
 */
package com.mivorio.dev315366.app302322;

/**
 * The kind of a track, named by the type words of the R.array.*_track_types arrays
 * ("stream", "pls", "m3u", "file", "asset"; valueOf of the upper-cased word). A pls or m3u entry
 * is a playlist of live streams that PlaylistBuilder expands; a file is fetched over the network;
 * an asset ships in the app.
 */
public enum TrackType {
	STREAM(true, false), PLS(true, false), M3U(true, false), FILE(false, false), ASSET(false, true);

	private final boolean liveStream;
	private final boolean local;

	TrackType(final boolean liveStream, final boolean local) {
		this.liveStream = liveStream;
		this.local = local;
	}

	public boolean isLiveStream() {
		return liveStream;
	}

	public boolean isLocal() {
		return local;
	}
}
