package com.mivorio.dev315366.app302322;

/**
 * Owner of the share-history chooser model (ActivityWeightSorter, ResolveInfoWeight).
 */
final class TrackList {
}
