/*
 * Moves one playlist between memory and a JSON file in app-private storage. save() writes the
 * Playlist given to the constructor. load() reads a file, possibly on another thread, and
 * toPlaylist() then rebuilds a Playlist from what load() parsed, so it needs a load that neither
 * failed nor was cancelled. started and finished mark progress for isPending and isRunning.
 */
package com.mivorio.dev315366.app302322;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's private files, with the time it was saved. load() of a
 * missing file throws FileNotFoundException; a file that is no playlist leaves hasFailed() true.
 */
public class PlaylistFile {
	/**
	 * When the playlist was saved, in ms since the epoch.
	 */
	long timestamp;
	/**
	 * Set from another thread to cancel; a cancelled file's content is not used.
	 */
	volatile CancelReason cancelReason;
	private Playlist playlist;
	private JSONObject json;
	private volatile boolean started;
	private volatile boolean finished;
	private boolean failed;

	public PlaylistFile() {
	}

	public PlaylistFile(final Playlist playlist) {
		this.playlist = playlist;
	}

	public void load(final Context context, final String filename) throws IOException {
		started = true;
		try {
			final InputStream in = context.openFileInput(filename);
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				final byte[] buffer = new byte[8192];
				int n;
				// A cancel is noticed between reads, and the bytes gathered so far are then
				// discarded.
				while (cancelReason == null && (n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// When the load is cancelled, json stays null and timestamp keeps its old value.
			if (cancelReason == null) {
				json = new JSONObject(bytes.toString("UTF-8"));
				timestamp = json.getLong("timestamp");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			failed = true;
		} finally {
			finished = true;
		}
	}

	public void save(final Context context, final String filename) throws IOException {
		started = true;
		try {
			final JSONObject json = new JSONObject();
			// The saved time comes from the clock; the timestamp field itself is only set by
			// load().
			json.put("timestamp", System.currentTimeMillis());
			// With Android's org.json, putting a null value removes the key, so null fields are
			// left out and read back as null through the fallbacks.
			json.put("id", playlist.getId());
			json.put("title", playlist.getTitle());
			json.put("description", playlist.getDescription());
			json.put("type", playlist.getType());
			json.put("imageUrl", playlist.getImageUrl());
			json.put("options", playlist.getOptions());
			json.put("author", playlist.getAuthor());
			json.put("updated", playlist.getUpdated());
			final JSONArray tracks = new JSONArray();
			for (final AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getTrackType().name())
						.put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
			}
			json.put("tracks", tracks);
			final OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			// JSON errors are rethrown as IOException, so callers handle a single failure type.
			throw new IOException(e);
		} finally {
			finished = true;
		}
	}

	/**
	 * The playlist read by load().
	 */
	public Playlist toPlaylist(final Context context) {
		final JSONArray tracks = json.optJSONArray("tracks");
		final List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; tracks != null && i < tracks.length(); i++) {
			final JSONObject track = tracks.optJSONObject(i);
			final AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
					track.optString("description", null), TrackType.valueOf(track.optString("type", "STREAM")));
			item.artist = track.optString("artist", null);
			item.album = track.optString("album", null);
			item.year = track.optString("year", null);
			items.add(item);
		}
		// Playlist and repeat modes are not saved, so the rebuilt playlist gets the builder
		// defaults SEQUENTIAL and OFF. Expansion stays AUTOMATIC, so any pls or m3u track here is
		// fetched again and may make the result null.
		return new PlaylistBuilder(json.optString("id", null), json.optString("title", null))
				.withDescription(json.optString("description", null))
				.withType(json.optString("type", null))
				.withImageUrl(json.optString("imageUrl", null))
				.withOptions(json.optString("options", null))
				.withAuthor(json.optString("author", null))
				.withUpdated(json.optString("updated", null))
				.withTracks(items)
				.build();
	}

	public boolean isCancelled() {
		return cancelReason != null;
	}

	public boolean hasFailed() {
		return failed;
	}

	public boolean isPending() {
		return !started;
	}

	public boolean isRunning() {
		return started && !finished;
	}
}
