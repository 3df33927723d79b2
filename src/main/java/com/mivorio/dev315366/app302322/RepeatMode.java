/*
 * How playback goes on after the last track: stop, replay that track, or wrap to the first.
 */
package com.mivorio.dev315366.app302322;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
