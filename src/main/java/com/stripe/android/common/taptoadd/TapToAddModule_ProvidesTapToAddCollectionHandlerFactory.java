/*
 * Builds a TapToAddCollectionHandler by delegating to a TapToAddModule instance, with its nine
 * dependencies each drawn from its own g_2 at call time. create stores the module and the nine g_2
 * fields through the private constructor. get() calls get() on each field in parameter order,
 * casts each result to its expected type, and passes them all to the static
 * providesTapToAddCollectionHandler, which forwards to the module's method. The static method can
 * also be called directly with values already at hand. Nothing is cached here, so every get()
 * invokes the module method again.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.core.utils.UserFacingLogger;
import com.stripe.android.networking.StripeRepository;
import com.stripe.android.payments.core.analytics.ErrorReporter;
import com.stripe.stripeterminal.external.models.TapToPayUxConfiguration;

import io.sentry.config.ValueBase;

import app.di.provider.g_2;

public final class TapToAddModule_ProvidesTapToAddCollectionHandlerFactory implements g_2 {

    /**
     * Module whose providesTapToAddCollectionHandler does the actual construction; it is fixed at
     * creation and used by every get() call.
     */
    private final TapToAddModule module;

    private final g_2 isStripeTerminalSdkAvailableProvider;

    private final g_2 connectionManagerProvider;

    private final g_2 stripeRepositoryProvider;

    private final g_2 paymentConfigurationProvider;

    private final g_2 terminalWrapperProvider;

    private final g_2 tapToPayUxConfigurationProvider;

    private final g_2 userFacingLoggerProvider;

    private final g_2 errorReporterProvider;

    private final g_2 createCardPresentSetupIntentCallbackRetrieverProvider;

    private TapToAddModule_ProvidesTapToAddCollectionHandlerFactory(TapToAddModule module,
            g_2 isStripeTerminalSdkAvailableProvider, g_2 connectionManagerProvider,
            g_2 stripeRepositoryProvider, g_2 paymentConfigurationProvider,
            g_2 terminalWrapperProvider, g_2 tapToPayUxConfigurationProvider,
            g_2 userFacingLoggerProvider, g_2 errorReporterProvider,
            g_2 createCardPresentSetupIntentCallbackRetrieverProvider) {
        this.module = module;
        this.isStripeTerminalSdkAvailableProvider = isStripeTerminalSdkAvailableProvider;
        this.connectionManagerProvider = connectionManagerProvider;
        this.stripeRepositoryProvider = stripeRepositoryProvider;
        this.paymentConfigurationProvider = paymentConfigurationProvider;
        this.terminalWrapperProvider = terminalWrapperProvider;
        this.tapToPayUxConfigurationProvider = tapToPayUxConfigurationProvider;
        this.userFacingLoggerProvider = userFacingLoggerProvider;
        this.errorReporterProvider = errorReporterProvider;
        this.createCardPresentSetupIntentCallbackRetrieverProvider = createCardPresentSetupIntentCallbackRetrieverProvider;
    }

    /**
     * This is the only public way to build the factory, because the constructor is private. Apart
     * from the module, all arguments share the type g_2, so a swapped pair still compiles and only
     * fails later at the casts in get(); keep the order identical to the constructor's.
     */
    public static TapToAddModule_ProvidesTapToAddCollectionHandlerFactory create(TapToAddModule module,
            g_2 isStripeTerminalSdkAvailableProvider, g_2 connectionManagerProvider,
            g_2 stripeRepositoryProvider, g_2 paymentConfigurationProvider,
            g_2 terminalWrapperProvider, g_2 tapToPayUxConfigurationProvider,
            g_2 userFacingLoggerProvider, g_2 errorReporterProvider,
            g_2 createCardPresentSetupIntentCallbackRetrieverProvider) {
        return new TapToAddModule_ProvidesTapToAddCollectionHandlerFactory(module, isStripeTerminalSdkAvailableProvider, connectionManagerProvider, stripeRepositoryProvider, paymentConfigurationProvider, terminalWrapperProvider, tapToPayUxConfigurationProvider, userFacingLoggerProvider, errorReporterProvider, createCardPresentSetupIntentCallbackRetrieverProvider);
    }

    public static TapToAddCollectionHandler providesTapToAddCollectionHandler(TapToAddModule instance,
            IsStripeTerminalSdkAvailable isStripeTerminalSdkAvailable,
            TapToAddConnectionManager connectionManager, StripeRepository stripeRepository,
            PaymentConfiguration paymentConfiguration, TerminalWrapper terminalWrapper,
            TapToPayUxConfiguration tapToPayUxConfiguration, UserFacingLogger userFacingLogger,
            ErrorReporter errorReporter,
            CreateCardPresentSetupIntentCallbackRetriever createCardPresentSetupIntentCallbackRetriever) {
        // All nine values are passed through unchanged, in the order of the module method's
        // parameters.
        TapToAddCollectionHandler handler = instance.providesTapToAddCollectionHandler(isStripeTerminalSdkAvailable, connectionManager, stripeRepository, paymentConfiguration, terminalWrapper, tapToPayUxConfiguration, userFacingLogger, errorReporter, createCardPresentSetupIntentCallbackRetriever);
        ValueBase.p(handler);
        return handler;
    }

    @Override
    public TapToAddCollectionHandler get() {
        // Each g_2 is resolved once per call, in parameter order. A provider that yields the wrong
        // type fails here with a ClassCastException rather than inside the module.
        return providesTapToAddCollectionHandler(module, ((IsStripeTerminalSdkAvailable) isStripeTerminalSdkAvailableProvider.get()), ((TapToAddConnectionManager) connectionManagerProvider.get()), ((StripeRepository) stripeRepositoryProvider.get()), ((PaymentConfiguration) paymentConfigurationProvider.get()), ((TerminalWrapper) terminalWrapperProvider.get()), ((TapToPayUxConfiguration) tapToPayUxConfigurationProvider.get()), ((UserFacingLogger) userFacingLoggerProvider.get()), ((ErrorReporter) errorReporterProvider.get()), ((CreateCardPresentSetupIntentCallbackRetriever) createCardPresentSetupIntentCallbackRetrieverProvider.get()));
    }
}
