/*
 * Zero-argument callback on a FixedPageHost that does one of two things, chosen by base. Base 0
 * ends scrolling and returns Unit; any other base looks up popup data for the current page.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.reader.ReaderState;

public final class PageLookup implements Function0 {
  public final int base;
  public final FixedPageHost this$0;

  public PageLookup(FixedPageHost fixedPageHost, int i) {
    this.base = i;
    this.this$0 = fixedPageHost;
  }

  @Override
  public final Object invoke() {
    switch (this.base) {
      case 0:
        this.this$0.endScroll();
        return Unit.INSTANCE;
      default:
        FixedPageHost fixedPageHost = this.this$0;
        int i = fixedPageHost.currentPageIndex();
        ReaderState readerState = fixedPageHost.readiumSession;
        // Yields a Pair of the page index and its byIndex entry, or null when there is no key for
        // that index. containsKey is checked first, so a key mapped to null still gives a Pair.
        return readerState.getPopup().byIndex.containsKey(i)
            ? new kotlin.Pair(Integer.valueOf(i), readerState.getPopup().byIndex.get(Integer.valueOf(i)))
            : null;
    }
  }
}
