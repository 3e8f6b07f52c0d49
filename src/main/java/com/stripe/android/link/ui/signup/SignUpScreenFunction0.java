/*
 * Holds only an index. When invoked, it forwards to one of six no-argument functions and returns
 * whatever that function returns.
 */
package com.stripe.android.link.ui.signup;

import kotlin.jvm.functions.Function0;

// Dispatches to one of the sign-up screen's no-argument lambdas, chosen by index.
public final class SignUpScreenFunction0 implements Function0 {
    public final int index;

    @Override
    public final Object invoke() {
        // Indexes 0 to 4 each map to their own target. Every other value, whether 5, a negative
        // number or anything larger, falls through to SignUpScreenKt.u.
        switch (this.index) {
            case 0:
                return ComposableSingletons$SignUpScreenKt.a();
            case 1:
                return ComposableSingletons$SignUpScreenKt.c();
            case 2:
                return SignUpScreenKt.s();
            case 3:
                return SignUpScreenKt.d();
            case 4:
                return SignUpScreenKt.g();
            default:
                return SignUpScreenKt.u();
        }
    }

    public SignUpScreenFunction0(int index) {
        this.index = index;
    }
}
