/*
 * Runs RadioScreenCheck for each of the ten stations, Radio43296 to Radio43305, as separate
 * parameterised cases. Each case receives a station number, builds the screen name from it and
 * finds the matching playlist manager class by name.
 */
package com.mivorio.dev315366.app302322;

import android.app.IntentService;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Each of the ten radio screens, opened from the home screen, does every job (RadioScreenCheck).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreensTest {
	/**
	 * The range is inclusive, giving ten cases; each is named Radio followed by its number.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0}")
	public static Collection<Object[]> screens() {
		final Collection<Object[]> screens = new ArrayList<Object[]>();
		for (int number = 43296; number <= 43305; number++) {
			screens.add(new Object[] {number});
		}
		return screens;
	}

	private final String name;

	public RadioScreensTest(final int number) {
		this.name = "Radio" + number;
	}

	@Test
	public void doesEachJobWhenOpenedFromTheHomeScreen() throws Exception {
		// The manager class is found as <package>.RadioNNNNN_PlaylistManager. Class.forName throws
		// if a station has no such class, and asSubclass throws if the class is not an
		// IntentService.
		new RadioScreenCheck(name, Class.forName(getClass().getPackage().getName() + "." + name + "_PlaylistManager")
				.asSubclass(IntentService.class)).checkAllJobs();
	}
}
