package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio43296 opened as the home screen opens it, with the station stand-in running; the services
 * it starts are run as Android runs them. Radio43303Test drives its screen with the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio43296Test {
	/** Context-menu groups: Share and Track info. */
	static final int SHARE = 4;
	static final int TRACK_INFO = 6;

	static AudioService service;

	/** Taps the home screen's row, opens the screen it starts and runs the services it starts. */
	static <T extends Activity> T open(final Class<T> screen, final int row) throws Exception {
		Station.ensureRunning();
		final Application app = RuntimeEnvironment.getApplication();
		final Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		home.getListView().performItemClick(home.getListView(), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		final Intent start = shadowOf(home).getNextStartedActivity();
		final String station = "http://localhost:" + Station.PORT + "/" + screen.getSimpleName().toLowerCase();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station + "_live"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		service = Robolectric.buildService(AudioService.class, start).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(start));
		final T activity = Robolectric.buildActivity(screen, start).setup().get();
		runServices();
		return activity;
	}

	/** Hands each started service its intent, until none is left. */
	static void runServices() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		int startId = 0;
		for (;;) {
			shadowOf(Looper.getMainLooper()).idle();
			final Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				return;
			}
			final Class<?> target = Class.forName(intent.getComponent().getClassName());
			if (target == AudioService.class) {
				service.onStartCommand(intent, 0, ++startId);
			} else if (target.getName().endsWith("_PlaylistManager")) {
				final Object manager = Robolectric.buildService(target.asSubclass(android.app.Service.class), intent)
						.create().get();
				final Method handle = target.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(manager, intent);
			}
		}
	}

	static void select(final Activity activity, final int group, final int row) throws Exception {
		final RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		runServices();
	}

	/**
	 * Taps the list's row: the service plays that entry, and the screen shows its title and the
	 * pause button; then its pause and stop buttons.
	 */
	static void playPauseStop(final Activity activity, final int row) throws Exception {
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		final AudioItem item = (AudioItem) list.getAdapter().getItem(row);
		list.performItemClick(list, row, row);
		runServices();
		assertTrue(service.isPlaying());
		assertSame(item, service.getCurrentItem());
		assertEquals(item.getTitle(), ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		activity.findViewById(R.id.pause).performClick();
		runServices();
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		activity.findViewById(R.id.stop).performClick();
		runServices();
		assertTrue(service.isStopped());
	}

	/** The shuffle and repeat menu items set the modes of the list's playlist and the service's. */
	static void modes(final Activity activity, final Playlist playlist) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
		// Under ALL_TRACKS a step from the last track wraps to the first; under OFF it stays.
		playlist.setCurrentIndex(1);
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
		playlist.next(AdvanceMode.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(1);
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_off);
		playlist.next(AdvanceMode.MANUAL);
		assertEquals(1, playlist.getCurrentIndex());
	}

	/** Waits for the track-info dialog the loader opens once the station answered. */
	static TextView trackInfo(final int id) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			final Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
				return (TextView) dialog.findViewById(id);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no track-info dialog");
	}

	@Test
	public void listsTheExpandedPlaylistAndRefreshes() throws Exception {
		final Radio43296 radio = open(Radio43296.class, 0);
		assertEquals(2, radio.getListAdapter().getCount());
		assertEquals("http://localhost:8000/radio43296", ((AudioItem) radio.getListAdapter().getItem(0)).getUri());
		final Playlist before = radio.playlist;
		shadowOf(radio).clickMenuItem(R.id.refresh);
		runServices();
		assertNotSame(before, radio.playlist);
		assertEquals(2, radio.getListAdapter().getCount());
	}

	@Test
	public void playsPausesStopsAndSetsTheModes() throws Exception {
		final Radio43296 radio = open(Radio43296.class, 0);
		playPauseStop(radio, 0);
		modes(radio, radio.playlist);
	}

	@Test
	public void sharesARowAndShowsAStreamsListeners() throws Exception {
		final Radio43296 radio = open(Radio43296.class, 0);
		select(radio, SHARE, 0);
		final Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + radio.playlist.getItem(0).getTitle()));
		select(radio, TRACK_INFO, 1);
		final String figures = trackInfo(R.id.shoutcast_text).getText().toString();
		assertTrue(figures, figures.contains("Listeners: ") && figures.contains("Bitrate: 128 kbps"));
	}
}
