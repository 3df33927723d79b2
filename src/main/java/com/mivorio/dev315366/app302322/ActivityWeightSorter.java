package com.mivorio.dev315366.app302322;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts the chooser entries (ResolveInfoWeight) in place by the choice history
 * (ActivityTimeWeight): an entry's weight sums the weights of its history records, newer ones
 * counting more, and the heaviest entry comes first.
 */
final class ActivityWeightSorter implements ActivitySorter {
    final ActivityChooserModel model;
    private final Map weightsByPackage;

    ActivityWeightSorter(ActivityChooserModel model) {
        this.model = model;
        weightsByPackage = new HashMap();
    }

    @Override
    public final void sort(List infoList, List historyList) {
        // The map is rebuilt on every call. If two entries share a package name, the later one
        // wins.
        weightsByPackage.clear();

        for (int i = 0, l = infoList.size(); i < l; ++i) {
            ResolveInfoWeight w = (ResolveInfoWeight) infoList.get(i);
            // Every weight starts at 0, so entries with no history sort by weight 0.
            w.weight = 0.0f;
            weightsByPackage.put(w.resolveInfo.activityInfo.packageName, w);
        }

        // Newer history entries count more; each older one is damped by 0.95
        float recencyFactor = 1.0f;
        // The walk runs from the end of the list, and the factor shrinks only on a match. For
        // example, two matches of weight 1 give 1 + 0.95 = 1.95.
        for (int i = historyList.size() - 1; i >= 0; --i) {
            ActivityTimeWeight t = (ActivityTimeWeight) historyList.get(i);
            // An entry whose activity string did not parse has no activity and matches nothing.
            ResolveInfoWeight w = t.activity == null ? null : (ResolveInfoWeight) weightsByPackage.get(t.activity.getPackageName());
            if (w != null) {
                w.weight += recencyFactor * t.weight;
                recencyFactor *= 0.95f;
            }
        }

        // The order comes from ResolveInfoWeight's own compareTo.
        Collections.sort(infoList);
    }
}
