package com.mivorio.dev315366.app302322;

/**
 * Stand-in for the LeadBolt ad network (its SDK is not part of this project): it shows no ad and
 * reports "no fill" (see AdNetwork).
 */
public final class LeadBoltNetwork extends AdNetwork {
}
