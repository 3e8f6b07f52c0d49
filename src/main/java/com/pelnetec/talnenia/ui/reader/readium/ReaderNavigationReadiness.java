/*
 * Value snapshot of navigation readiness: whether the controller is ready, the current page,
 * readiness entries for each page and a scroll-offset repair summary. Equality and hashing cover
 * all four fields. firstPendingPageIndex walks the pages in list order to find the first one that
 * still lacks a scroll controller or a progression range.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.ArrayList;
import java.util.Iterator;

public final class ReaderNavigationReadiness {
    public final boolean controllerReady;
    public final int currentPage;
    /**
     * Raw list whose elements must be ReaderPageReadiness; any other element makes
     * firstPendingPageIndex throw ClassCastException.
     */
    public final ArrayList pages;
    public final ReaderScrollOffsetRepairSummary scrollOffsetRepairs;

    public ReaderNavigationReadiness(boolean controllerReady, int currentPage, ArrayList pages, ReaderScrollOffsetRepairSummary scrollOffsetRepairs) {
        this.controllerReady = controllerReady;
        this.currentPage = currentPage;
        this.pages = pages;
        this.scrollOffsetRepairs = scrollOffsetRepairs;
    }

    /**
     * Returns the page's own index, not its position in the list, or -1 when the list is empty or
     * every page has both parts. Example: entries (index 3, both present) and (index 5, no range)
     * give 5.
     */
    public final int firstPendingPageIndex() {
        Object obj = null;
        Iterator it = this.pages.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            ReaderPageReadiness page = (ReaderPageReadiness) next;
            if (!page.getHasScrollController() || !page.getHasProgressionRange()) {
                obj = next;
                break;
            }
        }
        ReaderPageReadiness firstPending = (ReaderPageReadiness) obj;
        return firstPending != null ? firstPending.getIndex() : -1;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReaderNavigationReadiness)) {
            return false;
        }
        ReaderNavigationReadiness that = (ReaderNavigationReadiness) other;
        // Lists are compared element by element, and both list and summary must be non-null, or
        // equals throws NullPointerException.
        return this.controllerReady == that.controllerReady && this.currentPage == that.currentPage && this.pages.equals(that.pages) && this.scrollOffsetRepairs.equals(that.scrollOffsetRepairs);
    }

    public final int hashCode() {
        // Combines the four hashes in declaration order with multiplier 31, so values that are
        // equal always hash the same.
        return this.scrollOffsetRepairs.hashCode() + ((this.pages.hashCode() + ((Integer.hashCode(this.currentPage) + Boolean.hashCode(this.controllerReady) * 31) * 31)) * 31);
    }

    public final String toString() {
        return "ReaderNavigationReadiness(controllerReady=" + this.controllerReady + ", currentPage=" + this.currentPage + ", pages=" + this.pages + ", scrollOffsetRepairs=" + this.scrollOffsetRepairs + ")";
    }
}
