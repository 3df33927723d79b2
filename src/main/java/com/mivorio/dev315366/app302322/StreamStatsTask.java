/*
 * doInBackground fetches the status page on a worker thread, strips the markup, splits the body
 * into seven fields and parses the first six as integers. onPostExecute passes the result to the
 * callback on the UI thread unless the task was cancelled.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's station status from the SHOUTcast status page /7.html on the stream's host
 * and port, whose body is "cur,status,peak,max,unique,bitrate,songtitle". Every failure yields
 * StreamMetadata.empty() instead of null.
 */
public final class StreamStatsTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
	private StreamStatsCallback callback;

	public StreamStatsTask(final StreamStatsCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final StreamMetadata doInBackground(final String... params) {
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(new URL(params[0]), "/7.html")
					.openConnection();
			// The server sends the status page to a browser, and the stream to any other client.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				final BufferedReader reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), "UTF-8"));
				final StringBuilder body = new StringBuilder();
				// readLine drops line breaks, so a page split over several lines is joined with
				// nothing between the parts.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					body.append(line);
				}
				// The song title is last and may itself hold commas.
				final String[] fields = body.toString().replaceAll("<[^>]*>", "").split(",", 7);
				// Each number is trimmed before parsing, but the title is kept as sent. For
				// example, "<body>3,1,10,100,5,128,Song, Part 2</body>" gives 3 listeners, status
				// 1 and the title "Song, Part 2".
				return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
						Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
						Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
			} finally {
				// The connection is dropped on every exit, a parse failure included.
				connection.disconnect();
			}
		} catch (IOException | RuntimeException ex) {
			// No answer, or a page with fewer fields or a field that is no number.
			ex.printStackTrace();
		}
		return StreamMetadata.empty();
	}

	@Override
	protected final void onCancelled() {
		this.callback = null;
	}

	@Override
	protected final void onPostExecute(final StreamMetadata metadata) {
		if (!this.isCancelled() && this.callback != null) {
			this.callback.onStreamStats(metadata);
		}
	}
}
