package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Radio43296_PlaylistManager run as the screen starts it: the playlist handed over statically,
 * the request in an intent handled on the manager's worker.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Action and broadcast names are built by appending a verb such as LOAD or PLAYLIST_SAVED to
	 * these prefixes; extra keys use the shorter EXTRA prefix.
	 */
	private static final String ACTION = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.action.";
	private static final String BROADCAST = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.";
	private static final String EXTRA = "com.mivorio.dev315366.app302322.PlaylistManager.extra.";
	private static final String FILENAME = "Radio43296_playlist.json";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * create() sets the service up; calling onHandleIntent directly, instead of starting the
	 * service, runs the request synchronously so its broadcasts are already recorded when this
	 * returns.
	 */
	private Radio43296_PlaylistManager run(final Intent intent) {
		final Radio43296_PlaylistManager manager = Robolectric.buildService(Radio43296_PlaylistManager.class, intent)
				.create().get();
		manager.onHandleIntent(intent);
		return manager;
	}

	/**
	 * Broadcasts accumulate in order during a test, so the newest one is the manager's answer;
	 * this throws if nothing was sent.
	 */
	private Intent lastBroadcast() {
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/**
	 * Sends LOAD for the shared file with the given maximum age in milliseconds and returns the
	 * answer broadcast.
	 */
	private Intent load(final long maxAge) {
		final Intent intent = new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILENAME)
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		run(intent);
		return lastBroadcast();
	}

	@Test
	public void expandFetchesThePlsFromTheStationAndSaves() throws Exception {
		Station.ensureRunning();
		Radio43296_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
				.setPath("Radio43296/radio_playlist_302322_315366_43296").setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName("com.mivorio.dev315366.app302322.Radio43296").build());
		run(new Intent(ACTION + "EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Radio43296_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio43296_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio43296_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio43296_track_types)
				.putExtra(EXTRA + "FILENAME", FILENAME).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));

		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// A save requested with SAVE_AFTER_EXPANDING is reported after the expansion, so
		// PLAYLIST_EXPANDED is second to last and PLAYLIST_SAVED is last.
		assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		assertEquals(BROADCAST + "PLAYLIST_SAVED", sent.get(sent.size() - 1).getAction());
		final Playlist expanded = Radio43296_PlaylistManager.getCurrentPlaylist();
		// Three entries: a live stream, a second stream at the _live address and a local track at
		// index 2.
		assertEquals(3, expanded.size());
		assertEquals("http://localhost:8000/radio43296", expanded.getUri(0));
		assertTrue(expanded.getItem(0).getTrackType().isLiveStream());
		assertEquals("http://localhost:8000/radio43296_live", expanded.getUri(1));
		assertTrue(expanded.getItem(2).getTrackType().isLocal());
		assertEquals("Radio43296/radio_playlist_302322_315366_43296", expanded.getFolder());
		assertEquals(PlaylistStatus.SAVED, Radio43296_PlaylistManager.readStatus(app));

		// The saved file loads back while fresh, and is refused as stale once it is a day old.
		Radio43296_PlaylistManager.setCurrentPlaylist(null);
		// 86400000 ms is one day, so a file saved moments ago is still fresh.
		assertEquals(BROADCAST + "PLAYLIST_LOADED", load(86400000L).getAction());
		final Playlist loaded = Radio43296_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.isSamePlaylist(expanded));
		assertEquals("http://localhost:8000/radio43296", loaded.getUri(0));

		// The \A delimiter matches only at the start of input, so next() returns the whole file as
		// one token.
		final Scanner scanner = new Scanner(app.openFileInput(FILENAME), "UTF-8").useDelimiter("\\A");
		final JSONObject json = new JSONObject(scanner.next());
		scanner.close();
		// 90000000 ms is 25 hours, so the rewritten timestamp is older than the one-day limit used
		// below.
		json.put("timestamp", System.currentTimeMillis() - 90000000L);
		// Mode 0 is MODE_PRIVATE, which replaces the file rather than appending to it.
		final FileOutputStream out = app.openFileOutput(FILENAME, 0);
		out.write(json.toString().getBytes("UTF-8"));
		out.close();
		final Intent stale = load(86400000L);
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void loadWithoutFileIsNotFound() {
		// Removes any file an earlier test saved, so LOAD has nothing to find.
		app.deleteFile(FILENAME);
		final Intent notFound = load(86400000L);
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", notFound.getAction());
		assertEquals("NOT_FOUND", notFound.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void saveWithoutPlaylistIsAnError() {
		Radio43296_PlaylistManager.setCurrentPlaylist(null);
		// With no current playlist there is nothing to save; the manager must report ERROR_SAVING
		// and leave the playlist null.
		run(new Intent(ACTION + "SAVE").putExtra(EXTRA + "FILENAME", FILENAME));
		final Intent error = lastBroadcast();
		assertEquals(BROADCAST + "ERROR", error.getAction());
		assertEquals("ERROR_SAVING", error.getStringExtra(EXTRA + "STATUS"));
		assertNull(Radio43296_PlaylistManager.getCurrentPlaylist());
	}

	// Failures the managers share; each case runs one manager, the others are alike.
	private static final String PKG = "com.mivorio.dev315366.app302322.Radio";

	@Test
	public void expandAfterCancelReportsTheCancelOnce() {
		Radio43298_PlaylistManager.setPlaylist(new PlaylistBuilder("id", "title").build());
		final Intent expand = new Intent(PKG + "43298.PlaylistManager.action.EXPAND");
		// startCommand delivers CANCEL through onStartCommand before EXPAND is handled directly;
		// the test expects exactly one broadcast in total, reporting the cancellation.
		Robolectric.buildService(Radio43298_PlaylistManager.class, new Intent(PKG + "43298.PlaylistManager.action.CANCEL"))
				.create().startCommand(0, 1).get().onHandleIntent(expand);
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio43298_PlaylistManager.getStatus(app));
	}

	@Test
	public void loadOfAFileThatIsNoPlaylistIsAnError() throws Exception {
		// "{}" is valid JSON but carries no playlist, so parsing succeeds and the load must still
		// fail with ERROR_LOADING.
		final FileOutputStream out = app.openFileOutput("Radio43300_playlist.json", 0);
		out.write("{}".getBytes("UTF-8"));
		out.close();
		final Intent load = new Intent(PKG + "43300.PlaylistManager.action.LOAD")
				.putExtra(EXTRA + "FILENAME", "Radio43300_playlist.json");
		Robolectric.buildService(Radio43300_PlaylistManager.class, load).create().get().onHandleIntent(load);
		assertEquals(PKG + "43300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.ERROR_LOADING, Radio43300_PlaylistManager.getStatus(app));
	}

	@Test
	public void expandWithoutResourceIdsIsAnError() {
		Radio43302_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("id", "title").build());
		final Intent expand = new Intent(PKG + "43302.PlaylistManager.action.EXPAND");
		// EXPAND is sent with none of the *_RES_ID extras, so there are no track resources to
		// expand from.
		Robolectric.buildService(Radio43302_PlaylistManager.class, expand).create().get().onHandleIntent(expand);
		assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio43302_PlaylistManager.loadStatus(app));
	}
}
