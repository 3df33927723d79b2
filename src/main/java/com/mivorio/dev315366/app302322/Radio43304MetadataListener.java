/*
 * Callback that turns a metadata lookup for one AudioItem into the track info dialog by writing
 * the activity's trackInfo fields and then showing dialog 2.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fills the track info fields from song metadata for one item, then shows the dialog. Null
 * metadata leaves artist, album and year blank.
 */
final class Radio43304MetadataListener implements MetadataCallback {
	final Radio43304 radio;
	final AudioItem item;

	Radio43304MetadataListener(Radio43304 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(SongMetadata metadata) {
		radio.removeDialog(3);
		Radio43304.clearTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
		radio.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
		radio.trackInfoYear = metadata != null ? metadata.getYear() : "";
		// Song metadata carries no stream statistics, so the statistics text is always emptied on
		// this path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio43304.resetTrackInfoScroll(radio);
		// The flag is set before the dialog opens, and the close listener sets it back to false.
		radio.showingTrackInfo = true;
		Radio43304.clearTrackInfoTask(radio);
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
