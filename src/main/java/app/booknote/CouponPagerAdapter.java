/*
 * Supplies a fixed three-page pager in which every page is a new CouponFragment that is told its
 * tab by its position.
 */
package app.booknote;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.coupon.CouponFragment;

public final class CouponPagerAdapter extends FragmentPagerAdapter {

    public CouponPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = new CouponFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Position 0, 1 or 2 is stored under "coupon_tab_type" so the fragment can pick its tab,
        // and any arguments it already has are kept.
        args.putInt("coupon_tab_type", position);
        fragment.setArguments(args);
        return fragment;
    }
}
