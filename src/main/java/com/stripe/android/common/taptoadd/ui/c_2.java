/*
 * Defers one of two composable calls as a Kotlin Function2 that takes a Composer and a boxed int.
 * Each constructor captures the call's arguments and fixes the variant. invoke() then passes them
 * to the target function in its parameter order, followed by the Composer and the unboxed int.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.link.ui.inline.LinkInlineSignupKt;
import com.stripe.android.model.LinkBrand;

import app.dispatch3.LinkSignupState;

import androidx.compose.runtime.Composer;

import layout.Modifier2;

import kotlin.jvm.functions.Function2;

public final class c_2 implements Function2 {
    // Selects which call invoke() forwards to.
    public final int a;
    /**
     * d and e hold different types depending on which constructor ran, and invoke() casts them
     * according to a. Only the constructors keep the slot types and the variant in step.
     */
    public final Object d;
    public final long b;
    public final Object e;
    public final int c;

    public c_2(LinkSignupState linkSignupState, long value, LinkBrand linkBrand, int flags) {
        this.a = 1;
        this.d = linkSignupState;
        this.b = value;
        this.e = linkBrand;
        this.c = flags;
    }

    public c_2(Modifier2 modifier2, String str, long value, int flags) {
        this.a = 0;
        this.d = modifier2;
        this.e = str;
        this.b = value;
        this.c = flags;
    }

    @Override
    public final Object invoke(Object composer, Object mask) {
        switch (this.a) {
            case 0:
                Modifier2 modifier2 = (Modifier2) this.d;
                String brand = (String) this.e;
                Composer composer2 = (Composer) composer;
                int intValue = ((Integer) mask).intValue();
                return TapToAddCardKt.b(modifier2, brand, this.b, this.c, composer2, intValue);
            default:
                LinkSignupState linkSignupState = (LinkSignupState) this.d;
                LinkBrand linkBrand = (LinkBrand) this.e;
                Composer composer3 = (Composer) composer;
                int intValue2 = ((Integer) mask).intValue();
                return LinkInlineSignupKt.h(linkSignupState, this.b, linkBrand, this.c, composer3, intValue2);
        }
    }
}
