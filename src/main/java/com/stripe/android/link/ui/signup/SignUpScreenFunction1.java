/*
 * Captures a ComposeContext together with an index. invoke casts its argument to ApiClient and
 * passes it, with the captured context, to one of three targets.
 */
package com.stripe.android.link.ui.signup;

import g1.ComposeContext;

import kotlin.jvm.functions.Function1;

import z1.ApiClient;

// Dispatches to one of the sign-up screen's single-argument lambdas, chosen by index.
public final class SignUpScreenFunction1 implements Function1 {
    public final int index;
    /**
     * Captured once at construction and passed as the first argument by every branch.
     */
    public final ComposeContext state;

    @Override
    public final Object invoke(Object arg) {
        // Only indexes 0 and 1 are matched explicitly; any other index, such as 2 or 9, calls
        // SignUpScreenKt.t.
        switch (this.index) {
            case 0:
                return SignUpScreenKt.e(this.state, (ApiClient) arg);
            case 1:
                return SignUpScreenKt.c(this.state, (ApiClient) arg);
            default:
                return SignUpScreenKt.t(this.state, (ApiClient) arg);
        }
    }

    public SignUpScreenFunction1(ComposeContext composeContext, int index) {
        this.index = index;
        this.state = composeContext;
    }
}
