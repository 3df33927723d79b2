/*
 * Runnable that removes dialog 3 and then shows a long unable_to_get_track_info toast, leaving
 * every track info field untouched.
 */
package com.mivorio.dev315366.app302322;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog and reports that no item was found.
 */
final class Radio43304TrackInfoErrorToast implements Runnable {
	final Radio43304 radio;

	Radio43304TrackInfoErrorToast(Radio43304 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
