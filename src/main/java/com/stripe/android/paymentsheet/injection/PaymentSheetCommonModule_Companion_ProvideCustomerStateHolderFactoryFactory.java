/*
 * Provides CustomerStateHolder.Factory from the companion of PaymentSheetCommonModule and takes no
 * dependencies. create() returns the one shared instance held by InstanceHolder. get() calls the
 * static provideCustomerStateHolderFactory, which fetches the value, passes it through ValueBase.p
 * and returns it.
 */
package com.stripe.android.paymentsheet.injection;

import com.stripe.android.paymentsheet.CustomerStateHolder;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class PaymentSheetCommonModule_Companion_ProvideCustomerStateHolderFactoryFactory implements Provider2 {

    /**
     * INSTANCE is not created until create() first touches this nested class, and JVM class
     * initialization runs only once, so exactly one instance is built.
     */
    public static final class InstanceHolder {
        static final PaymentSheetCommonModule_Companion_ProvideCustomerStateHolderFactoryFactory INSTANCE = new PaymentSheetCommonModule_Companion_ProvideCustomerStateHolderFactoryFactory();

        private InstanceHolder() {
        }
    }

    public static PaymentSheetCommonModule_Companion_ProvideCustomerStateHolderFactoryFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static CustomerStateHolder.Factory provideCustomerStateHolderFactory() {
        CustomerStateHolder.Factory provideCustomerStateHolderFactory = PaymentSheetCommonModule.Companion.provideCustomerStateHolderFactory();
        ValueBase.p(provideCustomerStateHolderFactory);
        return provideCustomerStateHolderFactory;
    }

    @Override // app.di.provider.Provider2
    public CustomerStateHolder.Factory get() {
        return provideCustomerStateHolderFactory();
    }
}
