/*
 * Reacts to layout changes for one of three targets picked by kind: the reader activity, a
 * carousel layout manager or a store view holder. Kind 1 repositions the reader's image and
 * overlay when the vertical edges move. Kind 2 posts a layout request when the size changes. Other
 * kinds log a banner resize event when event logging is on. Each branch casts target to its
 * expected type, so a mismatched pair throws ClassCastException.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;

import java.util.Set;

import app.analytics.SharedCacheHolder;
import app.analytics.WidgetEventFunction;
import app.diagnostics2.EventSink;
import app.holder.ReaderStoreBridge;
import app.store.list.StoreViewHolder;

// Layout change listener; kind selects which target is notified and how.
public final class ViewLayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * Kind 0, and any value other than 1 or 2, takes the default store-holder branch.
     */
    public final int kind;
    public final Object target;

    public ViewLayoutChangeListener(int kind, Object holder) {
        this.kind = kind;
        this.target = holder;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 1:
                ReadiumReaderActivity activity = (ReadiumReaderActivity) this.target;
                Set set = ReadiumReaderActivity.CONSTANT_SET;
                // Only top or bottom changes count; a horizontal move or width change does nothing
                // here. The image view is repositioned only when present, but the overlay layout
                // update runs either way.
                if (oldTop != top || oldBottom != bottom) {
                    AppCompatImageView appCompatImageView = activity.imageView;
                    if (appCompatImageView != null) {
                        activity.positionImageView(appCompatImageView);
                    }
                    activity.getOverlayHelper().updateLayout();
                }
                return;
            case 2:
                CarouselLayoutManager manager = (CarouselLayoutManager) this.target;
                // Compares widths and heights, not positions, so a view that moves without
                // resizing is ignored. requestLayout is posted to the view's message queue, so it
                // runs after the current layout callback returns.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    view.post(manager::requestLayout);
                    return;
                }
                return;
            default:
                StoreViewHolder holder2 = (StoreViewHolder) this.target;
                ReaderStoreBridge readerStoreBridge = SharedCacheHolder.cacheFactory;
                // Nothing is measured or logged unless the event sink is enabled. After that, a
                // size change is needed, and getTitleView must return a Long; null skips the
                // event.
                if (((EventSink) readerStoreBridge.first).getEnabled()) {
                    int width = right - left;
                    int height = bottom - top;
                    if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
                        Long boxedId = (Long) holder2.getTitleView();
                        if (boxedId != null) {
                            long subjectId = boxedId.longValue();
                            // Pixel sizes become dp by dividing by density and rounding, e.g. 1080
                            // by 540 px at density 3 gives 360 by 180 dp.
                            float density = holder2.itemView.getResources().getDisplayMetrics().density;
                            int widthDp = kotlin.math.MathKt.roundToInt(((float) width) / density);
                            int heightDp = kotlin.math.MathKt.roundToInt(((float) height) / density);
                            Integer bannerPosition = holder2.getCurrentBannerPosition();
                            IndicatorConfig indicatorConfig = ((Banner) holder2.getContentView()).getIndicatorConfig();
                            // The indicator position is null when the banner has no indicator
                            // config. Both positions go to the event as nullable values.
                            Integer currentPosition = indicatorConfig != null ? Integer.valueOf(indicatorConfig.getCurrentPosition()) : null;
                            EventSink eventSink = (EventSink) readerStoreBridge.first;
                            EventSink.logWithDefaults(eventSink, "store.banner_pager.resized", null, null, 0L, null, (kotlin.jvm.functions.Function1) new WidgetEventFunction(subjectId, widthDp, heightDp, bannerPosition, currentPosition), 30);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
