/*
 * Reads the chosen player type from the default shared preferences. A stored name that matches no
 * PlayerType makes valueOf throw IllegalArgumentException.
 */
package com.mivorio.dev315366.app302322;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player type set in the app's preferences (key "player_type", a PlayerType name); STREAM
 * unless set.
 */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	static PlayerType getPlayerType(final Context context) {
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("player_type", PlayerType.STREAM.name()));
	}
}
