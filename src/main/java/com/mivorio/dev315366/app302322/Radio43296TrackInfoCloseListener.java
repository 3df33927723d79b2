/*
 * Clears Radio43296's showingTrackInfo when a track-info dialog button is pressed; it pairs with
 * the cancel listener, which clears the same flag.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43296TrackInfoCloseListener implements DialogInterface.OnClickListener {
    final Radio43296 radio;

    Radio43296TrackInfoCloseListener(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, since which is ignored.
        this.radio.showingTrackInfo = false;
    }
}
