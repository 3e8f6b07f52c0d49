/*
 * An index-selected composable lambda taking a Composer and integer flags. invoke casts the
 * Composer and unboxes the flags before forwarding both to one of two ComposableSingletons
 * targets.
 */
package com.stripe.android.link.ui.signup;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

// Dispatches to one of the sign-up screen's composable lambdas, chosen by index.
public final class SignUpScreenFunction2 implements Function2 {
    public final int index;

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Only index 0 reaches d; every other index, such as 1 or 5, reaches f.
        switch (this.index) {
            case 0:
                return ComposableSingletons$SignUpScreenKt.d((Composer) composer, ((Integer) flags).intValue());
            default:
                return ComposableSingletons$SignUpScreenKt.f((Composer) composer, ((Integer) flags).intValue());
        }
    }

    public SignUpScreenFunction2(int index) {
        this.index = index;
    }
}
