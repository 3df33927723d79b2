/*
 * Single-value enum that selects how PlaylistBuilder treats playlist-file entries.
 */
package com.mivorio.dev315366.app302322;

/**
 * AUTOMATIC: PlaylistBuilder.build() replaces each pls/m3u entry by the streams it lists.
 */
public enum ExpandMode {
	AUTOMATIC
}
