/*
 * Builds a lookup table from each AnnotationKind ordinal to a case number from 1 to 5, so a switch
 * over AnnotationKind can branch on these numbers. Kinds not listed keep 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class AnnotationSwitchMap {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$AnnotationKind;

    static {
        // Sized to the run-time count of AnnotationKind constants, so every ordinal indexes in
        // range.
        int[] iArr = new int[AnnotationKind.values().length];
        // Each entry sits in its own try, so a constant missing at run time (NoSuchFieldError)
        // skips only that entry and the rest of the table is still filled.
        try {
            iArr[AnnotationKind.HIGHLIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AnnotationKind.UNDERLINE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AnnotationKind.NOTE_FLAG.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AnnotationKind.SEARCH_HIGHLIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AnnotationKind.COLOR_OVERLAY.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$AnnotationKind = iArr;
    }
}
