/*
 * Checks that BlinkTimer calls its Runnable repeatedly on the main looper after startBlinking and
 * makes no further calls after stopBlinking. Robolectric's paused main looper is advanced by hand,
 * so the counts depend on virtual time, not wall-clock time.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlinkTimerTest {
	/**
	 * Incremented by the anonymous Runnable, so each blink the timer posts adds one.
	 */
	private int blinks;

	@Test
	public void blinksWhileStartedAndStopsWhenStopped() {
		final BlinkTimer timer = new BlinkTimer(new Runnable() {
			@Override
			public void run() {
				blinks++;
			}
		});
		timer.startBlinking();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// After 2000 ms of virtual main-looper time the count must be exactly four, which fixes
		// the blink period the timer is expected to use.
		assertEquals(4, blinks);
		timer.stopBlinking();
		// Another 2000 ms with the timer stopped must leave the count at four, proving no blink
		// stays queued after stopBlinking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(4, blinks);
	}
}
