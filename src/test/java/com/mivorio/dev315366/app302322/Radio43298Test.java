package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio43298 opened from the home screen, with the station stand-in running and the started
 * services run as Android would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio43298Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Radio43298 screen;

	@Before
	public void openFromHome() throws Exception {
		Station.ensureRunning();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/radio43298"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(null));
		final Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		shadowOf(home.getListView()).performItemClick(2);
		idle();
		screen = Robolectric.buildActivity(Radio43298.class, shadowOf(home).getNextStartedActivity()).setup().get();
		runServices();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands each started service its intent: managers on their worker, AudioService its command. */
	private void runServices() {
		idle();
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; idle()) {
			final String name = next.getComponent().getClassName();
			if (name.equals(Radio43298_PlaylistManager.class.getName())) {
				Robolectric.buildService(Radio43298_PlaylistManager.class, next).create().get().onHandleIntent(next);
			} else if (name.equals(AudioService.class.getName())) {
				service.onStartCommand(next, 0, 1);
			}
		}
	}

	/** Waits for what a background task hands to the main thread. */
	private void await(final java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.call());
	}

	/** Long-presses the row and picks the context-menu entry with the given title. */
	private void contextMenu(final int row, final int title) {
		screen.getListView().getChildAt(row).performLongClick();
		idle();
		final ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (screen.getString(title).equals(entries.getAdapter().getItem(i).toString())) {
				shadowOf(entries).performItemClick(i);
			}
		}
		idle();
	}

	private String text(final int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheExpandedPlaylistAndPlaysPausesAndStopsATappedRow() {
		final ListView list = screen.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("http://localhost:8000/radio43298", screen.playlist.getUri(0));
		assertEquals("radio43298", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

		shadowOf(list).performItemClick(0);
		runServices();
		assertTrue(service.isPlaying());
		assertEquals("http://localhost:8000/radio43298", service.getCurrentItem().getUri());
		assertEquals(service.getNowPlayingText(), text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

		screen.findViewById(R.id.pause).performClick();
		runServices();
		assertEquals(PlayerState.Paused, service.getPlayerState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		screen.findViewById(R.id.stop).performClick();
		runServices();
		assertEquals(PlayerState.Stopped, service.getPlayerState());
	}

	@Test
	public void shuffleRepeatAndRefreshMenuItems() {
		final android.content.SharedPreferences prefs = app.getSharedPreferences(
				"com.mivorio.dev315366.app302322.AudioActivity", Context.MODE_PRIVATE);
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));

		final Playlist before = screen.playlist;
		shadowOf(screen).clickMenuItem(R.id.refresh);
		runServices();
		assertNotSame(before, screen.playlist);
		assertEquals(2, screen.getListView().getAdapter().getCount());
	}

	@Test
	public void shareSendsTheRowsListeningToText() {
		contextMenu(0, R.string.audio_context_menu_share);
		final Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to radio43298 http://localhost:8000/radio43298",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoOnAStreamShowsTheStationsListenerFigures() throws Exception {
		contextMenu(1, R.string.audio_context_menu_track_info);
		await(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.showingTrackInfo;
			}
		});
		final View info = ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
		final String figures = ((TextView) info).getText().toString();
		assertTrue(figures, figures.startsWith(screen.getString(R.string.metadata_status_online)));
		assertTrue(figures, figures.contains(screen.getString(R.string.metadata_max_listeners, 100)));
	}
}
