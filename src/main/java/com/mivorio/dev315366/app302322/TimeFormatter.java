/*
 * Integer division truncates: 3723500 ms is 3723 s, which formats as "62:03" with the seconds
 * zero-padded.
 */
package com.mivorio.dev315366.app302322;

/**
 * Formats a play position in ms as "m:ss"; the minutes go on past an hour.
 */
final class TimeFormatter {

	private TimeFormatter() {
	}

	static String format(final int position) {
		final int seconds = position / 1000;
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
	}
}
