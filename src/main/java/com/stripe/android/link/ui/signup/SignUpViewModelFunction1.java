/*
 * Captures one value and an index. invoke passes that value, together with the SignUpScreenState
 * argument, to one of three update functions and returns the result.
 */
package com.stripe.android.link.ui.signup;

import com.stripe.android.core.strings.ResolvableString;

import kotlin.jvm.functions.Function1;

// Applies a captured value to the screen state; the index selects the update.
public final class SignUpViewModelFunction1 implements Function1 {
    /**
     * Typed Object because its real type depends on index: String for 0, SignUpState for 1 and
     * ResolvableString otherwise. The cast in invoke fails if value and index disagree.
     */
    public final Object value;
    public final int index;

    @Override
    public final Object invoke(Object arg) {
        switch (this.index) {
            case 0:
                return SignUpViewModel$suggestedEmailListener$2.d((String) this.value, (SignUpScreenState) arg);
            case 1:
                return SignUpViewModel.b((SignUpState) this.value, (SignUpScreenState) arg);
            default:
                return SignUpViewModel.d((ResolvableString) this.value, (SignUpScreenState) arg);
        }
    }

    public SignUpViewModelFunction1(int index, Object value) {
        this.index = index;
        this.value = value;
    }
}
