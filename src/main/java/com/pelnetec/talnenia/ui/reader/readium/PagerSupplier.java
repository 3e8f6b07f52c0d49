/*
 * Produces a view-related value from the fragment of a NavigatorViews, chosen by $funcId: either
 * the resourcePager ViewPager or a ScaleState.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.functions.Function0;

public final class PagerSupplier implements Function0 {
    public final int $funcId;
    public final NavigatorViews $views;

    public PagerSupplier(NavigatorViews navigatorViews, int i) {
        this.$funcId = i;
        this.$views = navigatorViews;
    }

    @Override
    public final Object invoke() {
        switch (this.$funcId) {
            case 0: {
                // getView is null when the fragment has no view, and then case 0 returns null
                // instead of searching.
                View view = this.$views.fragment.getView();
                return view != null ? (ViewPager) view.findViewById(com.pelnetec.talnenia.R.id.resourcePager) : null;
            }
            default:
                // requireContext throws IllegalStateException when the fragment is not attached.
                // ScaleState receives the scaled touch slop in pixels.
                return new ScaleState(ViewConfiguration.get(this.$views.fragment.requireContext()).getScaledTouchSlop());
        }
    }
}
