/*
 * Runs a layout action later, but only if the pager selection it was made for is still current.
 * The token must match the cache's accumulatedSize, and the supplied pager must still be this one
 * and sit at the same position.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredPageSelectAction implements Function0<Unit> {
    public final long $selectionToken;
    public final ReadiumDiskCache this$0;
    public final ViewPager $viewPager;
    public final int $position;
    public final Function0<Unit> $layoutAction;

    public DeferredPageSelectAction(long selectionToken, ReadiumDiskCache readiumDiskCache, ViewPager viewPager, int position, Function0<Unit> layoutAction) {
        this.$selectionToken = selectionToken;
        this.this$0 = readiumDiskCache;
        this.$viewPager = viewPager;
        this.$position = position;
        this.$layoutAction = layoutAction;
    }

    @Override
    public final Unit invoke() {
        ReadiumDiskCache readiumDiskCache = this.this$0;
        long accumulatedSize = readiumDiskCache.accumulatedSize;
        // A different value means a later selection replaced this one, so this run is stale and
        // does nothing.
        if (this.$selectionToken != accumulatedSize) {
            return Unit.INSTANCE;
        }
        // Both the pager identity and its current item must match before store is cleared and the
        // action runs.
        if (((PagerSupplier) readiumDiskCache.cacheDirectory).invoke() == this.$viewPager && this.$viewPager.getCurrentItem() == this.$position) {
            this.this$0.store = null;
            this.$layoutAction.invoke();
        }
        return Unit.INSTANCE;
    }
}
