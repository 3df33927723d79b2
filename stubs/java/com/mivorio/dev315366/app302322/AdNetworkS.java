package com.mivorio.dev315366.app302322;

/**
 * Stand-in for one of the ad networks of FallbackNetworks (its SDK is not part of this project):
 * it shows no ad and reports "no fill" (see AdNetwork).
 */
public final class AdNetworkS extends AdNetwork {
}
