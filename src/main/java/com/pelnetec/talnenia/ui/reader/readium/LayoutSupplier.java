/*
 * Computes layout data on demand from an oz.o_2 source, a scale and an Orientation. $funcId 0
 * returns only ReaderSupport.canScrollPastPage, and any other value returns a Pair of
 * collectPageIds and that same check.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

public final class LayoutSupplier implements Function0 {
    public final int $funcId;
    public final oz.o_2 $source;
    public final float $scale;
    public final androidx.compose.foundation.gestures.Orientation $settings;

    public LayoutSupplier(oz.o_2 source, float f, androidx.compose.foundation.gestures.Orientation settings, int i) {
        this.$funcId = i;
        this.$source = source;
        this.$scale = f;
        this.$settings = settings;
    }

    @Override
    public final Object invoke() {
        switch (this.$funcId) {
            case 0:
                return ReaderSupport.canScrollPastPage(this.$source, this.$scale, this.$settings);
            default:
                // The Pair's arguments are evaluated left to right, so collectPageIds runs before
                // canScrollPastPage.
                oz.o_2 source = this.$source;
                return new kotlin.Pair(ReaderSupport.collectPageIds(source), ReaderSupport.canScrollPastPage(source, this.$scale, this.$settings));
        }
    }
}
