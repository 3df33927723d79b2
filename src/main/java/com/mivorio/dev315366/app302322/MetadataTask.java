/*
 * AsyncTask that reads song tags from an AssetFileDescriptor on a background thread. It hands the
 * SongMetadata to its MetadataCallback on the main thread unless the task was cancelled. Read
 * failures produce SongMetadata.empty() instead of an error.
 */
package com.mivorio.dev315366.app302322;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, SongMetadata> implements TrackInfoTask {
    private MetadataCallback callback;

    public MetadataTask(final MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final SongMetadata doInBackground(final AssetFileDescriptor... params) {
        // execute must be given at least one argument; a null first descriptor yields empty
        // metadata.
        if (params[0] != null) {
            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                final AssetFileDescriptor afd = params[0];
                // The offset and length limit reading to the descriptor's own region, as for an
                // asset stored inside a larger file.
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                return readTags(mmr);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every path, including after readTags returns, so the retriever's native
                // resources are always freed.
                try {
                    mmr.release();
                } catch (IOException ex) {
                    // release() declares IOException from API 29 on.
                    ex.printStackTrace();
                }
            }
        }

        return SongMetadata.empty();
    }

    /**
     * The tags of the source the retriever was given; RemoteInfoTask reads a URL's tags with it too.
     */
    static SongMetadata readTags(final MediaMetadataRetriever mmr) {
        final SongMetadataBuilder builder = new SongMetadataBuilder()
                .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));

        return builder.build();
    }

    @Override
    protected final void onCancelled() {
        // Dropping the callback on cancellation means a late result cannot reach it; onPostExecute
        // checks both the cancel flag and the callback.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(final SongMetadata metadata) {
        if (!this.isCancelled() && this.callback != null) {
            this.callback.onMetadataLoaded(metadata);
        }
    }
}
