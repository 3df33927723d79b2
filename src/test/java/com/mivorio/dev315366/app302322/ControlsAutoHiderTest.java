package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsAutoHiderTest {
	private int blinks;

	@Test
	public void blinksWhileStartedAndStopsWhenStopped() {
		final ControlsAutoHider hider = new ControlsAutoHider(new Runnable() {
			@Override
			public void run() {
				blinks++;
			}
		});
		hider.startBlinking();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(4, blinks);
		hider.stopBlinking();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(4, blinks);
	}
}
