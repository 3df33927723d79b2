package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Radio43302Test {
	private static final String STREAM = "http://localhost:8000/radio43302";
	private static final String LIVE = "http://localhost:8000/radio43302_live";

	private RadioScreen screen;
	private Radio43302 radio;

	@Before
	public void open() throws Exception {
		screen = new RadioScreen(6, STREAM, LIVE);
		radio = (Radio43302) screen.activity;
	}

	@Test
	public void listsTheExpandedPlaylistAndPlaysPausesAndStopsATappedRow() throws Exception {
		assertEquals(2, screen.list().getAdapter().getCount());
		assertEquals(STREAM, ((AudioItem) screen.list().getAdapter().getItem(0)).getUri());
		assertEquals(LIVE, radio.playlist.getUri(1));

		screen.list().performItemClick(screen.list().getChildAt(1), 1, 1);
		screen.runServices();
		assertTrue(screen.service.isPlaying());
		assertEquals(LIVE, screen.service.getCurrentItem().getUri());
		assertEquals("Radio 43302 Live", ((TextView) radio.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());

		radio.findViewById(R.id.pause).performClick();
		screen.runServices();
		assertTrue(screen.service.isPaused());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
		radio.findViewById(R.id.stop).performClick();
		screen.runServices();
		assertTrue(screen.service.isStopped());
	}

	@Test
	public void shuffleAndRepeatMenuItemsChangeTheModes() {
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		final SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
	}

	@Test
	public void refreshExpandsThePlaylistAgain() throws Exception {
		final Playlist before = radio.playlist;
		shadowOf(radio).clickMenuItem(R.id.refresh);
		screen.runServices();
		assertNotSame(before, radio.playlist);
		assertEquals(STREAM, radio.playlist.getUri(0));
	}

	@Test
	public void shareSendsTheListeningToText() {
		screen.contextMenu(1, 1);
		final Intent sent = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Radio 43302 Live " + LIVE, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoOnAStreamShowsTheStationsListenerFigures() throws Exception {
		screen.contextMenu(1, 0);
		for (int i = 0; i < 100 && !radio.showingTrackInfo; i++) {
			Thread.sleep(50);
			RadioScreen.idle();
		}
		final Dialog info = ShadowDialog.getLatestDialog();
		final String figures = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
		assertTrue(figures, figures.startsWith("Station is online"));
		assertTrue(figures, figures.contains("Max listeners: 100"));
		assertTrue(figures, figures.contains("Bitrate: 128 kbps"));
	}
}
