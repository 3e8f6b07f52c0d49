/*
 * Turns a tap on the reader into one action: close a selection or toolbar, toggle the toolbar, or
 * turn a page. handleEvent first tries dismissOverlays. If nothing was closed, continuous-scroll
 * mode toggles the toolbar, and paged mode splits the content width into a left zone, a right zone
 * and a middle. Every path reports the tap as consumed except the one where the view is missing or
 * unmeasured.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;

import app.gesture.KeyListener;
import app.gesture.TapEvent;
import app.reader5.ReaderViewMode;
import app.reader.option.ReaderToolbarLayout;

public final class ReaderTapListener implements KeyListener {
    public final ReadiumReaderActivity activity;
    public final ReaderNavigator page;

    public ReaderTapListener(ReadiumReaderActivity activity, ReaderNavigator page) {
        this.activity = activity;
        this.page = page;
    }

    // Closes an open selection menu or toolbar; returns true when the tap was consumed that way.
    public final boolean dismissOverlays() {
        ReadiumReaderActivity activity = this.activity;
        // A live action mode takes priority, so a tap only clears the selection even when the
        // toolbar is also showing.
        if (activity.getActionMode() != null) {
            activity.clearSelection();
            return true;
        }
        ReaderToolbarLayout readerToolbarLayout = activity.toolbarLayout;
        // A null toolbar counts as hidden, so the tap moves on to paging.
        if (readerToolbarLayout == null || !readerToolbarLayout.isToolbarVisible()) {
            return false;
        }
        ReadiumReaderActivity.toggleToolbar(activity);
        return true;
    }

    @Override
    public final boolean handleEvent(TapEvent tap) {
        ReadiumReaderActivity activity = this.activity;
        if (dismissOverlays()) {
            return true;
        }
        ReaderNavigator page = this.page;
        if (page.getPreferences() == ReaderViewMode.CONTINUOUS_SCROLL) {
            ReadiumReaderActivity.toggleToolbar(activity);
            return true;
        }
        View contentView = page.getContentView();
        int width = contentView != null ? contentView.getWidth() : 0;
        // A missing or unmeasured content view gives width 0. The tap is then left unconsumed.
        if (width <= 0) {
            return false;
        }
        // Width of the tap zones at the left and right edges.
        float edgeWidth = (float) width;
        // With a progress flow the zone is a fixed 60 dp scaled by density, e.g. 150 px at density
        // 2.5. Without one it is a quarter of the width, e.g. 270 px of 1080.
        if (page.getProgressFlow() != null) {
            edgeWidth = 60.0f * activity.getResources().getDisplayMetrics().density;
        } else {
            edgeWidth /= 4.0f;
        }
        float f = tap.getPoint().x;
        // The left zone goes backward and records page_backward. The right zone, past width minus
        // the zone, goes forward with no trackAction call here. A point exactly on a boundary
        // toggles the toolbar. Example: width 1080 and zone 270 give backward at x=100, forward at
        // x=900, toggle at x=270. A fixed zone wider than half the width lets the left test win
        // first.
        if (f < edgeWidth) {
            activity.trackAction("page_backward");
            activity.goBackward(page);
            return true;
        } else if (f > ((float) width) - edgeWidth) {
            activity.goForward(page);
            return true;
        } else {
            ReadiumReaderActivity.toggleToolbar(activity);
            return true;
        }
    }
}
