package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad framework's network type; the ad networks' SDKs are not part of this
 * project. A network shows no ad: asked to show one, it reports "no fill" to its fallback
 * listener, which moves on down the fallback chain.
 */
public abstract class AdNetwork {
	FallbackListener fallbackListener;
	boolean isFallback;

	public boolean initialize(final Activity context) {
		return false;
	}

	public boolean addAdView(final Activity context, final ViewGroup container, final AdStyle adStyle) {
		return false;
	}

	protected int getContainerId() {
		return 0;
	}

	protected int getLayoutId() {
		return 0;
	}

	protected boolean showAd(final Activity context, final View adLayout) {
		if (fallbackListener != null) {
			fallbackListener.getNextFallbackNetwork(context, adLayout);
		}
		return false;
	}

	protected boolean isAvailable() {
		return false;
	}

	public void onActivityStart(final Activity context) {
	}

	public void onActivityResume(final Activity context) {
	}

	public void onActivityPause(final Activity context) {
	}
}
