/*
 * Groups one en.q2 note with a list of items; it has no equals override, so instances compare by
 * identity.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.List;

public final class PendingNoteBatch {
    public final List items;
    public final en.q2 note;

    public PendingNoteBatch(en.q2 note, List items) {
        this.note = note;
        this.items = items;
    }
}
