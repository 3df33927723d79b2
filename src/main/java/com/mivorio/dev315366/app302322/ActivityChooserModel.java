package com.mivorio.dev315366.app302322;

/**
 * Owner of the activity chooser's entries and sorter (ResolveInfoWeight, ActivityWeightSorter),
 * which rank the activities that can handle an intent by how recently and how often each was chosen.
 */
final class ActivityChooserModel {
}
