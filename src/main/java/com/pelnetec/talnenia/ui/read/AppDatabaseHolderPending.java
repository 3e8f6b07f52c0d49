package com.pelnetec.talnenia.ui.read;

import androidx.lifecycle.h1_2;

import org.readium.r2.navigator.R2WebView;
import org.readium.r2.navigator.epub.EpubNavigatorFragment;
import org.readium.r2.navigator.pager.R2EpubPageFragment;

/** Members of AppDatabaseHolder that nothing in the app calls (no code builds an AppDatabaseHolder with a kind other
 * than 0 or 1); moved out unchanged: they need Readium navigator internals (EpubNavigatorFragment.p()/s()/x(),
 * R2WebView.b/q) and scrambled library classes (h1_2, wz, s10). */
// old header text: /** Page-change listener for the book catalog tabs (kind 0), the coupon center tabs (kind 1) and the EPUB navigator pager. */
final class AppDatabaseHolderPending {
    public int kind;
    public Object target;

    public final void onPageSelected(int pos) {
        switch (kind) {
            default:
                final EpubNavigatorFragment g = (EpubNavigatorFragment) target;
                R2EpubPageFragment pf = g.p();
                // Without a page fragment or web view the repositioning is skipped, but the new
                // position is still recorded below.
                if (pf != null) {
                    R2WebView wv = pf.b;
                    if (wv != null) {
                        wz.b0_2 model = g.s();
                        if (((Boolean) s10.d_2.z(model.i, h1_2.h(model), new wz.o_2(model, 1)).a.getValue()).booleanValue()) {
                            // Move within the web view by script, relative to the direction of the page change
                            if (g.p < pos) {
                                wv.b(null, "readium.scrollToStart();");  // moved forward: start at the top
                            } else if (g.p > pos) {
                                wv.b(null, "readium.scrollToEnd();");    // moved back: start at the bottom
                            }
                        } else {
                            // Moved forward: first page; moved back: last page
                            if (g.p < pos) {
                                wv.q(0, 0, false);
                            } else if (g.p > pos) {
                                // Page indexes start at 0, so with 5 pages the last one is 4.
                                wv.q(wv.getNumPages$readium_navigator() - 1, 0, false);
                            }
                        }
                    }
                }
                // Must come after the comparisons above, which read the previous position from
                // g.p; when it equals pos nothing is moved.
                g.p = pos;
                g.x();
        }
    }
}
