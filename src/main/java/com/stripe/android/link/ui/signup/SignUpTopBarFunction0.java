/*
 * Captures a callback and a KeyboardHolder and, on invoke, passes both to one of two targets. The
 * index that picks the target is fixed by the constructor and never changes afterwards.
 */
package com.stripe.android.link.ui.signup;

import com.stripe.android.paymentsheet.ui.PaymentSheetTopBarKt;

import kotlin.jvm.functions.Function0;

import v2.KeyboardHolder;

// The constructor's argument order selects which lambda is invoked.
public final class SignUpTopBarFunction0 implements Function0 {
    public final Function0 callback;
    public final int index;
    public final KeyboardHolder state;

    @Override
    public final Object invoke() {
        // Both branches pass the callback first and the holder second, so only the target differs:
        // SignUpScreenKt.p for index 0 and PaymentSheetTopBarKt.a for index 1.
        switch (this.index) {
            case 0:
                return SignUpScreenKt.p(this.callback, this.state);
            default:
                KeyboardHolder keyboardHolder = this.state;
                return PaymentSheetTopBarKt.a(this.callback, keyboardHolder);
        }
    }

    /**
     * Callback-first order sets index 0, routing to the sign-up screen target.
     */
    public SignUpTopBarFunction0(Function0 function0, KeyboardHolder keyboardHolder) {
        this.index = 0;
        this.callback = function0;
        this.state = keyboardHolder;
    }

    /**
     * Holder-first order sets index 1, routing to the payment sheet top bar target.
     */
    public SignUpTopBarFunction0(KeyboardHolder keyboardHolder, Function0 function0) {
        this.index = 1;
        this.state = keyboardHolder;
        this.callback = function0;
    }
}
