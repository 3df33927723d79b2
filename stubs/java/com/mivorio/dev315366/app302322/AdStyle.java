package com.mivorio.dev315366.app302322;

/**
 * Stand-in for the ad framework's ad style, only passed to AdNetwork.addAdView.
 */
public final class AdStyle {
}
