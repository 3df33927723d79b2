/*
 * Runs as an AsyncTask. doInBackground points a MediaMetadataRetriever at the URL in params[0]
 * with an empty header map and lets MetadataTask.readTags build the result. The finally block
 * releases the retriever whether or not reading threw. onPostExecute then gives the result to the
 * callback on the UI thread.
 */
package com.mivorio.dev315366.app302322;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file from its URL. Every failure yields SongMetadata.empty() instead
 * of null.
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, SongMetadata> implements TrackInfoTask {
	private MetadataCallback callback;

	public RemoteInfoTask(final MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final SongMetadata doInBackground(final String... params) {
		final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(params[0], new HashMap<String, String>());
			return MetadataTask.readTags(mmr);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				mmr.release();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return SongMetadata.empty();
	}

	@Override
	protected final void onCancelled() {
		// With the callback gone, a result that arrives after cancel reaches no screen.
		this.callback = null;
	}

	@Override
	protected final void onPostExecute(final SongMetadata metadata) {
		if (!this.isCancelled() && this.callback != null) {
			this.callback.onMetadataLoaded(metadata);
		}
	}
}
