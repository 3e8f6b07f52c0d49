/*
 * Pairs an int index with an arbitrary value in one immutable object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class IndexedValue {
    public final int index;
    public final Object value;

    public IndexedValue(int i, Object obj) {
        this.index = i;
        this.value = obj;
    }
}
