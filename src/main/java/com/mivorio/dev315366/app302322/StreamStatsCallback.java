/*
 * Runs on the UI thread, and only when the task finished without being cancelled.
 */
package com.mivorio.dev315366.app302322;

/**
 * Receives what StreamStatsTask read from a station's status page, or StreamMetadata.empty().
 */
interface StreamStatsCallback {
	void onStreamStats(StreamMetadata metadata);
}
