/*
 * Runs SetRingtoneService synchronously with the three extras the screens send, then reads the
 * last broadcast for the outcome. A loopback HttpServer serves a small fixed body for the remote
 * case. An asset from the station folder covers the local case, and a port with nothing listening
 * covers the failure case. For each success, the default URI for that ringtone type is opened
 * through the ContentResolver and compared byte for byte with the source.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix shared by the service's extra keys and its answer actions.
	 */
	private static final String P = "com.mivorio.dev315366.app302322.SetRingtoneService.";
	private static final byte[] AUDIO = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};

	/** Sends the request as the screens do and returns the action of the service's answer. */
	private String run(AudioItem item, String folder, int type) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent request = new Intent(app, SetRingtoneService.class);
		request.putExtra(P + "AUDIO_ITEM", item);
		request.putExtra(P + "AUDIO_FOLDER", folder);
		request.putExtra(P + "RINGTONE_TYPE", type);
		// handleIntent runs onHandleIntent on the test thread, so the answer broadcast is recorded
		// when this returns; the lookup below throws if nothing was sent.
		Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void remoteFileBecomesTheDefaultAlarm() throws IOException {
		// Port 0 lets the system choose a free port, which is then read back with
		// getAddress().getPort().
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
				// The declared length equals the body size, so the client reads exactly these
				// bytes.
				exchange.sendResponseHeaders(200, AUDIO.length);
				final OutputStream out = exchange.getResponseBody();
				out.write(AUDIO);
				out.close();
			}
		});
		server.start();
		final Application app = RuntimeEnvironment.getApplication();
		try {
			final AudioItem item = new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/show/wake.mp3",
					"Wake", null, TrackType.FILE);
			assertEquals(P + "RINGTONE_SET", run(item, "Radio43296/radio_playlist_302322_315366_43296", RingtoneManager.TYPE_ALARM));
		} finally {
			server.stop(0);
		}
		// Only the alarm default may change; the ringtone default stays null.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		assertArrayEquals(AUDIO, read(app.getContentResolver().openInputStream(uri)));
	}

	@Test
	public void assetBecomesTheDefaultRingtone() throws IOException {
		final Application app = RuntimeEnvironment.getApplication();
		final String folder = "Radio43296/radio_playlist_302322_315366_43296";
		final AudioItem jingle = new AudioItem("jingle.mp3", "Radio 43296 Jingle", null, TrackType.ASSET);
		assertEquals(P + "RINGTONE_SET", run(jingle, folder, RingtoneManager.TYPE_RINGTONE));
		final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		// The stored ringtone must match the asset under the folder passed in the request.
		assertArrayEquals(read(app.getAssets().open(folder + "/jingle.mp3")),
				read(app.getContentResolver().openInputStream(uri)));
	}

	private static byte[] read(final InputStream in) throws IOException {
		final ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// Reads one byte at a time until end of stream (-1), then closes the stream.
		for (int b; (b = in.read()) != -1; ) copy.write(b);
		in.close();
		return copy.toByteArray();
	}

	@Test
	public void missingRemoteFileIsAnError() throws IOException {
		// Binding and then closing a loopback socket yields a port that nothing listens on, so the
		// download fails with a refused connection.
		final ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		closed.close();
		final AudioItem item = new AudioItem("http://127.0.0.1:" + closed.getLocalPort() + "/gone.mp3", "Gone", null, TrackType.FILE);
		assertEquals(P + "ERROR", run(item, "Radio43296/radio_playlist_302322_315366_43296", RingtoneManager.TYPE_RINGTONE));
		// A failed download must leave the default ringtone unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
	}
}
