/*
 * Single-value enum; AudioService passes MANUAL to Playlist.next when skipping and when moving on
 * at a track's end.
 */
package com.mivorio.dev315366.app302322;

public enum AdvanceMode {
	MANUAL
}
