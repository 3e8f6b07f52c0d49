package app.booknote;

import android.os.Bundle;

import androidx.fragment.app.j1_2;
import androidx.fragment.app.k0_2;
import androidx.fragment.app.p1_2;

import app.ui.coupon.CouponFragment;

public final class CouponPagerAdapter extends p1_2 {

    public CouponPagerAdapter(j1_2 fm) {
        super(fm);
    }

    @Override
    public final int c() {
        // Fixed at three tabs, so positions run from 0 to 2.
        return 3;
    }

    @Override
    public final k0_2 n(int position) {
        k0_2 fragment = new CouponFragment();
        // Existing arguments are reused so that other keys survive.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // The tab type is the pager position.
        args.putInt("coupon_tab_type", position);
        fragment.setArguments(args);
        return fragment;
    }
}
