/*
 * Keeps a local process serving the stream URLs on port 8000 and checks whether it answers by
 * opening a TCP connection. A listener already on the port counts as running, so the tests reuse
 * it and start nothing. The static process field and the synchronized method ensure that at most
 * one child process is started per JVM.
 */
package com.mivorio.dev315366.app302322;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tests' access to the station stand-in (stubs/station.py) on port 8000, where the resource
 * arrays point: ensureRunning() starts it once when nothing answers there.
 */
public final class Station {
	static final int PORT = 8000;
	/**
	 * Set once at first start and never cleared, so later calls after a crash only wait and never
	 * start a second process.
	 */
	private static Process process;

	private Station() {
	}

	public static synchronized void ensureRunning() throws IOException, InterruptedException {
		if (answers()) {
			return;
		}
		if (process == null) {
			// Output and errors go to target/station.log, relative to the working directory.
			process = new ProcessBuilder("python3", "stubs/station.py", String.valueOf(PORT))
					.redirectErrorStream(true).redirectOutput(new File("target/station.log")).start();
			final Process started = process;
			// The hook destroys the child when the JVM exits, so no process stays running after
			// the test run.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					started.destroy();
				}
			});
		}
		// Waits up to 100 × 100 ms, about ten seconds, for the port to accept connections.
		for (int i = 0; i < 100 && !answers(); i++) {
			Thread.sleep(100);
		}
		if (!answers()) {
			throw new IOException("station stand-in does not answer on port " + PORT);
		}
	}

	private static boolean answers() {
		// Each check opens a fresh socket with a 500 ms connect timeout; any IOException counts as
		// not answering.
		final Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress("localhost", PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
