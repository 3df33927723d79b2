/*
 * Checks that TimeFormatter turns milliseconds into minutes and two-digit seconds, with minutes
 * not wrapping at an hour: 3661000 ms gives 61:01.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
	@Test
	public void formatsMinutesAndTwoDigitSeconds() {
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:59", TimeFormatter.format(59000));
		assertEquals("1:01", TimeFormatter.format(61000));
		assertEquals("61:01", TimeFormatter.format(3661000));
	}
}
