/*
 * Collects playlist fields and tracks; build() then turns the track list into a Playlist. When
 * expansion is automatic, build() replaces each pls or m3u entry with the streams fetched from its
 * address. The started, finished and cancelled flags are volatile, so another thread can poll
 * isPending and isRunning, or call cancel, while build runs. Tracks accumulate across addTracks
 * and withTracks calls and are never cleared.
 */
package com.mivorio.dev315366.app302322;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a Playlist; every setter returns the builder. Under ExpandMode.AUTOMATIC, build() fetches
 * each pls or m3u entry over HTTP and puts the streams it lists in its place, so a manager runs it
 * on its worker thread. build() returns null when an entry can't be fetched or the build was
 * cancelled.
 */
public class PlaylistBuilder {
	private String id;
	private String title;
	private String description;
	private String type;
	private String imageUrl;
	private String options;
	private String author;
	private String updated;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private volatile boolean started;
	private volatile boolean finished;
	private volatile boolean cancelled;

	/**
	 * The context is not kept, and id and title stay null until setPath and setOwnerClassName are
	 * called.
	 */
	public PlaylistBuilder(final Context context) {
	}

	public PlaylistBuilder(final String id, final String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * The asset folder, which is also the playlist's id.
	 */
	public PlaylistBuilder setPath(final String path) {
		this.id = path;
		return this;
	}

	/**
	 * The owner screen's class name, kept as the playlist's title.
	 */
	public PlaylistBuilder setOwnerClassName(final String className) {
		this.title = className;
		return this;
	}

	public PlaylistBuilder loadTracks(final Context context, final int filesRes, final int titlesRes,
			final int descriptionsRes, final int typesRes) {
		final Resources res = context.getResources();
		return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
				res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
	}

	/**
	 * One track per file, with the title, description and type of the same index.
	 */
	public PlaylistBuilder addTracks(final String[] files, final String[] titles, final String[] descriptions,
			final String[] types) {
		// The other arrays must be at least as long as files, or the loop throws
		// ArrayIndexOutOfBoundsException. Extra entries in them are ignored.
		for (int i = 0; i < files.length; i++) {
			// Type names are upper-cased with Locale.US, so "pls" maps to PLS under any default
			// locale. An unknown name throws.
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
					TrackType.valueOf(types[i].toUpperCase(Locale.US))));
		}
		return this;
	}

	public PlaylistBuilder withTracks(final List<AudioItem> tracks) {
		this.tracks.addAll(tracks);
		return this;
	}

	public PlaylistBuilder setExpandMode(final ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(final PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistBuilder withDescription(final String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder withType(final String type) {
		this.type = type;
		return this;
	}

	public PlaylistBuilder withImageUrl(final String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistBuilder withOptions(final String options) {
		this.options = options;
		return this;
	}

	public PlaylistBuilder withAuthor(final String author) {
		this.author = author;
		return this;
	}

	public PlaylistBuilder withUpdated(final String updated) {
		this.updated = updated;
		return this;
	}

	public Playlist build() {
		started = true;
		try {
			final List<AudioItem> items = new ArrayList<AudioItem>();
			for (final AudioItem item : tracks) {
				// Cancel is checked before each entry, so an expansion already under way finishes
				// before the build stops.
				if (cancelled) {
					return null;
				}
				final TrackType trackType = item.getTrackType();
				if (expandMode == ExpandMode.AUTOMATIC && (trackType == TrackType.PLS || trackType == TrackType.M3U)) {
					try {
						items.addAll(expand(item));
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				} else {
					items.add(item);
				}
			}
			return new Playlist(id, title, description, type, imageUrl, options, author, updated, items,
					playlistMode, repeatMode);
		} finally {
			// Set on every exit, including null returns and exceptions, so isRunning turns false.
			finished = true;
		}
	}

	/**
	 * The streams a pls (FileN=, TitleN=) or m3u (#EXTINF:length,title before each address) file
	 * lists; a stream without a title takes the entry's.
	 */
	private static List<AudioItem> expand(final AudioItem item) throws IOException {
		// TreeMaps keep streams in index order. Files and titles are paired by the same number
		// even when their lines arrive out of order.
		final Map<Integer, String> files = new TreeMap<Integer, String>();
		final Map<Integer, String> titles = new TreeMap<Integer, String>();
		final HttpURLConnection connection = (HttpURLConnection) new URL(item.getUri()).openConnection();
		// Ten-second connect and read timeouts bound how long build() can block on one entry.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(item.getUri() + ": HTTP " + connection.getResponseCode());
			}
			final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			String title = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (item.getTrackType() == TrackType.M3U) {
					// The title is the text after the first comma, and it is held for the next
					// address line only.
					if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
						title = line.substring(line.indexOf(',') + 1);
					} else if (line.length() > 0 && !line.startsWith("#")) {
						// Keys come from files.size() before the put, so m3u streams are numbered
						// 0, 1, 2 in file order.
						titles.put(files.size(), title);
						files.put(files.size(), line);
						title = null;
					}
				} else if (line.matches("(?i)(File|Title)\\d+=.*")) {
					final int eq = line.indexOf('=');
					final boolean isFile = line.regionMatches(true, 0, "File", 0, 4);
					(isFile ? files : titles).put(Integer.valueOf(line.substring(isFile ? 4 : 5, eq)), line.substring(eq + 1));
				}
			}
		} finally {
			connection.disconnect();
		}
		final List<AudioItem> streams = new ArrayList<AudioItem>();
		for (final Map.Entry<Integer, String> file : files.entrySet()) {
			final String title = titles.get(file.getKey());
			// Streams inherit the entry's description, and a missing or empty title takes the
			// entry's title.
			streams.add(new AudioItem(file.getValue(), title != null && title.length() > 0 ? title : item.getTitle(),
					item.getDescription(), TrackType.STREAM));
		}
		return streams;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isPending() {
		return !started;
	}

	public boolean isRunning() {
		return started && !finished;
	}
}
