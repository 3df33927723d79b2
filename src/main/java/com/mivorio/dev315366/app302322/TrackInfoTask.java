/*
 * The method matches AsyncTask.cancel, so the AsyncTask subclasses satisfy it without extra code.
 */
package com.mivorio.dev315366.app302322;

/**
 * A running track-info load (StreamStatsTask, RemoteInfoTask or MetadataTask), kept by a screen so it
 * can cancel it.
 */
interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
