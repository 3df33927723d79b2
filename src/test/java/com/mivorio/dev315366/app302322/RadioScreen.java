package com.mivorio.dev315366.app302322;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A radio screen opened from the home screen's row, with the station stand-in running, AudioService
 * answering the screen's bind, and each service the screen starts run in turn.
 */
final class RadioScreen {
	final Application app = RuntimeEnvironment.getApplication();
	final AudioService service;
	final Activity activity;

	RadioScreen(final int homeRow, final String... streams) throws Exception {
		Station.ensureRunning();
		for (final String stream : streams) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		final Intent start = new Intent("com.mivorio.dev315366.app302322.audio.action.START", null, app,
				AudioService.class);
		service = Robolectric.buildService(AudioService.class, start).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(start));
		final Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		home.getListView().performItemClick(null, homeRow, homeRow);
		idle();
		final Intent open = shadowOf(home).getNextStartedActivity();
		activity = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName())
				.asSubclass(Activity.class), open).setup().visible().get();
		runServices();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ListView list() {
		return ((ListActivity) activity).getListView();
	}

	/** Delivers the intents the screen started: to the bound AudioService, or to a playlist manager. */
	void runServices() throws Exception {
		idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle()) {
			final Class<?> target = Class.forName(i.getComponent().getClassName());
			if (target == AudioService.class) {
				service.onStartCommand(i, 0, 1);
			} else {
				final Service manager = Robolectric.buildService(target.asSubclass(Service.class), i).create().get();
				final Method handle = target.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(manager, i);
			}
		}
	}

	/** Long-presses a row and picks the context menu entry at this place. */
	void contextMenu(final int row, final int entry) {
		list().showContextMenuForChild(list().getChildAt(row));
		idle();
		final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(entry);
		idle();
	}
}
