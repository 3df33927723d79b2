/*
 * Contract for reordering chooser entries in place from the history of earlier choices.
 */
package com.mivorio.dev315366.app302322;

import java.util.List;

/**
 * Sorts a list of chooser entries in place by a list of past choices.
 */
public interface ActivitySorter {
    void sort(List infoList, List historyList);
}
