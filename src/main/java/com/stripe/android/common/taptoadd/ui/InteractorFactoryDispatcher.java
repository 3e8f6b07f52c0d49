/*
 * Adapts one of three callbacks on DefaultTapToAddCollectingInteractor.Factory to a one-argument
 * Kotlin function, chosen by a selector fixed at construction.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.common.taptoadd.TapToAddErrorMessage;
import com.stripe.android.model.PaymentMethod;

import kotlin.jvm.functions.Function1;

public final class InteractorFactoryDispatcher implements Function1 {
    public final int selector;
    public final DefaultTapToAddCollectingInteractor.Factory factory;

    public InteractorFactoryDispatcher(DefaultTapToAddCollectingInteractor.Factory factory, int selector) {
        this.selector = selector;
        this.factory = factory;
    }

    @Override
    public final Object invoke(Object params) {
        // Selector 0 routes a PaymentMethod, 1 routes an error message, and any other value, for
        // example 2 or -1, routes the fallback error message. An argument of the wrong type throws
        // a ClassCastException.
        return switch (this.selector) {
            case 0 -> DefaultTapToAddCollectingInteractor.Factory.onPaymentMethodCollected(factory, (PaymentMethod) params);
            case 1 -> DefaultTapToAddCollectingInteractor.Factory.onErrorMessage(factory, (TapToAddErrorMessage) params);
            default -> DefaultTapToAddCollectingInteractor.Factory.onFallbackErrorMessage(factory, (TapToAddErrorMessage) params);
        };
    }
}
