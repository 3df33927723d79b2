/*
 * Drives AudioCacheService against a local HTTP server. start sends an action intent as the
 * screens do and runs any IntentService the cache service started, on the test thread. The tests
 * cover a download and a repeat request, an HTML answer refused by its MIME type, deleting, saving
 * and reloading the cache index, and cancelling a download the server stalls halfway. Results are
 * read from broadcast extras and from the cache directory, where no .part file may remain.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * The prefix shared by action, broadcast and extra names, ending in a dot.
	 */
	private static final String P = "com.mivorio.dev315366.app302322.";
	/**
	 * A short body served as audio/mpeg. Downloaded files are compared with it byte for byte.
	 */
	private static final byte[] AUDIO = {'I', 'D', '3', 1, 2, 3, 4, 5};

	/** Holds the second half of a "slow" answer until a test releases it. */
	private final CountDownLatch firstHalfSent = new CountDownLatch(1);
	/**
	 * A test releases it to let the slow answer finish. If no test does, the handler goes on after
	 * 5 s.
	 */
	private final CountDownLatch secondHalf = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private Application app;

	@Before
	public void setUp() throws IOException {
		// Storage is marked mounted before any service is built, so code that checks the storage
		// state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				final boolean page = exchange.getRequestURI().getPath().endsWith(".html");
				final byte[] body = page ? "<html>login</html>".getBytes("UTF-8") : AUDIO;
				exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
				exchange.sendResponseHeaders(200, body.length);
				final OutputStream out = exchange.getResponseBody();
				// Under /slow the handler sends and flushes four bytes, then counts down
				// firstHalfSent. The rest waits on secondHalf for up to 5 s, so a test can act
				// while the download is in progress.
				if (exchange.getRequestURI().getPath().startsWith("/slow")) {
					out.write(body, 0, 4);
					out.flush();
					firstHalfSent.countDown();
					try {
						secondHalf.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					out.write(body, 4, body.length - 4);
				} else {
					out.write(body);
				}
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts the service with an intent as the screens send it, then runs the services it starts. */
	private AudioCacheService start(AudioCacheService service, String action, String uri) {
		final Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
		if (uri != null) intent.putExtra(P + "extra.FROM_URI", uri);
		// A given service is reused, so a second action sees the state the first one left.
		// Otherwise a fresh service is created.
		if (service == null) service = Robolectric.buildService(AudioCacheService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		runStartedServices();
		return service;
	}

	@SuppressWarnings("unchecked")
	private void runStartedServices() {
		Intent next;
		// Started services are drained one by one, and each runs synchronously through
		// handleIntent. The looper is idled after each, so its broadcasts and callbacks arrive
		// before the next one runs.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			try {
				final Class<? extends android.app.IntentService> cls =
						(Class<? extends android.app.IntentService>) Class.forName(next.getComponent().getClassName());
				Robolectric.buildIntentService(cls, next).create().handleIntent();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) found = intent;
		}
		return found;
	}

	@Test
	public void downloadEndsInTheCachedFileAndDownloaded() throws IOException {
		// The %20 in the name checks that an escaped URI still maps to a file under the cache
		// directory.
		final String uri = base + "podcast/episode%201.mp3";
		final AudioCacheService service = start(null, "DOWNLOAD", uri);

		final File file = new File(service.getPath(uri));
		assertTrue(file.getPath().startsWith(service.getCacheDirectory()));
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
		assertEquals(file.getPath(), lastBroadcast(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
		assertTrue(service.getEntry(uri).isCached());
		assertEquals(CacheState.DOWNLOADED, service.getState(uri));
		assertEquals("DOWNLOADED", lastBroadcast(P + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));

		// A second request finds the file and does not download again.
		start(service, "DOWNLOAD", uri);
		// The repeat request is answered from the cache: ALREADY_IN_CACHE names the URI, and the
		// state moves from DOWNLOADED to READY.
		assertEquals(uri, lastBroadcast(P + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.FROM_URI"));
		assertEquals(CacheState.READY, service.getState(uri));
	}

	@Test
	public void htmlAnswerEndsInError() {
		final String uri = base + "portal.html";
		final AudioCacheService service = start(null, "DOWNLOAD", uri);

		assertTrue(lastBroadcast(P + "AudioCache.broadcast.ERROR") != null);
		assertEquals(CacheState.ERROR, service.getState(uri));
		assertFalse(service.getEntry(uri).isCached());
		assertFalse(new File(service.getPath(uri)).exists());
		assertFalse(new File(service.getPath(uri) + ".part").exists());
	}

	@Test
	public void downloadErrorNamesTheItemAndItsMessage() {
		final String uri = base + "portal.html";
		start(null, "DOWNLOAD", uri);

		final Intent error = lastBroadcast(P + "AudioCache.broadcast.ERROR");
		assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
		// The message quotes the Content-Type header exactly as the server sent it, parameters
		// included.
		assertEquals("Unacceptable MIME type text/html; charset=utf-8", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
	}

	@Test
	public void deleteRemovesTheFile() throws InterruptedException {
		final String uri = base + "track.mp3";
		final AudioCacheService service = start(null, "DOWNLOAD", uri);
		final File file = new File(service.getPath(uri));
		assertTrue(file.exists());

		start(service, "DELETE", uri);
		// DELETED may arrive after start returns, so the test polls up to 200 times at 10 ms,
		// about 2 s, idling the main looper each time.
		for (int i = 0; i < 200 && lastBroadcast(P + "AudioCache.broadcast.DELETED") == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(file.getPath(), lastBroadcast(P + "AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
		assertFalse(file.exists());
		assertFalse(service.getEntry(uri).isCached());
		assertEquals(CacheState.READY, service.getState(uri));
	}

	@Test
	public void saveThenLoadGivesBackTheEntries() {
		final String uri = base + "track.mp3";
		final AudioCacheService saved = start(null, "DOWNLOAD", uri);
		start(saved, "SAVE_CACHE", null);
		assertTrue(lastBroadcast(P + "AudioCache.broadcast.SAVED") != null);

		final AudioCacheService loaded = start(null, "LOAD_CACHE", null);
		// The saved file name is the package name plus "_cache.dat", that is, the prefix without
		// its trailing dot.
		assertEquals(P.substring(0, P.length() - 1) + "_cache.dat",
				lastBroadcast(P + "AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
		// A fresh service that loads the index maps the URI to the same path and state. It also
		// knows no URI that was never added.
		assertEquals(saved.getPath(uri), loaded.getPath(uri));
		assertTrue(loaded.getEntry(uri).isCached());
		assertEquals(CacheState.DOWNLOADED, loaded.getState(uri));
		assertFalse(loaded.containsKey(base + "other.mp3"));
	}

	@Test
	public void cancelStopsTheRunningDownload() throws InterruptedException {
		final String uri = base + "slow/track.mp3";
		final Intent request = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
		request.putExtra(P + "extra.FROM_URI", uri);
		// Here the downloader is built as a normal service and fed through onStartCommand instead
		// of runStartedServices. runStartedServices would run the download on this thread and
		// block on the held-back half.
		final AudioCacheService service = Robolectric.buildService(AudioCacheService.class, request).create().get();
		service.onStartCommand(request, 0, 1);
		final FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// Waiting for the first half makes sure bytes are flowing before the state is polled.
		assertTrue(firstHalfSent.await(5, TimeUnit.SECONDS));
		for (int i = 0; i < 200 && service.getState(uri) != CacheState.DOWNLOADING; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// cancelDownload starts a FileDownloader intent, which is handed to the same downloader
		// instance that holds the running download.
		service.cancelDownload(uri);
		final Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
		downloader.onStartCommand(cancel, 0, 2);
		// Releasing the second half lets the stalled transfer go on, after which the state is
		// polled for CANCELLED.
		secondHalf.countDown();
		for (int i = 0; i < 200 && service.getState(uri) != CacheState.CANCELLED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(CacheState.CANCELLED, service.getState(uri));
		assertFalse(new File(service.getPath(uri)).exists());
		assertFalse(new File(service.getPath(uri) + ".part").exists());
	}
}
