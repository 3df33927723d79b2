package com.mivorio.dev315366.app302322;

final class Radio43300TrackInfoFallback implements Runnable {
    final Radio43300 radio;
    final AudioItem item;

    Radio43300TrackInfoFallback(Radio43300 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Shows the dialog with only the title and description when no details were loaded.
        radio.removeDialog(Radio43300.DIALOG_ID_PROGRESS);

        radio.trackInfoItem = null;
        // Unlike the listeners, trackInfoTask is cleared here before the fields are filled.
        radio.trackInfoTask = null;

        radio.trackInfoTitle = item.getTitle();

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(Radio43300.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
