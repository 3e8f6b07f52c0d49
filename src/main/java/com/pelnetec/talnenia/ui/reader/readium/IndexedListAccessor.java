/*
 * Function1 over a list that reads the element at the given index and then returns null.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class IndexedListAccessor implements Function1 {
    public final int kind;
    public final List items;

    public IndexedListAccessor(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Every kind value, including unlisted ones that reach default, takes the same steps, so
        // kind does not change the outcome.
        switch (this.kind) {
            case 0: {
                // The argument must be a Number, or the cast throws ClassCastException, and
                // intValue truncates it. An index outside 0 to size-1 throws from get; for
                // example, index 3 on a three-item list.
                int index = ((Number) obj).intValue();
                // The element read here is not kept; invoke returns null whatever it finds.
                this.items.get(index);
                return null;
            }
            case 1: {
                int index = ((Number) obj).intValue();
                this.items.get(index);
                return null;
            }
            case 2: {
                int index = ((Number) obj).intValue();
                this.items.get(index);
                return null;
            }
            default: {
                int index = ((Number) obj).intValue();
                this.items.get(index);
                return null;
            }
        }
    }
}
