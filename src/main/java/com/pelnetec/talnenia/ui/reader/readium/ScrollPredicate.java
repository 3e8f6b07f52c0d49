/*
 * Function1 that takes a drag delta as a Float and answers whether the reader can scroll by it.
 * Kind 0 passes the question to ReaderSupport.canScroll. Any other kind decides itself from the
 * page count in pub.d and the indices of the items returned by pub.c.k().
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ScrollPredicate implements Function1 {
    public final int kind;
    public final oz.o_2 pub;
    public final androidx.compose.foundation.gestures.Orientation orientation;

    public ScrollPredicate(oz.o_2 publicationSource, androidx.compose.foundation.gestures.Orientation orientation, int i) {
        this.kind = i;
        this.pub = publicationSource;
        this.orientation = orientation;
    }

    @Override
    public final Object invoke(Object p1) {
        // Unboxing means a null argument throws NullPointerException and a non-Float argument
        // throws ClassCastException.
        float floatValue = (Float) p1;
        switch (this.kind) {
            case 0:
                return ReaderSupport.canScroll(this.pub, floatValue, this.orientation);
            default:
                // Vertical only: can the visible pages still move one step in the drag direction?
                boolean z = false;
                // A non-vertical orientation or a zero delta leaves the answer false.
                if (this.orientation == androidx.compose.foundation.gestures.Orientation.Vertical && floatValue != 0.0f) {
                    int size = this.pub.d.size();
                    Iterable visibleItems = this.pub.c.k().a;
                    ArrayList<Integer> indices = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(visibleItems, 10));
                    for (l0.f_2 item : (Iterable<l0.f_2>) visibleItems) {
                        indices.add(Integer.valueOf(item.a));
                    }
                    if (size > 0) {
                        List<Integer> inRange = new ArrayList<>();
                        for (Integer index : indices) {
                            int value = index.intValue();
                            // Indices outside 0..size-1 are dropped; with size 5, a visible index
                            // of 7 or -1 is ignored.
                            if (value >= 0 && value < size) {
                                inRange.add(index);
                            }
                        }
                        // With no in-range visible index the answer stays false. A positive delta
                        // checks the highest visible index and a negative delta the lowest: with
                        // size 5 and visible [3, 4], positive tests 4 < 4 and gives false, while
                        // negative tests 3 > 0 and gives true.
                        if (!inRange.isEmpty()) {
                            if (floatValue > 0.0f) {
                                z = Collections.max(inRange).intValue() < size - 1;
                            } else {
                                z = Collections.min(inRange).intValue() > 0;
                            }
                        }
                    }
                }
                return Boolean.valueOf(z);
        }
    }
}
