/*
 * Drives AudioService through its START binding and action intents, with ShadowMediaPlayer media
 * info registered for two stream URLs. send hands over the playlist and delivers one action, and
 * the tests read the state, now-playing and error broadcasts in order. They cover play, pause,
 * resume, restart from the list and stop, the end of the last track under each repeat mode, and a
 * source that cannot be opened.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String P = "com.mivorio.dev315366.app302322";
	private static final String STREAM = "http://localhost:8000/radio43299";
	private static final String LIVE = "http://localhost:8000/radio43299_live";

	private Application app;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// MediaInfo(1000, 0) gives each source a 1000 ms duration and no preparation delay. A
		// track is therefore prepared on the next idle and ends after one second of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// As a screen does: bind with the START intent, then hand over its playlist.
		Intent start = new Intent(P + ".audio.action.START", null, app, AudioService.class);
		AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
		// The service is reached through the ServiceBinder that onBind returns, as a bound screen
		// reaches it.
		service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
		// The playlist as the manager hands it to the screen: its pls entry expanded to a stream.
		playlist = new PlaylistBuilder("Radio43299/radio_playlist_302322_315366_43299", P + ".Radio43299")
				.withTracks(Arrays.asList(new AudioItem(STREAM, "Radio 43299", null, TrackType.STREAM),
						new AudioItem(LIVE, "Radio 43299 Live", null, TrackType.STREAM)))
				.build();
	}

	/** As a screen sends an action; a track played from the list also clears setStartPlaying. */
	private void send(String action, int index, boolean fromList) {
		// The playlist is handed over and refreshed before every action, as a screen does.
		service.setPlaylist(playlist);
		service.refreshPlaylist();
		if (fromList) {
			service.setStartPlaying(false);
		}
		Intent i = new Intent(action, null, app, service.getClass());
		i.putExtra(P + ".extra.TRACK_INDEX", index);
		// The same startId is used each time. Idling afterwards lets preparation finish and the
		// broadcasts go out.
		service.onStartCommand(i, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> extras(String action, String extra) {
		List<String> values = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				values.add(i.getStringExtra(extra));
			}
		}
		return values;
	}

	private List<String> states() {
		// Reads the STATE extra of every STATE_CHANGED broadcast, in the order sent.
		return extras(P + ".broadcast.STATE_CHANGED", P + ".extra.STATE");
	}

	@Test
	public void playsTheTrackAtTheIndexPausesAndStops() {
		send(service.getPlayAction(), 1, true);
		assertEquals("[Preparing, Playing]", states().toString());
		assertEquals("[Radio 43299 Live]",
				extras(P + ".broadcast.NOW_PLAYING_TEXT_CHANGED", P + ".extra.NOW_PLAYING_TEXT").toString());
		assertTrue(service.isPlaying() && service.isStreaming() && service.getCurrentPosition() >= 0);

		send(service.getPauseAction(), 0, false);
		assertTrue(service.isPaused());
		// The Play button resumes the paused track; played from the list, it starts over.
		send(service.getPlayAction(), 1, false);
		send(service.getPauseAction(), 0, false);
		// Played from the list, the paused track is prepared again, which adds Preparing before
		// Playing.
		send(service.getPlayAction(), 1, true);
		send(service.getStopAction(), 0, false);
		assertEquals("[Preparing, Playing, Paused, Playing, Paused, Preparing, Playing, Stopped]", states().toString());
		// Once stopped, the service reports position -1.
		assertEquals(-1, service.getCurrentPosition());
	}

	@Test
	public void theEndOfTheLastTrackFollowsTheRepeatMode() {
		// Set before the playlist is handed over, as a screen hands over a freshly loaded playlist
		// (repeat OFF) after its repeat button was pressed: the service's mode rules.
		RepeatMode[] modes = { RepeatMode.ALL_TRACKS, RepeatMode.ONE_TRACK, RepeatMode.OFF };
		// The expected state and index after 1500 ms, which is past the 1000 ms track. ALL_TRACKS
		// wraps to index 0, ONE_TRACK replays index 1, and OFF stops on index 1.
		String[] after = { "Playing", "Playing", "Stopped" };
		int[] index = { 0, 1, 1 };
		for (int m = 0; m < modes.length; m++) {
			service.setRepeatMode(modes[m]);
			send(service.getPlayAction(), 1, true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			// The mode name is the assertion message, so a failure shows which mode broke.
			assertEquals(modes[m].name(), after[m], service.getPlayerState().name());
			assertEquals(modes[m].name(), index[m], playlist.getCurrentIndex());
		}
	}

	@Test
	public void anUnplayableSourceGivesError() {
		// The shadow throws when this source is set. Play therefore reports only Stopped, never
		// Preparing, plus one error message naming the URL and the exception text.
		ShadowMediaPlayer.addException(DataSource.toDataSource(LIVE), new IOException("connection refused"));
		send(service.getPlayAction(), 1, true);
		assertEquals("[Stopped]", states().toString());
		assertEquals("[Unable to play " + LIVE + ": connection refused]",
				extras(P + ".broadcast.ERROR", P + ".extra.ERROR_MESSAGE").toString());
	}
}
