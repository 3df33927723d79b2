package com.mivorio.dev315366.app302322;

import static com.mivorio.dev315366.app302322.Radio43296Test.modes;
import static com.mivorio.dev315366.app302322.Radio43296Test.open;
import static com.mivorio.dev315366.app302322.Radio43296Test.playPauseStop;
import static com.mivorio.dev315366.app302322.Radio43296Test.runServices;
import static com.mivorio.dev315366.app302322.Radio43296Test.select;
import static com.mivorio.dev315366.app302322.Radio43296Test.trackInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio43303 opened as the home screen opens it (row 7), with the station stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio43303Test {
	@Test
	public void listsTheExpandedPlaylistAndRefreshes() throws Exception {
		final Radio43303 radio = open(Radio43303.class, 7);
		assertEquals(2, radio.getListAdapter().getCount());
		assertEquals("http://localhost:8000/radio43303", ((AudioItem) radio.getListAdapter().getItem(0)).getUri());
		final Playlist before = radio.playlist;
		shadowOf(radio).clickMenuItem(R.id.refresh);
		runServices();
		assertNotSame(before, radio.playlist);
		assertEquals(2, radio.getListAdapter().getCount());
	}

	@Test
	public void playsPausesStopsAndSetsTheModes() throws Exception {
		final Radio43303 radio = open(Radio43303.class, 7);
		playPauseStop(radio, 0);
		modes(radio, radio.playlist);
	}

	@Test
	public void sharesARowAndShowsAStreamsListeners() throws Exception {
		final Radio43303 radio = open(Radio43303.class, 7);
		select(radio, Radio43296Test.SHARE, 0);
		final Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + radio.playlist.getItem(0).getTitle()));
		select(radio, Radio43296Test.TRACK_INFO, 1);
		final String figures = trackInfo(R.id.shoutcast_text).getText().toString();
		assertTrue(figures, figures.contains("Listeners: ") && figures.contains("Bitrate: 128 kbps"));
	}
}
