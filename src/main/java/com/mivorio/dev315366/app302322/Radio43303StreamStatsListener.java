/*
 * Turns a stream statistics result for one item into Radio43303's track info state. It closes
 * dialog 3 and clears the pending item, then builds the title and a five-line statistics text from
 * localized strings. Artist, album and year are always blanked, the description comes from the
 * item, the scroll offset resets to 0 and dialog 2 opens.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fills the track info fields from stream statistics for one item, then shows the dialog.
 */
final
class Radio43303StreamStatsListener implements StreamStatsCallback

{

	final Radio43303 radio;

	final AudioItem item;
	
	Radio43303StreamStatsListener
	(
		Radio43303 radio,
		AudioItem item
	)
	
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onStreamStats
	(
		StreamMetadata metadata
	)
	
	{
		
		// The loading dialog is closed before any field is written, so it is gone whether or not
		// statistics arrived.
		radio.removeDialog(3);
		
		radio.trackInfoItem = null;
		
	    // Wrap up
	    if (metadata == null || metadata == StreamMetadata.empty()) {
	    	
	    	// With no statistics, only the item title is shown and the statistics text is cleared.
	    	// The empty check is by reference, so only the shared empty instance counts.
	    	radio.trackInfoTitle = item.getTitle();
	    	radio.trackInfoShoutcast = "";
	    	
	    } else {
		
		    // Read once, so the title and every statistics line use the same separator.
		    String newline = System.getProperty("line.separator");
	
			// The song title is added after a blank line only when it is non-empty, e.g. "Station"
			// + newline + newline + "Song".
			if (metadata.getSongTitle().length() > 0) {
				// getSongTitle must be non-null here, because length() is called on it above.
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
				
			} else {
				radio.trackInfoTitle = item.getTitle();
				
			}
			
			// Any non-zero status reads as online.
			String status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
			// Example: with 12 current and 9 unique listeners, both numbers fill the one
			// metadata_current_listeners format, in that order.
			String currentListeners = radio.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())});
			String peakListeners = radio.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(metadata.getPeakListeners())});
			String maxListeners = radio.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(metadata.getMaxListeners())});
			String bitrate = radio.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(metadata.getBitrate())});
			
			// Five lines joined with the platform line separator.
			radio.trackInfoShoutcast = status + newline + currentListeners + newline + peakListeners + newline + maxListeners + newline + bitrate;
			
	    }
	    
		// Stream statistics carry no artist, album or year, so these are cleared.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		
    	radio.trackInfoDescription = item.getDescription();
    	
    	radio.trackInfoScrollY = 0;
    	
    	radio.showingTrackInfo = true;
    	
    	// Clearing the task reference leaves the loading dialog's cancel listener nothing to
    	// cancel once the result is in.
    	radio.trackInfoTask = null;
    	
		radio.showDialog(2);

		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
		
	}
	
}
