/*
 * Builds DefaultPaymentMethodMessagePromotionsExperimentHandler objects from an EventReporter
 * provider and an EventReporter.Mode provider. get() reads both on each call and passes them to
 * newInstance, which callers can also use with values they already hold.
 */
package com.stripe.android.common.analytics.experiment;

import com.stripe.android.paymentsheet.analytics.EventReporter;

import app.di.provider.Provider2;

public final class DefaultPaymentMethodMessagePromotionsExperimentHandler_Factory implements Provider2 {
    private final Provider2 eventReporterProvider;
    /**
     * Supplies the EventReporter.Mode value that is passed alongside the reporter to the handler's
     * constructor.
     */
    private final Provider2 modeProvider;

    private DefaultPaymentMethodMessagePromotionsExperimentHandler_Factory(Provider2 eventReporterProvider, Provider2 modeProvider) {
        this.eventReporterProvider = eventReporterProvider;
        this.modeProvider = modeProvider;
    }

    public static DefaultPaymentMethodMessagePromotionsExperimentHandler_Factory create(Provider2 eventReporterProvider, Provider2 modeProvider) {
        return new DefaultPaymentMethodMessagePromotionsExperimentHandler_Factory(eventReporterProvider, modeProvider);
    }

    public static DefaultPaymentMethodMessagePromotionsExperimentHandler newInstance(EventReporter eventReporter, EventReporter.Mode mode) {
        return new DefaultPaymentMethodMessagePromotionsExperimentHandler(eventReporter, mode);
    }

    @Override
    public DefaultPaymentMethodMessagePromotionsExperimentHandler get() {
        // Nothing is cached, so each call reads both providers again and returns a new handler. A
        // provider of the wrong type fails here with a ClassCastException.
        return newInstance((EventReporter) this.eventReporterProvider.get(), (EventReporter.Mode) this.modeProvider.get());
    }
}
