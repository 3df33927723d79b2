package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio43299 opened from the home screen, with the station stand-in running and the services it
 * starts run as Android would. Radio43300Test runs the same on Radio43300.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio43299Test {
	private static final String P = "com.mivorio.dev315366.app302322";

	private Application app;
	private AudioService service;
	private Activity screen;

	/** The screen's row on the home screen. */
	int homeRow() {
		return 3;
	}

	@Test
	public void playsThePlaylistTheStationExpandsAndSharesAndDescribesItsEntries() throws Exception {
		Station.ensureRunning();
		app = RuntimeEnvironment.getApplication();
		final String station = "http://localhost:" + Station.PORT + "/radio" + (43296 + homeRow());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station + "_live"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		final Intent start = new Intent(P + ".audio.action.START", null, app, AudioService.class);
		service = Robolectric.buildService(AudioService.class, start).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(start));

		final Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		shadowOf(home.getListView()).performItemClick(homeRow());
		idle();
		final Intent open = shadowOf(home).getNextStartedActivity();
		screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class),
				open).setup().get();
		assertEquals("Radio" + (43296 + homeRow()), screen.getClass().getSimpleName());
		runStartedServices();

		// No saved playlist yet: the manager expands the pls entry into the station's own stream.
		final ListView list = ((ListActivity) screen).getListView();
		assertEquals(2, list.getAdapter().getCount());
		final AudioItem first = (AudioItem) list.getAdapter().getItem(0);
		assertEquals(station, first.getUri());
		assertEquals(station + "_live", ((AudioItem) list.getAdapter().getItem(1)).getUri());

		shadowOf(list).performItemClick(1);
		runStartedServices();
		assertTrue(service.isPlaying());
		assertEquals(station + "_live", service.getCurrentItem().getUri());
		assertEquals(service.getNowPlayingText(), text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

		screen.findViewById(R.id.pause).performClick();
		runStartedServices();
		assertEquals(PlayerState.Paused, service.getPlayerState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		screen.findViewById(R.id.stop).performClick();
		runStartedServices();
		assertEquals(PlayerState.Stopped, service.getPlayerState());
		assertEquals("", text(R.id.track_title));

		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		assertEquals("ALL_TRACKS", app.getSharedPreferences(P + ".AudioActivity", 0).getString("REPEAT_MODE", null));

		shadowOf(screen).clickMenuItem(R.id.refresh);
		assertTrue(shadowOf(app).peekNextStartedService().getAction().endsWith(".PlaylistManager.action.EXPAND"));
		runStartedServices();
		assertEquals(2, list.getAdapter().getCount());
		assertNotSame(first, list.getAdapter().getItem(0));
		assertEquals(station, ((AudioItem) list.getAdapter().getItem(0)).getUri());

		contextMenuItem(list, 0, R.string.audio_context_menu_share);
		final Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		final AudioItem shared = (AudioItem) list.getAdapter().getItem(0);
		assertEquals(app.getString(R.string.listening_to, shared.getTitle() + " " + shared.getUri()),
				share.getStringExtra(Intent.EXTRA_TEXT));

		// A listener on the live stream, so the station has figures to report.
		final HttpURLConnection listener = (HttpURLConnection) new URL(station + "_live").openConnection();
		final InputStream stream = listener.getInputStream();
		stream.read();
		try {
			contextMenuItem(list, 1, R.string.audio_context_menu_track_info);
			String figures = "";
			for (int i = 0; i < 200 && figures.length() == 0; i++) {
				Thread.sleep(50);
				idle();
				final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				final TextView shoutcast = dialog == null ? null : (TextView) dialog.findViewById(R.id.shoutcast_text);
				figures = shoutcast == null ? "" : shoutcast.getText().toString();
			}
			assertTrue(figures, figures.startsWith(app.getString(R.string.metadata_status_online)));
			final Matcher listeners = Pattern.compile("Listeners: (\\d+) \\((\\d+) unique\\)").matcher(figures);
			assertTrue(figures, listeners.find() && Integer.parseInt(listeners.group(1)) >= 1);
			assertTrue(figures, figures.contains(app.getString(R.string.metadata_bitrate, 128)));
		} finally {
			listener.disconnect();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(final int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Builds the row's context menu as a long press does and selects the entry titled title. */
	private void contextMenuItem(final ListView list, final int row, final int title) {
		final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row, row));
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (app.getString(title).equals(item.getTitle().toString())) {
				screen.onContextItemSelected(item);
				idle();
				return;
			}
		}
		throw new AssertionError("no context menu entry " + app.getString(title));
	}

	/** Hands each service start the screen made to its service: AudioService or the playlist manager. */
	private void runStartedServices() throws Exception {
		idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			final Class<?> target = Class.forName(intent.getComponent().getClassName());
			if (target == AudioService.class) {
				service.onStartCommand(intent, 0, 1);
			} else {
				final Object manager = Robolectric
						.buildService(target.asSubclass(android.app.Service.class), intent).create().get();
				final Method handle = target.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(manager, intent);
			}
			idle();
		}
	}
}
