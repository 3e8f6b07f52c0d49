/*
 * Assembles a TapToAddHelper from six injected dependencies, among them a coroutine scope, a
 * TapToAddHelper.Factory and payment method metadata. create() captures one provider per
 * dependency without resolving any of them. get() resolves all six, casts each to its expected
 * type and hands them to providesTapToAddHelper. That method leaves the actual construction to
 * EmbeddedActivityModule.Companion.
 */
package com.stripe.android.paymentelement.embedded;

import app.di.provider.Provider2;

import com.stripe.android.common.taptoadd.TapToAddHelper;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.paymentelement.EmbeddedPaymentElement;
import com.stripe.android.paymentsheet.CustomerStateHolder;

import io.sentry.config.ValueBase;

import kotlinx.coroutines.CoroutineScope;

public final class EmbeddedActivityModule_Companion_ProvidesTapToAddHelperFactory implements Provider2 {
  /**
   * One final provider per dependency; each is called again on every get().
   */
  private final Provider2 coroutineScopeProvider;

  private final Provider2 configurationProvider;

  private final Provider2 tapToAddHelperFactoryProvider;

  private final Provider2 embeddedSelectionHolderProvider;

  private final Provider2 customerStateHolderProvider;

  private final Provider2 paymentMethodMetadataProvider;

  /**
   * Private; create() is the only way to obtain an instance.
   */
  private EmbeddedActivityModule_Companion_ProvidesTapToAddHelperFactory(
      Provider2 coroutineScope, Provider2 configuration,
      Provider2 tapToAddHelperFactory, Provider2 embeddedSelectionHolder,
      Provider2 customerStateHolder, Provider2 paymentMethodMetadata) {
    this.coroutineScopeProvider = coroutineScope;
    this.configurationProvider = configuration;
    this.tapToAddHelperFactoryProvider = tapToAddHelperFactory;
    this.embeddedSelectionHolderProvider = embeddedSelectionHolder;
    this.customerStateHolderProvider = customerStateHolder;
    this.paymentMethodMetadataProvider = paymentMethodMetadata;
  }

  @Override
  public TapToAddHelper get() {
    // Providers are invoked in argument order, scope first and metadata last. A provider that
    // yields the wrong type raises ClassCastException, and the providers after a failing one are
    // not called.
    return providesTapToAddHelper((CoroutineScope) coroutineScopeProvider.get(), (EmbeddedPaymentElement.Configuration) configurationProvider.get(), (TapToAddHelper.Factory) tapToAddHelperFactoryProvider.get(), (EmbeddedSelectionHolder) embeddedSelectionHolderProvider.get(), (CustomerStateHolder) customerStateHolderProvider.get(), (PaymentMethodMetadata) paymentMethodMetadataProvider.get());
  }

  /**
   * All six parameters share the type Provider2, so the positional order here must match the
   * constructor and get(); a misplaced provider compiles yet fails when get() casts it.
   */
  public static EmbeddedActivityModule_Companion_ProvidesTapToAddHelperFactory create(
      Provider2 coroutineScope, Provider2 configuration,
      Provider2 tapToAddHelperFactory, Provider2 embeddedSelectionHolder,
      Provider2 customerStateHolder, Provider2 paymentMethodMetadata) {
    return new EmbeddedActivityModule_Companion_ProvidesTapToAddHelperFactory(coroutineScope, configuration, tapToAddHelperFactory, embeddedSelectionHolder, customerStateHolder, paymentMethodMetadata);
  }

  /**
   * Callers that already hold the dependencies can call this and skip the providers; the result
   * still passes through ValueBase.p.
   */
  public static TapToAddHelper providesTapToAddHelper(CoroutineScope coroutineScope,
      EmbeddedPaymentElement.Configuration configuration, TapToAddHelper.Factory tapToAddHelperFactory,
      EmbeddedSelectionHolder embeddedSelectionHolder, CustomerStateHolder customerStateHolder,
      PaymentMethodMetadata paymentMethodMetadata) {
    TapToAddHelper helper = EmbeddedActivityModule.Companion.providesTapToAddHelper(coroutineScope, configuration, tapToAddHelperFactory, embeddedSelectionHolder, customerStateHolder, paymentMethodMetadata);
    ValueBase.p(helper);
    return helper;
  }
}
