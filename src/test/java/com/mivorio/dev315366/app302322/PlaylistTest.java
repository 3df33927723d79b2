/*
 * Checks Playlist navigation on a three-track list. In sequential mode, previous and next wrap
 * around the ends only under RepeatMode.ALL_TRACKS. In shuffle mode, every step must land on a
 * different index that is still valid.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Three stream URIs; new String[3] gives three null titles and three null descriptions.
	 */
	private static Playlist threeStreams(final PlaylistMode mode, final RepeatMode repeat) {
		return new PlaylistBuilder("id", "owner")
				.addTracks(new String[] {"http://a", "http://b", "http://c"}, new String[3], new String[3],
						new String[] {"stream", "stream", "stream"})
				.setPlaylistMode(mode).setRepeatMode(repeat).build();
	}

	@Test
	public void nextAndPreviousWrapOnlyWhenRepeatingAllTracks() {
		for (final RepeatMode repeat : new RepeatMode[] {RepeatMode.OFF, RepeatMode.ALL_TRACKS}) {
			final Playlist playlist = threeStreams(PlaylistMode.SEQUENTIAL, repeat);
			assertEquals(0, playlist.getCurrentIndex());
			// From index 0, previous stays at 0 with repeat OFF and wraps to the last index, 2,
			// with ALL_TRACKS.
			playlist.previous();
			final boolean wraps = repeat == RepeatMode.ALL_TRACKS;
			assertEquals(repeat.name(), wraps ? 2 : 0, playlist.getCurrentIndex());
			playlist.setCurrentIndex(1);
			playlist.next(AdvanceMode.MANUAL);
			assertEquals(2, playlist.getCurrentIndex());
			// From the last index, next stays at 2 with repeat OFF and wraps to 0 with ALL_TRACKS.
			playlist.next(AdvanceMode.MANUAL);
			assertEquals(repeat.name(), wraps ? 0 : 2, playlist.getCurrentIndex());
		}
	}

	@Test
	public void shuffleStepsToAnotherTrack() {
		final Playlist playlist = threeStreams(PlaylistMode.SHUFFLE, RepeatMode.OFF);
		// Twenty steps alternating next and previous; each must leave the current index and stay
		// within 0..2.
		for (int i = 0; i < 20; i++) {
			final int before = playlist.getCurrentIndex();
			if (i % 2 == 0) {
				playlist.next(AdvanceMode.MANUAL);
			} else {
				playlist.previous();
			}
			assertNotEquals(before, playlist.getCurrentIndex());
			assertEquals(true, playlist.isValidIndex(playlist.getCurrentIndex()));
		}
	}
}
