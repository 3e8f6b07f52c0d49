/*
 * Carries no state beyond its index. invoke casts its single argument to the type the chosen
 * target takes and returns that target's result. The types are SignUpScreenState for the view
 * model updates, String for two ComposableSingletons entries and ActionDispatcher for one screen
 * entry.
 */
package com.stripe.android.link.ui.signup;

import c3.ActionDispatcher;

import kotlin.jvm.functions.Function1;

// Dispatches to one of the sign-up screen and view model's single-argument lambdas, chosen by index.
public final class SignUpStateMapper implements Function1 {
    public final int index;

    @Override
    public final Object invoke(Object arg) {
        // Indexes 0 through 5 are matched explicitly, and 6 or any other unmatched value goes to
        // SignUpViewModel.c. An argument of the wrong type for the chosen index throws
        // ClassCastException.
        switch (this.index) {
            case 0:
                return SignUpViewModel$emailListener$3.d((SignUpScreenState) arg);
            case 1:
                return SignUpViewModel$onSignUpClick$1.d((SignUpScreenState) arg);
            case 2:
                return ComposableSingletons$SignUpScreenKt.e((String) arg);
            case 3:
                return ComposableSingletons$SignUpScreenKt.b((String) arg);
            case 4:
                return SignUpScreenKt.j((ActionDispatcher) arg);
            case 5:
                return SignUpViewModel.a((SignUpScreenState) arg);
            default:
                return SignUpViewModel.c((SignUpScreenState) arg);
        }
    }

    public SignUpStateMapper(int index) {
        this.index = index;
    }
}
