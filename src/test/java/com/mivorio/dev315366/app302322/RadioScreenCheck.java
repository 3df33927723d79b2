package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs one radio screen as the home screen opens it, against the station stand-in, and checks
 * each of its jobs. Started services are run the way Android would: the playlist manager handles
 * its intent, AudioService gets its start command, and the screen binds to that AudioService.
 */
final class RadioScreenCheck {
	/**
	 * Application package; action names and the preferences file name are built from it.
	 */
	private static final String P = "com.mivorio.dev315366.app302322";

	private final Application app = RuntimeEnvironment.getApplication();
	private final String name;
	private final Class<? extends IntentService> managerClass;
	/**
	 * One service instance takes every bind and every start command, so the player state read
	 * through it is the same state the screen acts on.
	 */
	private final AudioService audio;
	private ListActivity screen;
	private ActivityController<? extends ListActivity> controller;

	RadioScreenCheck(final String name, final Class<? extends IntentService> managerClass) throws Exception {
		this.name = name;
		this.managerClass = managerClass;
		Station.ensureRunning();
		final String station = "http://localhost:8000/" + name.toLowerCase();
		// ShadowMediaPlayer only plays data sources registered beforehand; each stream gets a
		// duration of 3600000 ms, one hour, and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station + "_live"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		audio = Robolectric.buildService(AudioService.class).create().get();
		// Makes bindService for AudioService hand the screen this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audio.onBind(null));
	}

	/** Opens the screen from its row on the home screen and runs what it starts. */
	ListActivity open() throws Exception {
		final Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		// The home list row comes from the station number: for Radio43296, substring(5) gives
		// "43296", which is row 0, and Radio43305 is row 9.
		final int row = Integer.parseInt(name.substring(5)) - 43296;
		home.getListView().performItemClick(null, row, row);
		// Runs the click handling queued on the main looper so the activity start is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		final Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(P + "." + name, intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume with the intent the home
		// screen sent; the controller is kept for recreate().
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(ListActivity.class), intent)
				.setup();
		screen = controller.get();
		// Runs the manager and audio service starts issued during startup, so the list is filled
		// before the caller inspects it.
		drain();
		return screen;
	}

	/** Recreates the screen, as a rotation does, without running what the new one starts. */
	ListActivity recreate() {
		// recreate() replaces the activity instance, so screen is updated to point at the new one.
		screen = controller.recreate().get();
		return screen;
	}

	/** Runs every service the app started until nothing more is started. */
	void drain() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// getNextStartedService removes each intent as it is returned, so the loop ends once
		// nothing new is started; services other than the manager and AudioService are dropped.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(managerClass.getName())) {
				// Each manager start gets a fresh instance. onHandleIntent is protected in
				// IntentService, so it is invoked by reflection.
				final IntentService manager = Robolectric.buildService(managerClass, started).create().get();
				managerClass.getDeclaredMethod("onHandleIntent", Intent.class).invoke(manager, started);
			} else if (started.getComponent().getClassName().equals(AudioService.class.getName())) {
				audio.onStartCommand(started, 0, 1);
			}
			// Idling after each start lets broadcast receivers run, and they may queue further
			// starts for the loop to pick up.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the track info task's background work and the dialog it shows. */
	Dialog awaitDialog() throws Exception {
		// Up to 100 tries 50 ms apart, about five seconds. The real sleep gives the background
		// thread time to finish, and the shoutcast_text check skips any other dialog that is
		// showing.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			final Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.shoutcast_text) != null) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no track info dialog");
	}

	/**
	 * The group id selects the context action and the item id carries the list position.
	 */
	boolean contextItem(final int group, final int position) {
		final RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		return screen.onContextItemSelected(item);
	}

	private String text(final int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Every job of the screen, in the order a listener would use them. */
	void checkAllJobs() throws Exception {
		open();
		final String station = "http://localhost:8000/" + name.toLowerCase();
		// The list shows the playlist expanded from the station's .pls, which lists one stream.
		final int tracks = screen.getResources().getStringArray(screen.getResources()
				.getIdentifier(name + "_track_files", "array", P)).length;
		assertEquals(tracks, screen.getListAdapter().getCount());
		assertEquals(station, ((AudioItem) screen.getListAdapter().getItem(0)).getUri());
		assertEquals(station + "_live", ((AudioItem) screen.getListAdapter().getItem(1)).getUri());

		// A row tap plays that entry; the screen shows its title and the pause button.
		shadowOf(screen.getListView()).performItemClick(1);
		drain();
		assertEquals(PlayerState.Playing, audio.getPlayerState());
		assertEquals(station + "_live", audio.getCurrentItem().getUri());
		assertEquals(audio.getCurrentItem().getTitle(), text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

		screen.findViewById(R.id.pause).performClick();
		drain();
		assertEquals(PlayerState.Paused, audio.getPlayerState());
		screen.findViewById(R.id.stop).performClick();
		drain();
		assertEquals(PlayerState.Stopped, audio.getPlayerState());

		// Shuffle and repeat from the options menu.
		final SharedPreferences modes = app.getSharedPreferences(P + ".AudioActivity", 0);
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals("SHUFFLE", modes.getString("PLAYLIST_MODE", null));
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylist().getPlaylistMode());
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		assertEquals("ALL_TRACKS", modes.getString("REPEAT_MODE", null));
		// The shuffle and repeat boxes step on from the modes now in force.
		screen.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylist().getPlaylistMode());
		screen.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals("OFF", modes.getString("REPEAT_MODE", null));

		// Refresh expands the playlist again.
		final int expanded = count(name + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		shadowOf(screen).clickMenuItem(R.id.refresh);
		drain();
		assertEquals(expanded + 1, count(name + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
		assertEquals(tracks, screen.getListAdapter().getCount());

		// Share from the row's context menu.
		contextItem(Menu.FIRST + 3, 1);
		final Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to "));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(audio.getPlaylist().getItem(1).getTitle()));

		// Track info on a stream shows the station's listener figures.
		contextItem(Menu.FIRST + 5, 1);
		final Dialog info = awaitDialog();
		final String figures = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
		assertTrue(figures, figures.startsWith("Station is online"));
		assertTrue(figures, figures.contains("Listeners: "));
	}

	/**
	 * Counts recorded broadcasts whose action equals the package, a dot and the given suffix
	 * exactly.
	 */
	private int count(final String action) {
		int n = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ((P + "." + action).equals(sent.getAction())) {
				n++;
			}
		}
		return n;
	}
}
