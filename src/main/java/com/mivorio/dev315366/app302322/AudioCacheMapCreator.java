/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel through its Parcel constructor
 * and allocates typed AudioCacheMap arrays.
 */
package com.mivorio.dev315366.app302322;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel source) {
		return new AudioCacheMap(source);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new AudioCacheMap[size];
	}
}
