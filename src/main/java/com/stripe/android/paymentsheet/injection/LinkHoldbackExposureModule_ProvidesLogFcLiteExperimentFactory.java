/*
 * Supplies a LogFcLiteExperiment through the Provider2 interface by delegating to
 * LinkHoldbackExposureModule. get() pulls a value from defaultProvider, casts it to
 * DefaultLogFcLiteExperiment, and hands it with the module to the static
 * providesLogFcLiteExperiment. That method asks the module for the experiment, passes the result
 * through ValueBase.p and returns it. Nothing is cached here, so every get() reaches the module
 * again.
 */
package com.stripe.android.paymentsheet.injection;

import com.stripe.android.common.analytics.experiment.DefaultLogFcLiteExperiment;
import com.stripe.android.common.analytics.experiment.LogFcLiteExperiment;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class LinkHoldbackExposureModule_ProvidesLogFcLiteExperimentFactory implements Provider2 {
    /**
     * Must yield a DefaultLogFcLiteExperiment, otherwise get() throws ClassCastException.
     */
    private final Provider2 defaultProvider;
    private final LinkHoldbackExposureModule module;

    private LinkHoldbackExposureModule_ProvidesLogFcLiteExperimentFactory(LinkHoldbackExposureModule linkHoldbackExposureModule, Provider2 provider2) {
        this.module = linkHoldbackExposureModule;
        this.defaultProvider = provider2;
    }

    public static LinkHoldbackExposureModule_ProvidesLogFcLiteExperimentFactory create(LinkHoldbackExposureModule linkHoldbackExposureModule, Provider2 provider2) {
        return new LinkHoldbackExposureModule_ProvidesLogFcLiteExperimentFactory(linkHoldbackExposureModule, provider2);
    }

    public static LogFcLiteExperiment providesLogFcLiteExperiment(LinkHoldbackExposureModule linkHoldbackExposureModule, DefaultLogFcLiteExperiment logFcLiteExperiment) {
        LogFcLiteExperiment providesLogFcLiteExperiment = linkHoldbackExposureModule.providesLogFcLiteExperiment(logFcLiteExperiment);
        ValueBase.p(providesLogFcLiteExperiment);
        return providesLogFcLiteExperiment;
    }

    @Override // app.di.provider.Provider2
    public LogFcLiteExperiment get() {
        return providesLogFcLiteExperiment(this.module, (DefaultLogFcLiteExperiment) this.defaultProvider.get());
    }
}
