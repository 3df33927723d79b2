package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad framework's fallback callback: a network that has no ad to show asks it for
 * the next network.
 */
public interface FallbackListener {
	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity context, View adContainer);
}
