package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamStatsTaskTest implements StreamStatsCallback {
	/**
	 * Holds the metadata from the most recent callback; it stays null if the task never reports.
	 */
	private StreamMetadata received;

	@Override
	public void onStreamStats(final StreamMetadata metadata) {
		received = metadata;
	}

	@Test
	public void readsTheStationStatusOfALiveStream() throws Exception {
		Station.ensureRunning();
		// Listening makes this the station whose song the status page names.
		final HttpURLConnection listener = (HttpURLConnection) new URL(
				"http://localhost:" + Station.PORT + "/StreamStatsTaskTest").openConnection();
		final InputStream stream = listener.getInputStream();
		stream.read();
		try {
			// get() waits only for the background part; the callback is posted to the main looper,
			// which is idled below.
			new StreamStatsTask(this).execute("http://localhost:" + Station.PORT + "/radio43296_live").get();
		} finally {
			// The listener is kept open during the query so the counts include it, and disconnect
			// runs even if the task throws.
			listener.disconnect();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.getStatus());
		assertTrue(received.getCurrentListeners() >= 1);
		assertTrue(received.getUniqueListeners() >= 1);
		assertTrue(received.getPeakListeners() >= received.getCurrentListeners());
		assertEquals(100, received.getMaxListeners());
		assertEquals(128, received.getBitrate());
		assertTrue(received.getSongTitle(), received.getSongTitle().startsWith("StreamStatsTaskTest - Track "));
	}

	@Test
	public void aClosedPortGivesEmpty() throws Exception {
		// Opening and closing a socket gives a local port that nothing listens on, so the task's
		// request fails.
		final ServerSocket socket = new ServerSocket(0);
		final int port = socket.getLocalPort();
		socket.close();
		new StreamStatsTask(this).execute("http://localhost:" + port + "/radio43296_live").get();
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame requires the failure result to be the same object that StreamMetadata.empty()
		// returns.
		assertSame(StreamMetadata.empty(), received);
	}
}
