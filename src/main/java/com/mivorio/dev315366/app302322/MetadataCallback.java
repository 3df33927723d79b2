/*
 * Callback through which metadata tasks hand their result back to a caller.
 */
package com.mivorio.dev315366.app302322;

/**
 * Receives the tags MetadataTask or RemoteInfoTask read, or SongMetadata.empty().
 */
interface MetadataCallback {
	void onMetadataLoaded(SongMetadata metadata);
}
