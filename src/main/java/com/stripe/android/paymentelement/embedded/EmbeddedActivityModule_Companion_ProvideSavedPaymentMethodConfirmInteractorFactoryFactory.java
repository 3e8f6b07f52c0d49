/*
 * Provides a SavedPaymentMethodConfirmInteractor.Factory for the embedded activity's graph. create
 * stores four providers: coroutine scope, payment method metadata, sheet activity state holder and
 * the saved payment method Link form helper. Each get call reads all four and passes them to
 * provideSavedPaymentMethodConfirmInteractorFactory, which asks the module's Companion to build
 * the interactor factory. The result is itself a factory, so this class produces the object that
 * later creates interactors rather than an interactor.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.common.spms.SavedPaymentMethodLinkFormHelper;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.paymentelement.embedded.sheet.SheetActivityStateHolder;
import com.stripe.android.paymentsheet.verticalmode.SavedPaymentMethodConfirmInteractor;

import kotlinx.coroutines.CoroutineScope;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

/**
 * The four fields are set once in the constructor and never changed, so all gets from one instance
 * draw on the same providers.
 */
public final class EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodConfirmInteractorFactoryFactory implements Provider2 {
  private final Provider2<CoroutineScope> coroutineScopeProvider;

  private final Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider;

  private final Provider2<SheetActivityStateHolder> sheetActivityStateHolderProvider;

  private final Provider2<SavedPaymentMethodLinkFormHelper> savedPaymentMethodLinkFormHelperProvider;

  private EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodConfirmInteractorFactoryFactory(
      Provider2<CoroutineScope> coroutineScopeProvider,
      Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider,
      Provider2<SheetActivityStateHolder> sheetActivityStateHolderProvider,
      Provider2<SavedPaymentMethodLinkFormHelper> savedPaymentMethodLinkFormHelperProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
    this.paymentMethodMetadataProvider = paymentMethodMetadataProvider;
    this.sheetActivityStateHolderProvider = sheetActivityStateHolderProvider;
    this.savedPaymentMethodLinkFormHelperProvider = savedPaymentMethodLinkFormHelperProvider;
  }

  @Override
  public SavedPaymentMethodConfirmInteractor.Factory get() {
    // All four providers are read on every call, in the same order as the parameters of the static
    // method.
    return provideSavedPaymentMethodConfirmInteractorFactory(coroutineScopeProvider.get(), paymentMethodMetadataProvider.get(), sheetActivityStateHolderProvider.get(), savedPaymentMethodLinkFormHelperProvider.get());
  }

  /**
   * A new object is made per create call, because each one holds its own four providers.
   */
  public static EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodConfirmInteractorFactoryFactory create(
      Provider2<CoroutineScope> coroutineScopeProvider,
      Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider,
      Provider2<SheetActivityStateHolder> sheetActivityStateHolderProvider,
      Provider2<SavedPaymentMethodLinkFormHelper> savedPaymentMethodLinkFormHelperProvider) {
    return new EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodConfirmInteractorFactoryFactory(coroutineScopeProvider, paymentMethodMetadataProvider, sheetActivityStateHolderProvider, savedPaymentMethodLinkFormHelperProvider);
  }

  /**
   * The four arguments are handed over unchanged, with no checks here. The result goes through
   * ValueBase.p and is returned as is.
   */
  public static SavedPaymentMethodConfirmInteractor.Factory provideSavedPaymentMethodConfirmInteractorFactory(
      CoroutineScope coroutineScope, PaymentMethodMetadata paymentMethodMetadata,
      SheetActivityStateHolder sheetActivityStateHolder,
      SavedPaymentMethodLinkFormHelper savedPaymentMethodLinkFormHelper) {
    SavedPaymentMethodConfirmInteractor.Factory factory = EmbeddedActivityModule.Companion.provideSavedPaymentMethodConfirmInteractorFactory(coroutineScope, paymentMethodMetadata, sheetActivityStateHolder, savedPaymentMethodLinkFormHelper);
    ValueBase.p(factory);
    return factory;
  }
}
