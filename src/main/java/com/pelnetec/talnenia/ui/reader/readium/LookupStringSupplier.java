/*
 * Fetches, on each invoke, the string that BookContent.ensureLoaded returns for a captured key.
 * Variant 0 returns that string as it is. Other variants pass it, together with getOffsetRanges
 * for the same key, through ReaderConstants.blankNonReadable, and return null when ensureLoaded
 * gave null.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

public final class LookupStringSupplier implements Function0 {
    public final String $callback;
    public final int variant;
    public final BookContent $this_OverflowMenu;

    public LookupStringSupplier(BookContent legacyTextOffsetMapper, String str, int i) {
        this.variant = i;
        this.$this_OverflowMenu = legacyTextOffsetMapper;
        this.$callback = str;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return this.$this_OverflowMenu.ensureLoaded(this.$callback);
            default:
                String ensureLoaded = this.$this_OverflowMenu.ensureLoaded(this.$callback);
                // Null guard: getOffsetRanges and blankNonReadable are not reached when nothing
                // was loaded.
                if (ensureLoaded != null) {
                    return ReaderConstants.INSTANCE.blankNonReadable(ensureLoaded, this.$this_OverflowMenu.getOffsetRanges(this.$callback));
                }
                return null;
        }
    }
}
