/*
 * Builds DefaultLogFcLiteExperiment objects from two providers. Each get() call reads an
 * EventReporter and a String session id from them and hands both to newInstance, which callers can
 * also use directly with values they already hold.
 */
package com.stripe.android.common.analytics.experiment;

import com.stripe.android.paymentsheet.analytics.EventReporter;

import app.di.provider.Provider2;

public final class DefaultLogFcLiteExperiment_Factory implements Provider2 {
    private final Provider2 eventReporterProvider;
    private final Provider2 mobileSessionIdProvider;

    private DefaultLogFcLiteExperiment_Factory(Provider2 eventReporterProvider, Provider2 mobileSessionIdProvider) {
        this.eventReporterProvider = eventReporterProvider;
        this.mobileSessionIdProvider = mobileSessionIdProvider;
    }

    public static DefaultLogFcLiteExperiment_Factory create(Provider2 eventReporterProvider, Provider2 mobileSessionIdProvider) {
        return new DefaultLogFcLiteExperiment_Factory(eventReporterProvider, mobileSessionIdProvider);
    }

    public static DefaultLogFcLiteExperiment newInstance(EventReporter eventReporter, String mobileSessionId) {
        return new DefaultLogFcLiteExperiment(eventReporter, mobileSessionId);
    }

    @Override
    public DefaultLogFcLiteExperiment get() {
        // The casts are unchecked until this point, so a provider wired to the wrong type fails
        // here with a ClassCastException. No instance is cached, so every call builds a new
        // experiment.
        return newInstance((EventReporter) this.eventReporterProvider.get(), (String) this.mobileSessionIdProvider.get());
    }
}
