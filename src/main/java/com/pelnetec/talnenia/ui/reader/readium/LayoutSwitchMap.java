/*
 * Builds two ordinal-to-case tables. ReaderViewMode PAGED and CONTINUOUS_SCROLL map to 1 and 2,
 * and LayoutType REFLOWABLE and FIXED map to 1 and 2. Unlisted constants stay 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import entity.store.serializers.LayoutType;
import app.reader5.ReaderViewMode;

public abstract class LayoutSwitchMap {
    public static final int[] $SwitchMap$readercore$ReaderViewMode;
    public static final int[] $SwitchMap$readercore$Layout;

    static {
        int[] iArr = new int[ReaderViewMode.values().length];
        // A NoSuchFieldError from a missing constant is caught, so only that slot stays 0.
        try {
            iArr[ReaderViewMode.PAGED.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[ReaderViewMode.CONTINUOUS_SCROLL.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$readercore$ReaderViewMode = iArr;
        // Sized from LayoutType.values(), separately from the view-mode table.
        int[] layoutArr = new int[LayoutType.values().length];
        try {
            layoutArr[LayoutType.REFLOWABLE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            layoutArr[LayoutType.FIXED.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$readercore$Layout = layoutArr;
    }
}
