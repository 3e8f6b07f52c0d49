package com.pelnetec.talnenia.ui.read;

import androidx.viewpager.widget.ViewPager;

import com.pelnetec.talnenia.ui.user.CouponCenterActivity;

/** Page-change listener for the book catalog tabs (kind 0) and the coupon center tabs (kind 1). */
public final class AppDatabaseHolder implements ViewPager.OnPageChangeListener {
    public final int kind;
    public final Object target;
    public AppDatabaseHolder(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override
    public final void onPageScrolled(int a, float b, int c) { }
    private void onScrollProgress(float a, int b, int c) { }
    @Override
    public final void onPageScrollStateChanged(int s) { }
    private void onSettlingChanged(int s) { }
    private void onDraggingChanged(int s) { }
    private void onIdleChanged(int s) { }
    private void onScrolledLeft(float a, int b, int c) { }
    private void onScrolledRight(float a, int b, int c) { }
    @Override
    public final void onPageSelected(int pos) {
        // Kinds 0 and 1 just forward the position; every other kind does nothing (its role, which
        // treats target as an EpubNavigatorFragment, is in AppDatabaseHolderPending).
        switch (kind) {
            case 0:
                ((BookCatalogFragment2) target).selectTab(pos);
                break;
            case 1:
                ((CouponCenterActivity) target).highlightTab(pos);
                break;
        }
    }
}
