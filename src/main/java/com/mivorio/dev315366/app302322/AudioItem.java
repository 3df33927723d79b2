/*
 * Holds a fixed track identity (uri, title, description and track type) plus artist, album and
 * year tags that package code fills in. Two items count as the same track when their uris are
 * equal, whatever their other fields. The track type decides whether an item is an asset,
 * downloadable or worth sharing. The Parcelable form writes seven strings in a fixed order that
 * CREATOR reads back.
 */
package com.mivorio.dev315366.app302322;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. Parcelable: it travels in intents and in saved instance state.
 */
public class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	String artist;
	String album;
	String year;

	public AudioItem(final String uri, final String title, final String description, final TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}

	/**
	 * A sentinel that matches no playlist item.
	 */
	public static AudioItem empty() {
		return new AudioItem(null, null, null, TrackType.STREAM);
	}

	public static boolean isSameItem(final AudioItem a, final AudioItem b) {
		// Identity is checked first, then uri equality through TextUtils.equals; a null on one
		// side only never matches.
		return a == b || (a != null && b != null && TextUtils.equals(a.uri, b.uri));
	}

	public boolean isSameItem(final AudioItem other) {
		return isSameItem(this, other);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/**
	 * A track that is neither live nor local can be downloaded to the cache.
	 */
	public boolean isDownloadable() {
		return !trackType.isLiveStream() && !trackType.isLocal();
	}

	/**
	 * A track's address is worth sharing unless it lies inside the app.
	 */
	public boolean shouldShareUri() {
		return !trackType.isLocal();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// The type travels by name and is restored with valueOf, so trackType must be non-null
		// when parcelling.
		out.writeString(trackType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			// Arguments are evaluated left to right, so these reads follow the write order: uri,
			// title, description, then type.
			final AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}
