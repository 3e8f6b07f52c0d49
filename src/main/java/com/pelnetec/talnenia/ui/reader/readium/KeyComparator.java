/*
 * Provides one Comparator class for four orderings, picked by key. Key 0 orders PageRef by offset,
 * 1 orders BibleLinkRange by startOffset and 2 orders IndexEntry by position. Any other key orders
 * Pair2 by its Integer first element.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Comparator;

import comparison.ClassConverter;
import index.IndexEntry;
import pairs.Pair2;

public final class KeyComparator implements Comparator {
    public final int key;

    public KeyComparator(int i) {
        this.key = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.key) {
            case 0:
                // Each branch casts both arguments, so a comparator built for one key throws
                // ClassCastException on the other types.
                return ClassConverter.compareValues(((PageRef) obj).offset, ((PageRef) obj2).offset);
            case 1:
                return ClassConverter.compareValues(((BibleLinkRange) obj).startOffset, ((BibleLinkRange) obj2).startOffset);
            case 2:
                return ClassConverter.compareValues(((IndexEntry) obj).position, ((IndexEntry) obj2).position);
            default:
                return ClassConverter.compareValues((Integer) ((Pair2) obj).first, (Integer) ((Pair2) obj2).first);
        }
    }
}
