/*
 * AdNetwork that does nothing. It reports itself unavailable, returns false from initialize,
 * addAdView and showAd, and returns 0 for its container and layout ids. FallbackNetworks types its
 * networkO slot with it.
 */
package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullNetwork extends AdNetwork {
    @Override
    public final boolean initialize(Activity context) {
        return false;
    }

    @Override
    public final boolean addAdView(Activity context, ViewGroup container, AdStyle adStyle) {
        return false;
    }

    @Override
    protected final int getContainerId() {
        return 0;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final boolean showAd(Activity context, View adLayout) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }
}
