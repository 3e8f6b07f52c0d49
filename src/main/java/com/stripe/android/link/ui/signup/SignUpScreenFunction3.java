/*
 * Captures a SignUpScreenState and an index. invoke receives a scope, a Composer and flags, casts
 * the scope to ActiveDownload and unboxes the flags. It then forwards all of them, with the
 * captured state, to one of two targets.
 */
package com.stripe.android.link.ui.signup;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

import ui.layout.ActiveDownload;

// Dispatches to one of the sign-up screen's three-argument composable lambdas, chosen by index.
public final class SignUpScreenFunction3 implements Function3 {
    public final int index;
    /**
     * Shared by both branches and fixed at construction, so repeated invocations always see the
     * same state object.
     */
    public final SignUpScreenState state;

    @Override
    public final Object invoke(Object scope, Object composer, Object flags) {
        // Index 0 calls SignUpScreenKt.C and any other value calls SignUpScreenKt.f. A scope that
        // is not an ActiveDownload throws ClassCastException.
        switch (this.index) {
            case 0:
                return SignUpScreenKt.C(this.state, (ActiveDownload) scope, (Composer) composer, ((Integer) flags).intValue());
            default:
                return SignUpScreenKt.f(this.state, (ActiveDownload) scope, (Composer) composer, ((Integer) flags).intValue());
        }
    }

    public SignUpScreenFunction3(SignUpScreenState signUpScreenState, int index) {
        this.index = index;
        this.state = signUpScreenState;
    }
}
