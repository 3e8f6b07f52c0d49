/*
 * Scroll listener whose $funcRef is read according to $funcId. With 0 it is a ReadiumPageView that
 * forwards scrolls to its container. Any other value treats it as an ak.b_2 and runs it. The
 * scroll offsets are ignored in both cases.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;

public final class ScrollChangeHandler implements View.OnScrollChangeListener {
    public final int $funcId;
    public final Object $funcRef;

    public ScrollChangeHandler(int i, Object obj) {
        this.$funcId = i;
        this.$funcRef = obj;
    }

    @Override
    public final void onScrollChange(View view, int i, int i2, int i3, int i4) {
        switch (this.$funcId) {
            case 0: {
                ReadiumPageView pageView = (ReadiumPageView) this.$funcRef;
                // A released page, or one not among its container's displayed pages, does not
                // notify the pageListener.
                if (!pageView.released) {
                    PagedLayout pagedLayout = pageView.container;
                    if (pagedLayout.getDisplayedPages().contains(pageView)) {
                        pagedLayout.pageListener.onPageScrolled(pageView);
                    }
                }
                return;
            }
            default:
                ((ak.b_2) this.$funcRef).run();
                return;
        }
    }
}
