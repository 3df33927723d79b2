/*
 * Runs as a Runnable against the screen. removeDialog(3) discards dialog 3 instead of just hiding
 * it, and then a long toast shows the unable_to_get_track_info text.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog and reports that no item was found.
 */
final class Radio43305TrackInfoErrorToast implements Runnable {
	final Radio43305 radio;

	Radio43305TrackInfoErrorToast(Radio43305 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
