/*
 * Builds a PaymentMethodMessagePromotionsHelper from PaymentOptionsViewModelModule using two
 * upstream providers. Each get() pulls fresh values from argsProvider and eventReporterProvider
 * and casts them to PaymentOptionContract.Args and EventReporter. It then passes them with the
 * module to the static providesPaymentMethodMessageHelper, which delegates to the module, runs the
 * result through ValueBase.p and returns it.
 */
package com.stripe.android.paymentsheet.injection;

import com.stripe.android.paymentsheet.PaymentOptionContract;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.repositories.PaymentMethodMessagePromotionsHelper;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class PaymentOptionsViewModelModule_ProvidesPaymentMethodMessageHelperFactory implements Provider2 {
    /**
     * Must yield PaymentOptionContract.Args; it is the first of the two providers taken by create
     * and the constructor.
     */
    private final Provider2 argsProvider;
    private final Provider2 eventReporterProvider;
    private final PaymentOptionsViewModelModule module;

    private PaymentOptionsViewModelModule_ProvidesPaymentMethodMessageHelperFactory(PaymentOptionsViewModelModule paymentOptionsViewModelModule, Provider2 provider2, Provider2 provider22) {
        this.module = paymentOptionsViewModelModule;
        this.argsProvider = provider2;
        this.eventReporterProvider = provider22;
    }

    /**
     * Argument order matters: the first Provider2 becomes argsProvider and the second
     * eventReporterProvider. Swapping them is not detected here and only shows up later, as a
     * ClassCastException in get().
     */
    public static PaymentOptionsViewModelModule_ProvidesPaymentMethodMessageHelperFactory create(PaymentOptionsViewModelModule paymentOptionsViewModelModule, Provider2 provider2, Provider2 provider22) {
        return new PaymentOptionsViewModelModule_ProvidesPaymentMethodMessageHelperFactory(paymentOptionsViewModelModule, provider2, provider22);
    }

    public static PaymentMethodMessagePromotionsHelper providesPaymentMethodMessageHelper(PaymentOptionsViewModelModule paymentOptionsViewModelModule, PaymentOptionContract.Args args, EventReporter eventReporter) {
        PaymentMethodMessagePromotionsHelper providesPaymentMethodMessageHelper = paymentOptionsViewModelModule.providesPaymentMethodMessageHelper(args, eventReporter);
        ValueBase.p(providesPaymentMethodMessageHelper);
        return providesPaymentMethodMessageHelper;
    }

    @Override // app.di.provider.Provider2
    public PaymentMethodMessagePromotionsHelper get() {
        return providesPaymentMethodMessageHelper(this.module, (PaymentOptionContract.Args) this.argsProvider.get(), (EventReporter) this.eventReporterProvider.get());
    }
}
