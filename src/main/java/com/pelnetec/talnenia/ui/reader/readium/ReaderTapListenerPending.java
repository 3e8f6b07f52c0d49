package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;

import app.analytics.AppServiceHolder;
import app.analytics.SelectionPolicy;
import app.gesture.KeyListener;
import app.gesture.TapEvent;
import app.reader5.ReaderViewMode;
import textselect.TextSelectMenu;
import app.reader.option.ReaderToolbarLayout;

/** Members of ReaderTapListener that nothing in the app calls (no code builds a ReaderTapListener); moved out unchanged:
 * they need classes and members that exist nowhere (textselect.TextSelectMenu, AppServiceHolder.onTap). */
// old header: public final class ReaderTapListener implements KeyListener {
final class ReaderTapListenerPending {
    public ReadiumReaderActivity activity;
    public ReaderNavigator page;

    // Closes an open selection menu or toolbar; returns true when the tap was consumed that way.
    public final boolean dismissOverlays() {
        ReadiumReaderActivity activity = this.activity;
        TextSelectMenu textSelectMenu = activity.textSelectMenu;
        if (textSelectMenu != null && textSelectMenu.isShown()) {
            activity.appServiceHolder.onTap(SelectionPolicy.SELECTION_MENU);
            activity.clearSelection();
            return true;
        }
        ReaderToolbarLayout readerToolbarLayout = activity.toolbarLayout;
        if (readerToolbarLayout == null || !readerToolbarLayout.isToolbarVisible()) {
            return false;
        }
        activity.appServiceHolder.onTap(SelectionPolicy.SCHEDULE);
        ReadiumReaderActivity.toggleToolbar(activity);
        return true;
    }

    @Override
    public final boolean handleEvent(TapEvent tap) {
        ReadiumReaderActivity activity = this.activity;
        AppServiceHolder holder = activity.appServiceHolder;
        // Dismissing overlays comes first: a tap that closes the menu or the toolbar never turns a
        // page.
        if (dismissOverlays()) {
            return true;
        }
        ReaderNavigator page = this.page;
        // Continuous scroll has no edge zones; every remaining tap toggles the toolbar.
        if (page.getPreferences() == ReaderViewMode.CONTINUOUS_SCROLL) {
            holder.onTap(SelectionPolicy.SCHEDULE);
            ReadiumReaderActivity.toggleToolbar(activity);
            return true;
        }
        View contentView = page.getContentView();
        int width = contentView != null ? contentView.getWidth() : 0;
        // A missing or unmeasured content view gives width 0. The tap is then reported as ignored
        // and left unconsumed.
        if (width <= 0) {
            holder.onTap(SelectionPolicy.IGNORE);
            return false;
        }
        // Width of the tap zones at the left and right edges.
        float edgeWidth = (float) width;
        if (page.getProgressFlow() != null) {
            edgeWidth = 60.0f * activity.getResources().getDisplayMetrics().density;
        } else {
            edgeWidth /= 4.0f;
        }
        holder.onTap(SelectionPolicy.SCHEDULE);
        float f = tap.point.x;
        // The comparison is strict, so a tap exactly at edgeWidth falls into the middle zone.
        if (f < edgeWidth) {
            activity.trackAction("page_backward");
            page.isLoading();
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
