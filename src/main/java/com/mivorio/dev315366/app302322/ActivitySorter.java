package com.mivorio.dev315366.app302322;

import java.util.List;

/**
 * Delivers two raw, untyped lists together in a single callback.
 */
public interface ActivitySorter {
    void sort(List infoList, List historyList);
}
