/*
 * Builds the object graph behind the embedded payment sheet screen and hands out its parts.
 * Factory.build rejects missing required arguments, creates one instance of each module and passes
 * everything to EmbeddedSheetComponentImpl. That constructor runs five initialize steps in a fixed
 * order, and each step stores providers in fields that later steps and the nested Link classes
 * read. The sheet activity receives its collaborators through inject, and the view model comes
 * from getViewModel. LinkComponentImpl and LinkAnalyticsComponentImpl are built on demand from the
 * parent's fields, so they depend on the parent having been fully constructed first.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.attestation.analytics.AttestationAnalyticsModule_ProvideAttestationAnalyticsEventsReporter$paymentsheet_releaseFactory;
import com.stripe.android.cards.DefaultCardAccountRangeRepositoryFactory_Factory;
import com.stripe.android.challenge.passive.warmer.PassiveChallengeWarmerModule_ProvidePassiveChallengeWarmerFactory;
import com.stripe.android.common.di.ApplicationIdModule_ProvideApplicationIdFactory;
import com.stripe.android.common.di.ElementsSessionClientParamsModule_ProvideElementsSessionClientParamsFactory;
import com.stripe.android.common.di.MobileSessionIdModule;
import com.stripe.android.common.di.MobileSessionIdModule_MobileSessionIdProviderFactory;
import com.stripe.android.common.spms.DefaultLinkInlineSignupAvailability_Factory;
import com.stripe.android.common.spms.DefaultSavedPaymentMethodLinkFormHelper_Factory;
import com.stripe.android.common.taptoadd.DefaultTapToAddHelper_Factory_Factory;
import com.stripe.android.core.injection.CoreCommonModule;
import com.stripe.android.core.injection.CoreCommonModule_ProvideLocaleFactory;
import com.stripe.android.core.injection.CoreCommonModule_ProvideLoggerFactory;
import com.stripe.android.core.injection.StripeNetworkClientModule;
import com.stripe.android.core.injection.StripeNetworkClientModule_ProvideStripeNetworkClientFactory;
import com.stripe.android.core.networking.ApiRequest_Options_Factory;
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor_Factory;
import com.stripe.android.core.utils.RealUserFacingLogger_Factory;
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher_Factory;
import com.stripe.android.googlepaylauncher.injection.DefaultGooglePayRepositoryFactory_Factory;
import com.stripe.android.googlepaylauncher.injection.GooglePayPaymentMethodLauncherFactory_Impl;
import com.stripe.android.link.LinkActivityContract_Factory;
import com.stripe.android.link.LinkConfiguration;
import com.stripe.android.link.LinkPaymentLauncher_Factory;
import com.stripe.android.link.NativeLinkActivityContract_Factory;
import com.stripe.android.link.RealLinkConfigurationCoordinator_Factory;
import com.stripe.android.link.WebLinkActivityContract_Factory;
import com.stripe.android.link.account.DefaultLinkAccountManager_Factory;
import com.stripe.android.link.account.DefaultLinkAuth_Factory;
import com.stripe.android.link.account.DefaultLinkStore_Factory;
import com.stripe.android.link.account.LinkAccountManager;
import com.stripe.android.link.analytics.DefaultLinkAnalyticsHelper_Factory;
import com.stripe.android.link.analytics.DefaultLinkEventsReporter_Factory;
import com.stripe.android.link.analytics.LinkAnalyticsHelper;
import com.stripe.android.link.attestation.DefaultLinkAttestationCheck_Factory;
import com.stripe.android.link.attestation.LinkAttestationCheck;
import com.stripe.android.link.gate.DefaultLinkGate_Factory;
import com.stripe.android.link.gate.DefaultLinkGate_Factory_Factory;
import com.stripe.android.link.gate.LinkGate;
import com.stripe.android.link.injection.LinkAnalyticsComponent;
import com.stripe.android.link.injection.LinkCommonModule_Companion_ProvideConsumersApiServiceFactory;
import com.stripe.android.link.injection.LinkComponent;
import com.stripe.android.link.injection.LinkInlineSignupAssistedViewModelFactory;
import com.stripe.android.link.injection.LinkInlineSignupAssistedViewModelFactory_Impl;
import com.stripe.android.link.injection.LinkModule_Companion_ProvideLinkLaunchModeFactory;
import com.stripe.android.link.injection.PaymentsIntegrityModule_ProvideIntegrityRequestManagerFactory;
import com.stripe.android.link.repositories.LinkApiRepository_Factory;
import com.stripe.android.link.ui.inline.InlineSignupViewModel_Factory;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.model.PaymentMethodMessagePromotion;
import com.stripe.android.networking.PaymentAnalyticsRequestFactory_Factory;
import com.stripe.android.networking.PaymentElementRequestSurfaceModule;
import com.stripe.android.networking.PaymentElementRequestSurfaceModule_ProvidesRequestSurfaceFactory;
import com.stripe.android.networking.StripeApiRepository_Factory;
import com.stripe.android.paymentelement.EmbeddedPaymentElement;
import com.stripe.android.paymentelement.confirmation.ConfirmationSaver_Factory;
import com.stripe.android.paymentelement.confirmation.DefaultConfirmationHandler_Factory_Factory;
import com.stripe.android.paymentelement.confirmation.DefaultIsEligibleForConfirmationChallenge_Factory;
import com.stripe.android.paymentelement.confirmation.attestation.AttestationConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.attestation.AttestationConfirmationModule_Companion_ProvidesCoroutineScopeFactory;
import com.stripe.android.paymentelement.confirmation.bacs.BacsConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.bacs.BacsConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory;
import com.stripe.android.paymentelement.confirmation.cardart.PaymentOptionCardArtPrefetchConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.cardart.PaymentOptionCardArtPrefetchConfirmationModule_Companion_ProvidesCoroutineScopeFactory;
import com.stripe.android.paymentelement.confirmation.challenge.PassiveChallengeConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.cpms.CustomPaymentMethodConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.cpms.CustomPaymentMethodConfirmationModule_Companion_ProvideConfirmCustomPaymentMethodCallbackFactory;
import com.stripe.android.paymentelement.confirmation.cvc.CvcRecollectionConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.cvc.CvcRecollectionConfirmationModule_Companion_ProvideCvcRecollectionHandlerFactory;
import com.stripe.android.paymentelement.confirmation.cvc.CvcRecollectionConfirmationModule_Companion_ProvideCvcRecollectionLauncherFactoryFactory;
import com.stripe.android.paymentelement.confirmation.epms.ExternalPaymentMethodConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.epms.ExternalPaymentMethodConfirmationModule_Companion_ProvidesExternalPaymentMethodConfirmHandlerFactory;
import com.stripe.android.paymentelement.confirmation.gpay.GooglePayConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.injection.ConfirmationHandlerModule_Companion_ProvidesConfirmationRegistryFactory;
import com.stripe.android.paymentelement.confirmation.injection.ConfirmationHandlerModule_Companion_ProvidesIsCardPaymentMethodFactory;
import com.stripe.android.paymentelement.confirmation.intent.CheckoutSessionConfirmationInterceptor_Factory;
import com.stripe.android.paymentelement.confirmation.intent.CheckoutSessionConfirmationInterceptor_Factory_Impl;
import com.stripe.android.paymentelement.confirmation.intent.ConfirmationTokenConfirmationInterceptor_Factory;
import com.stripe.android.paymentelement.confirmation.intent.ConfirmationTokenConfirmationInterceptor_Factory_Impl;
import com.stripe.android.paymentelement.confirmation.intent.DefaultIntentConfirmationInterceptorFactory_Factory;
import com.stripe.android.paymentelement.confirmation.intent.DeferredIntentCallbackRetriever_Factory;
import com.stripe.android.paymentelement.confirmation.intent.DeferredIntentConfirmationInterceptor_Factory;
import com.stripe.android.paymentelement.confirmation.intent.DeferredIntentConfirmationInterceptor_Factory_Impl;
import com.stripe.android.paymentelement.confirmation.intent.IntentConfirmationModule;
import com.stripe.android.paymentelement.confirmation.intent.IntentConfirmationModule_ProvidesCreateIntentCallbackFactory;
import com.stripe.android.paymentelement.confirmation.intent.IntentConfirmationModule_ProvidesCreateIntentWithConfirmationTokenCallbackFactory;
import com.stripe.android.paymentelement.confirmation.intent.IntentConfirmationModule_ProvidesIntentConfirmationDefinitionFactory;
import com.stripe.android.paymentelement.confirmation.intent.IntentConfirmationModule_ProvidesPreparePaymentMethodHandlerFactory;
import com.stripe.android.paymentelement.confirmation.intent.IntentFirstConfirmationInterceptor_Factory;
import com.stripe.android.paymentelement.confirmation.intent.IntentFirstConfirmationInterceptor_Factory_Impl;
import com.stripe.android.paymentelement.confirmation.intent.SharedPaymentTokenConfirmationInterceptor_Factory;
import com.stripe.android.paymentelement.confirmation.intent.SharedPaymentTokenConfirmationInterceptor_Factory_Impl;
import com.stripe.android.paymentelement.confirmation.link.LinkConfirmationDefinition_Factory;
import com.stripe.android.paymentelement.confirmation.linkinline.LinkInlineSignupConfirmationModule_ProvidesLinkConfirmationDefinitionFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvideConfirmationHandlerFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvideEmbeddedNavigatorFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvideFormInteractorFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvideOnClickOverrideDelegateFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvidePaymentMethodMetadataFlowFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodConfirmInteractorFactoryFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodMutatorFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvideStripeImageLoaderFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvideViewModelScopeFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvidesContextFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvidesLinkAccountHolderFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvidesPaymentMethodMessagePromotionHelperFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvidesTapToAddHelperFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedActivityModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_IoContextFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_ProvideAllowsManualConfirmationFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_ProvideCustomerStateHolderFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_ProvideDurationProviderFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_ProvideEnabledLoggingFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_ProvideEventReporterModeFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_ProvideUiContextFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule_Companion_ProvidesAnalyticEventCallbackFactory;
import com.stripe.android.paymentelement.embedded.EmbeddedFormHelperFactory_Factory;
import com.stripe.android.paymentelement.embedded.EmbeddedLaunchMode;
import com.stripe.android.paymentelement.embedded.EmbeddedSelectionHolder;
import com.stripe.android.paymentelement.embedded.EmbeddedSelectionHolder_Factory;
import com.stripe.android.paymentelement.embedded.form.EmbeddedFormInteractorFactory_Factory;
import com.stripe.android.paymentelement.embedded.manage.DefaultEmbeddedManageScreenInteractorFactory_Factory;
import com.stripe.android.paymentelement.embedded.manage.DefaultEmbeddedUpdateScreenInteractorFactory_Factory;
import com.stripe.android.paymentelement.embedded.manage.InitialManageScreenFactory_Factory;
import com.stripe.android.paymentelement.embedded.manage.ManageSavedPaymentMethodMutatorFactory_Factory;
import com.stripe.android.payments.core.analytics.RealErrorReporter_Factory;
import com.stripe.android.payments.core.injection.PaymentConfigurationModule;
import com.stripe.android.payments.core.injection.PaymentConfigurationModule_ProvidePaymentConfigurationFactory;
import com.stripe.android.payments.core.injection.PaymentConfigurationModule_ProvidePublishableKeyFactory;
import com.stripe.android.payments.core.injection.PaymentConfigurationModule_ProvideStripeAccountIdFactory;
import com.stripe.android.payments.core.injection.StripeRepositoryModule_Companion_ProvidesAnalyticsRequestV2ExecutorFactory;
import com.stripe.android.payments.paymentlauncher.StripePaymentLauncherAssistedFactory_Impl;
import com.stripe.android.payments.paymentlauncher.StripePaymentLauncher_Factory;
import com.stripe.android.paymentsheet.CustomerStateHolder;
import com.stripe.android.paymentsheet.DefaultPaymentOptionCardArtProvider_Factory;
import com.stripe.android.paymentsheet.DefaultPrefsRepository_Factory_Factory;
import com.stripe.android.paymentsheet.PaymentOptionCardArtModule_Companion_ProvidesImageOptimizerFactory;
import com.stripe.android.paymentsheet.analytics.DefaultEventReporter_Factory;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.repositories.CheckoutSessionRepository_Factory;
import com.stripe.android.paymentsheet.repositories.CustomerApiRepository_Factory;
import com.stripe.android.paymentsheet.repositories.DefaultSavedPaymentMethodRepository_Factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.di.provider.b_2;
import app.di.provider.c_2;
import app.di.provider.d_2;
import app.di.provider.g_2;
import app.di.provider.h_2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Holds no state of its own. Its private constructor leaves the static factory method as the only
 * way in, and every graph is reached through the Factory that method returns.
 */
public final class DaggerEmbeddedSheetComponent {
  private DaggerEmbeddedSheetComponent() {
  }

  /**
   * Returns a fresh Factory on each call. Factory keeps no fields, so callers may also keep and
   * reuse one.
   */
  public static EmbeddedSheetComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Turns the ten caller-supplied values into a component. Each call to build produces a separate
   * graph with its own module objects and provider fields. No state is shared between components
   * built from the same Factory.
   */
  public static final class Factory implements EmbeddedSheetComponent.Factory {
    private Factory() {
    }

    /**
     * Seven of the ten arguments are checked for null. hasSavedPaymentMethods is a primitive and
     * cannot be null. statusBarColor and promotion are allowed to be null, and they are wrapped
     * later with d_2.b instead of d_2.a. The null checks run before any module is created, so a
     * bad argument stops the build before any wiring starts.
     */
    @Override
    public EmbeddedSheetComponent build(PaymentMethodMetadata metadata, String selectedPaymentMethodCode,
        boolean hasSavedPaymentMethods, Integer statusBarColor,
        EmbeddedPaymentElement.Configuration configuration, String paymentElementCallbackIdentifier,
        Application application, SavedStateHandle savedStateHandle,
        PaymentMethodMessagePromotion promotion, EmbeddedLaunchMode launchMode) {
      // requireNonNull throws NullPointerException at the first null argument in this order,
      // starting with metadata. No component is created when it throws.
      Objects.requireNonNull(metadata);
      Objects.requireNonNull(selectedPaymentMethodCode);
      Objects.requireNonNull(configuration);
      Objects.requireNonNull(paymentElementCallbackIdentifier);
      Objects.requireNonNull(application);
      Objects.requireNonNull(savedStateHandle);
      Objects.requireNonNull(launchMode);
      // The primitive hasSavedPaymentMethods is autoboxed to Boolean here: true becomes
      // Boolean.TRUE. The six module objects are created fresh for this component alone and are
      // not stored by the Factory.
      return new EmbeddedSheetComponentImpl(new CoreCommonModule(), new PaymentElementRequestSurfaceModule(), new PaymentConfigurationModule(), new StripeNetworkClientModule(), new MobileSessionIdModule(), new IntentConfirmationModule(), metadata, selectedPaymentMethodCode, hasSavedPaymentMethods, statusBarColor, configuration, paymentElementCallbackIdentifier, application, savedStateHandle, promotion, launchMode);
    }
  }

  /**
   * Stores every provider as a package-private field so that LinkComponentImpl and
   * LinkAnalyticsComponentImpl can read parent providers directly. Each field is assigned once,
   * during construction, by one of the initialize methods. A field that is read before its
   * initialize step has run is still null.
   */
  public static final class EmbeddedSheetComponentImpl implements EmbeddedSheetComponent {
    /**
     * Self-reference captured by the anonymous providers in initialize and initialize3. They pass
     * it to the Link factories, which in turn read this component's fields when they build their
     * own graphs.
     */
    private final EmbeddedSheetComponentImpl embeddedSheetComponentImpl = this;

    /**
     * Most fields are typed as g_2, whose get method returns an untyped object. Callers cast that
     * object to the type they need, as injectEmbeddedSheetActivity and the getters do.
     */
    g_2 applicationProvider;
    g_2 attestationConfirmationDefinitionProvider;
    g_2 bacsConfirmationDefinitionProvider;
    g_2 bindLinkEventsReporterProvider;
    g_2 bindLinkRepositoryProvider;
    g_2 bindsEventReporterProvider;
    /**
     * Kept as the concrete interceptor factory type, not g_2, because initialize3 passes it to
     * CheckoutSessionConfirmationInterceptor_Factory_Impl.createFactoryProvider to produce
     * factoryProvider5. The other interceptor fields typed this way follow the same pattern.
     */
    CheckoutSessionConfirmationInterceptor_Factory checkoutSessionConfirmationInterceptorProvider;
    g_2 checkoutSessionRepositoryProvider;
    g_2 configurationProvider;
    g_2 confirmationSaverProvider;
    ConfirmationTokenConfirmationInterceptor_Factory confirmationTokenConfirmationInterceptorProvider;
    g_2 customPaymentMethodConfirmationDefinitionProvider;
    g_2 customerApiRepositoryProvider;
    g_2 cvcRecollectionConfirmationDefinitionProvider;
    g_2 defaultAnalyticsRequestExecutorProvider;
    g_2 defaultCardAccountRangeRepositoryFactoryProvider;
    g_2 defaultEmbeddedManageScreenInteractorFactoryProvider;
    g_2 defaultEmbeddedUpdateScreenInteractorFactoryProvider;
    g_2 defaultEventReporterProvider;
    g_2 defaultGooglePayRepositoryFactoryProvider;
    g_2 defaultIntentConfirmationInterceptorFactoryProvider;
    g_2 defaultIsEligibleForConfirmationChallengeProvider;
    g_2 defaultLinkEventsReporterProvider;
    g_2 defaultLinkInlineSignupAvailabilityProvider;
    g_2 defaultLinkStoreProvider;
    g_2 defaultPaymentOptionCardArtProvider;
    g_2 defaultSavedPaymentMethodLinkFormHelperProvider;
    g_2 defaultSavedPaymentMethodRepositoryProvider;
    g_2 defaultSheetActivityConfirmationHelperProvider;
    g_2 defaultSheetActivityRegistrarProvider;
    g_2 defaultSheetActivityStateHolderProvider;
    g_2 deferredIntentCallbackRetrieverProvider;
    DeferredIntentConfirmationInterceptor_Factory deferredIntentConfirmationInterceptorProvider;
    g_2 embeddedFormHelperFactoryProvider;
    g_2 embeddedFormInteractorFactoryProvider;
    g_2 embeddedSelectionHolderProvider;
    g_2 externalPaymentMethodConfirmationDefinitionProvider;
    /**
     * The numbered fields are told apart only by assignment order. factoryProvider through
     * factoryProvider5 are the intent-first, deferred-intent, confirmation-token,
     * shared-payment-token and checkout-session interceptor factories. factoryProvider6 builds the
     * prefs repository, factoryProvider7 the confirmation handler and factoryProvider8 the
     * tap-to-add helper.
     */
    g_2 factoryProvider;
    g_2 factoryProvider2;
    g_2 factoryProvider3;
    g_2 factoryProvider4;
    g_2 factoryProvider5;
    g_2 factoryProvider6;
    g_2 factoryProvider7;
    g_2 factoryProvider8;
    g_2 formProvider;
    g_2 googlePayConfirmationDefinitionProvider;
    g_2 googlePayPaymentMethodLauncherFactoryProvider;
    GooglePayPaymentMethodLauncher_Factory googlePayPaymentMethodLauncherProvider;
    g_2 hasSavedPaymentMethodsProvider;
    g_2 initialManageScreenFactoryProvider;
    IntentFirstConfirmationInterceptor_Factory intentFirstConfirmationInterceptorProvider;
    g_2 launchModeProvider;
    g_2 linkActivityContractProvider;
    g_2 linkAnalyticsComponentFactoryProvider;
    g_2 linkApiRepositoryProvider;
    g_2 linkComponentFactoryProvider;
    g_2 linkConfirmationDefinitionProvider;
    g_2 linkPaymentLauncherProvider;
    g_2 manageSavedPaymentMethodMutatorFactoryProvider;
    g_2 mobileSessionIdProvider;
    g_2 nativeLinkActivityContractProvider;
    g_2 optionsProvider;
    g_2 passiveChallengeConfirmationDefinitionProvider;
    g_2 paymentAnalyticsRequestFactoryProvider;
    g_2 paymentElementCallbackIdentifierProvider;
    g_2 paymentMethodMetadataProvider;
    g_2 paymentOptionCardArtPrefetchConfirmationDefinitionProvider;
    g_2 promotionProvider;
    g_2 provideAllowsManualConfirmationProvider;
    g_2 provideApplicationIdProvider;
    g_2 provideAttestationAnalyticsEventsReporter$paymentsheet_releaseProvider;
    g_2 provideConfirmCustomPaymentMethodCallbackProvider;
    g_2 provideConfirmationHandlerProvider;
    g_2 provideConsumersApiServiceProvider;
    g_2 provideCustomerStateHolderProvider;
    g_2 provideElementsSessionClientParamsProvider;
    g_2 provideEmbeddedNavigatorProvider;
    g_2 provideFormInteractorProvider;
    g_2 provideIntegrityRequestManagerProvider;
    g_2 provideLocaleProvider;
    g_2 provideLoggerProvider;
    g_2 provideOnClickOverrideDelegateProvider;
    g_2 providePaymentConfigurationProvider;
    g_2 providePaymentMethodMetadataFlowProvider;
    g_2 providePublishableKeyProvider;
    g_2 provideSavedPaymentMethodConfirmInteractorFactoryProvider;
    g_2 provideSavedPaymentMethodMutatorProvider;
    g_2 provideStripeAccountIdProvider;
    g_2 provideStripeImageLoaderProvider;
    g_2 provideStripeNetworkClientProvider;
    g_2 provideUiContextProvider;
    g_2 provideViewModelScopeProvider;
    g_2 providesAnalyticEventCallbackProvider;
    g_2 providesAnalyticsRequestV2ExecutorProvider;
    g_2 providesConfirmationRegistryProvider;
    g_2 providesContextProvider;
    g_2 providesCreateIntentCallbackProvider;
    g_2 providesCreateIntentWithConfirmationTokenCallbackProvider;
    g_2 providesExternalPaymentMethodConfirmHandlerProvider;
    g_2 providesIntentConfirmationDefinitionProvider;
    g_2 providesLinkAccountHolderProvider;
    g_2 providesLinkConfirmationDefinitionProvider;
    g_2 providesPaymentMethodMessagePromotionHelperProvider;
    g_2 providesPreparePaymentMethodHandlerProvider;
    g_2 providesRequestSurfaceProvider;
    g_2 providesTapToAddHelperProvider;
    g_2 realErrorReporterProvider;
    g_2 realLinkConfigurationCoordinatorProvider;
    g_2 realUserFacingLoggerProvider;
    g_2 savedStateHandleProvider;
    g_2 selectedPaymentMethodCodeProvider;
    /**
     * Holds the h_2 returned by setOfConfirmationDefinitionOfAndAndAndBuilder. It collects the
     * eleven confirmation definition providers that feed the confirmation registry.
     */
    g_2 setOfConfirmationDefinitionOfAndAndAndProvider;
    SharedPaymentTokenConfirmationInterceptor_Factory sharedPaymentTokenConfirmationInterceptorProvider;
    g_2 statusBarColorProvider;
    g_2 stripeApiRepositoryProvider;
    g_2 stripePaymentLauncherAssistedFactoryProvider;
    StripePaymentLauncher_Factory stripePaymentLauncherProvider;
    g_2 webLinkActivityContractProvider;

    /**
     * The five initialize calls split the wiring into steps, and each step relies on fields set by
     * the ones before it. For example, initialize2 reads providesContextProvider and
     * realLinkConfigurationCoordinatorProvider from initialize. The module arguments are only
     * forwarded, not kept as fields.
     */
    public EmbeddedSheetComponentImpl(CoreCommonModule coreCommonModule,
        PaymentElementRequestSurfaceModule paymentElementRequestSurfaceModule,
        PaymentConfigurationModule paymentConfigurationModule,
        StripeNetworkClientModule stripeNetworkClientModule,
        MobileSessionIdModule mobileSessionIdModule,
        IntentConfirmationModule intentConfirmationModule, PaymentMethodMetadata metadata,
        String selectedPaymentMethodCode, Boolean hasSavedPaymentMethods, Integer statusBarColor,
        EmbeddedPaymentElement.Configuration configuration, String paymentElementCallbackIdentifier,
        Application application, SavedStateHandle savedStateHandle,
        PaymentMethodMessagePromotion promotion, EmbeddedLaunchMode launchMode) {

      // Must run first. It creates the saved state, selection holder, metadata, context, logger,
      // analytics and event reporter providers that almost every later provider takes as input.
      initialize(coreCommonModule, paymentElementRequestSurfaceModule, paymentConfigurationModule, stripeNetworkClientModule, mobileSessionIdModule, intentConfirmationModule, metadata, selectedPaymentMethodCode, hasSavedPaymentMethods, statusBarColor, configuration, paymentElementCallbackIdentifier, application, savedStateHandle, promotion, launchMode);
      initialize2(coreCommonModule, paymentElementRequestSurfaceModule, paymentConfigurationModule, stripeNetworkClientModule, mobileSessionIdModule, intentConfirmationModule, metadata, selectedPaymentMethodCode, hasSavedPaymentMethods, statusBarColor, configuration, paymentElementCallbackIdentifier, application, savedStateHandle, promotion, launchMode);
      initialize3(coreCommonModule, paymentElementRequestSurfaceModule, paymentConfigurationModule, stripeNetworkClientModule, mobileSessionIdModule, intentConfirmationModule, metadata, selectedPaymentMethodCode, hasSavedPaymentMethods, statusBarColor, configuration, paymentElementCallbackIdentifier, application, savedStateHandle, promotion, launchMode);
      initialize4(coreCommonModule, paymentElementRequestSurfaceModule, paymentConfigurationModule, stripeNetworkClientModule, mobileSessionIdModule, intentConfirmationModule, metadata, selectedPaymentMethodCode, hasSavedPaymentMethods, statusBarColor, configuration, paymentElementCallbackIdentifier, application, savedStateHandle, promotion, launchMode);
      // Runs last because it closes the circular link between the navigator and the update-screen
      // interactor factory. It also assigns the Link repository and events reporter fields that
      // the nested Link components read.
      initialize5(coreCommonModule, paymentElementRequestSurfaceModule, paymentConfigurationModule, stripeNetworkClientModule, mobileSessionIdModule, intentConfirmationModule, metadata, selectedPaymentMethodCode, hasSavedPaymentMethods, statusBarColor, configuration, paymentElementCallbackIdentifier, application, savedStateHandle, promotion, launchMode);
    }

    /**
     * Sets up the base of the graph: the view-model scope, the wrapped constructor arguments, the
     * selection and customer state holders, the context and logger, both analytics executors, the
     * event reporter and the Link configuration coordinator. Statement order follows data flow,
     * since each factory call receives providers that must already be assigned.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final CoreCommonModule coreCommonModule,
        final PaymentElementRequestSurfaceModule paymentElementRequestSurfaceModule,
        final PaymentConfigurationModule paymentConfigurationModule,
        final StripeNetworkClientModule stripeNetworkClientModule,
        final MobileSessionIdModule mobileSessionIdModule,
        final IntentConfirmationModule intentConfirmationModule, PaymentMethodMetadata metadata,
        String selectedPaymentMethodCode, Boolean hasSavedPaymentMethods, Integer statusBarColor,
        EmbeddedPaymentElement.Configuration configuration, String paymentElementCallbackIdentifier,
        Application application, SavedStateHandle savedStateHandle,
        PaymentMethodMessagePromotion promotion, EmbeddedLaunchMode launchMode) {
      // The view-model scope is read by the confirmation handler, the tap-to-add helper, the state
      // holder, the form and manage interactors, the navigator and getViewModel. All of them share
      // this one field.
      this.provideViewModelScopeProvider = c_2.b(EmbeddedActivityModule_Companion_ProvideViewModelScopeFactory.create());
      // Each caller-supplied value is wrapped so it can be passed where a provider is expected.
      // The same savedStateHandle feeds the selection holder, the customer state holder, the form
      // helper factory, the confirmation handler, the tap-to-add helper and the Link account
      // holder.
      this.savedStateHandleProvider = d_2.a(savedStateHandle);
      // Depends on savedStateHandleProvider, so it has to come after it. The customer state
      // holder, the form and manage interactors, the confirmation helper and the activity
      // injection all read this one selection holder field.
      this.embeddedSelectionHolderProvider = c_2.b(EmbeddedSelectionHolder_Factory.create(savedStateHandleProvider));
      this.paymentMethodMetadataProvider = d_2.a(metadata);
      // Derives a metadata flow from the single PaymentMethodMetadata passed to build. Only the
      // customer state holder consumes this flow; the other collaborators take
      // paymentMethodMetadataProvider directly.
      this.providePaymentMethodMetadataFlowProvider = EmbeddedActivityModule_Companion_ProvidePaymentMethodMetadataFlowFactory.create(paymentMethodMetadataProvider);
      // Combines the saved state, the selection holder and the metadata flow, all assigned just
      // above. This wrapped holder is what the activity, getCustomerStateHolder and the
      // manage-screen classes receive.
      this.provideCustomerStateHolderProvider = c_2.b(EmbeddedCommonModule_Companion_ProvideCustomerStateHolderFactory.create(savedStateHandleProvider, embeddedSelectionHolderProvider, providePaymentMethodMetadataFlowProvider));
      this.applicationProvider = d_2.a(application);
      // The context is derived from the application. Configuration, analytics, the API repository,
      // Google Pay, the image loader and the Link store all read it.
      this.providesContextProvider = EmbeddedActivityModule_Companion_ProvidesContextFactory.create(applicationProvider);
      // Builds the logger from the core module and the embedded module's enabled-logging flag. The
      // same flag is passed to StripePaymentLauncher in initialize3.
      this.provideLoggerProvider = CoreCommonModule_ProvideLoggerFactory.create(coreCommonModule, EmbeddedCommonModule_Companion_ProvideEnabledLoggingFactory.create());
      this.defaultAnalyticsRequestExecutorProvider = DefaultAnalyticsRequestExecutor_Factory.create(provideLoggerProvider, EmbeddedCommonModule_Companion_IoContextFactory.create());
      // A second analytics executor, separate from defaultAnalyticsRequestExecutorProvider. The
      // event reporter receives both of them.
      this.providesAnalyticsRequestV2ExecutorProvider = StripeRepositoryModule_Companion_ProvidesAnalyticsRequestV2ExecutorFactory.create(providesContextProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), provideLoggerProvider);
      this.providePaymentConfigurationProvider = PaymentConfigurationModule_ProvidePaymentConfigurationFactory.create(paymentConfigurationModule, providesContextProvider);
      // The publishable key is read through the payment configuration, which is read from the
      // context. That gives a three-step chain: context, then configuration, then key.
      this.providePublishableKeyProvider = PaymentConfigurationModule_ProvidePublishableKeyFactory.create(paymentConfigurationModule, providePaymentConfigurationProvider);
      // Builds analytics requests from the context, the publishable key and product-usage tokens.
      // The error reporter, Google Pay, attestation and Link events all share this request
      // factory.
      this.paymentAnalyticsRequestFactoryProvider = PaymentAnalyticsRequestFactory_Factory.create(providesContextProvider, providePublishableKeyProvider, EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory.create());
      this.paymentElementCallbackIdentifierProvider = d_2.a(paymentElementCallbackIdentifier);
      // Looks up the analytic event callback by the callback identifier passed to build.
      // External-method, custom-method and intent callbacks are resolved the same way in later
      // steps.
      this.providesAnalyticEventCallbackProvider = EmbeddedCommonModule_Companion_ProvidesAnalyticEventCallbackFactory.create(paymentElementCallbackIdentifierProvider);
      this.realUserFacingLoggerProvider = RealUserFacingLogger_Factory.create(providesContextProvider);
      // The event reporter takes ten inputs, including both analytics executors, the request
      // factory, the duration provider and the metadata. Because of that it is assigned only after
      // all of them.
      this.defaultEventReporterProvider = DefaultEventReporter_Factory.create(providesContextProvider, EmbeddedCommonModule_Companion_ProvideEventReporterModeFactory.create(), defaultAnalyticsRequestExecutorProvider, providesAnalyticsRequestV2ExecutorProvider, paymentAnalyticsRequestFactoryProvider, EmbeddedCommonModule_Companion_ProvideDurationProviderFactory.create(), providesAnalyticEventCallbackProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), realUserFacingLoggerProvider, paymentMethodMetadataProvider);
      // Other providers read this wrapped field, never defaultEventReporterProvider directly. This
      // field is what injectEmbeddedSheetActivity casts to EventReporter.
      this.bindsEventReporterProvider = c_2.b(defaultEventReporterProvider);
      this.launchModeProvider = d_2.a(launchMode);
      this.selectedPaymentMethodCodeProvider = d_2.a(selectedPaymentMethodCode);
      this.hasSavedPaymentMethodsProvider = d_2.a(hasSavedPaymentMethods);
      // Each call to get builds a new LinkComponentFactory around this component. The factory only
      // holds that reference, so repeated calls give equal-behaving factories with no shared Link
      // state beyond the parent's fields.
      this.linkComponentFactoryProvider = new g_2() {
        @Override
        public LinkComponent.Factory get() {
          return new LinkComponentFactory(embeddedSheetComponentImpl);
        }
      };
      // The coordinator receives the factory provider rather than a LinkComponent.
      // LinkComponentImpl reads parent fields such as bindLinkRepositoryProvider that are only
      // assigned in initialize5, so a LinkComponent must not be created before this constructor
      // has returned.
      this.realLinkConfigurationCoordinatorProvider = c_2.b(RealLinkConfigurationCoordinator_Factory.create(linkComponentFactoryProvider));
      // The request surface comes from the module created in Factory.build. The card range
      // repository, the API repository, the native Link contract and the Link API repository all
      // share it.
      this.providesRequestSurfaceProvider = PaymentElementRequestSurfaceModule_ProvidesRequestSurfaceFactory.create(paymentElementRequestSurfaceModule);
    }

    /**
     * Wires the form helper factory and the intent confirmation pieces. These are the three
     * merchant callbacks, the error reporter, the API request options, the deferred-intent
     * callback retriever, the first four interceptor factories, the API repository and the inputs
     * the checkout session repository needs in initialize3.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final CoreCommonModule coreCommonModule,
        final PaymentElementRequestSurfaceModule paymentElementRequestSurfaceModule,
        final PaymentConfigurationModule paymentConfigurationModule,
        final StripeNetworkClientModule stripeNetworkClientModule,
        final MobileSessionIdModule mobileSessionIdModule,
        final IntentConfirmationModule intentConfirmationModule, PaymentMethodMetadata metadata,
        String selectedPaymentMethodCode, Boolean hasSavedPaymentMethods, Integer statusBarColor,
        EmbeddedPaymentElement.Configuration configuration, String paymentElementCallbackIdentifier,
        Application application, SavedStateHandle savedStateHandle,
        PaymentMethodMessagePromotion promotion, EmbeddedLaunchMode launchMode) {
      this.defaultCardAccountRangeRepositoryFactoryProvider = DefaultCardAccountRangeRepositoryFactory_Factory.create(providesContextProvider, EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory.create(), providesRequestSurfaceProvider, defaultAnalyticsRequestExecutorProvider);
      // Reads the Link coordinator and selection holder from initialize, so it cannot move
      // earlier. The selected payment method code also reaches the form helper factory through
      // this call.
      this.embeddedFormHelperFactoryProvider = EmbeddedFormHelperFactory_Factory.create(realLinkConfigurationCoordinatorProvider, embeddedSelectionHolderProvider, defaultCardAccountRangeRepositoryFactoryProvider, savedStateHandleProvider, selectedPaymentMethodCodeProvider);
      this.configurationProvider = d_2.a(configuration);
      // The click override delegate is shared by the state holder and the confirmation helper,
      // which both read this one field.
      this.provideOnClickOverrideDelegateProvider = c_2.b(EmbeddedActivityModule_Companion_ProvideOnClickOverrideDelegateFactory.create());
      // The create-intent callback, the confirmation-token callback and the prepare-payment-method
      // handler are all looked up through the same callback identifier. They are then combined by
      // the deferred callback retriever.
      this.providesCreateIntentCallbackProvider = IntentConfirmationModule_ProvidesCreateIntentCallbackFactory.create(intentConfirmationModule, paymentElementCallbackIdentifierProvider);
      this.providesCreateIntentWithConfirmationTokenCallbackProvider = IntentConfirmationModule_ProvidesCreateIntentWithConfirmationTokenCallbackFactory.create(intentConfirmationModule, paymentElementCallbackIdentifierProvider);
      this.providesPreparePaymentMethodHandlerProvider = IntentConfirmationModule_ProvidesPreparePaymentMethodHandlerFactory.create(intentConfirmationModule, paymentElementCallbackIdentifierProvider);
      // The error reporter is built from the analytics executor and request factory. Nearly every
      // later repository, interceptor and confirmation definition reports through it.
      this.realErrorReporterProvider = RealErrorReporter_Factory.create(defaultAnalyticsRequestExecutorProvider, paymentAnalyticsRequestFactoryProvider);
      this.provideStripeAccountIdProvider = PaymentConfigurationModule_ProvideStripeAccountIdFactory.create(paymentConfigurationModule, providePaymentConfigurationProvider);
      // The request options pair the publishable key with the connected account id, both read from
      // the payment configuration. Each interceptor and the callback retriever receive these
      // options.
      this.optionsProvider = ApiRequest_Options_Factory.create(providePublishableKeyProvider, provideStripeAccountIdProvider);
      this.deferredIntentCallbackRetrieverProvider = DeferredIntentCallbackRetriever_Factory.create(providesCreateIntentCallbackProvider, providesCreateIntentWithConfirmationTokenCallbackProvider, providesPreparePaymentMethodHandlerProvider, realErrorReporterProvider, optionsProvider);
      this.intentFirstConfirmationInterceptorProvider = IntentFirstConfirmationInterceptor_Factory.create(optionsProvider);
      // createFactoryProvider turns the concrete interceptor factory into a provider of an
      // assisted factory. The same two-step pattern gives factoryProvider2 through
      // factoryProvider5.
      this.factoryProvider = IntentFirstConfirmationInterceptor_Factory_Impl.createFactoryProvider(intentFirstConfirmationInterceptorProvider);
      // The API repository takes eight inputs, including the IO context, the product-usage tokens
      // and the logger. The deferred-intent, confirmation-token, shared-payment-token and
      // checkout-session interceptors, the web Link contract, the customer repository and the Link
      // API repository all use it.
      this.stripeApiRepositoryProvider = StripeApiRepository_Factory.create(providesContextProvider, providePublishableKeyProvider, providesRequestSurfaceProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory.create(), paymentAnalyticsRequestFactoryProvider, defaultAnalyticsRequestExecutorProvider, provideLoggerProvider);
      this.provideAllowsManualConfirmationProvider = c_2.b(EmbeddedCommonModule_Companion_ProvideAllowsManualConfirmationFactory.create());
      // Only the deferred-intent interceptor receives the allows-manual-confirmation flag. The
      // other interceptors get the repository and options but not this flag.
      this.deferredIntentConfirmationInterceptorProvider = DeferredIntentConfirmationInterceptor_Factory.create(stripeApiRepositoryProvider, optionsProvider, provideAllowsManualConfirmationProvider);
      this.factoryProvider2 = DeferredIntentConfirmationInterceptor_Factory_Impl.createFactoryProvider(deferredIntentConfirmationInterceptorProvider);
      this.confirmationTokenConfirmationInterceptorProvider = ConfirmationTokenConfirmationInterceptor_Factory.create(providesContextProvider, stripeApiRepositoryProvider, optionsProvider, realUserFacingLoggerProvider);
      this.factoryProvider3 = ConfirmationTokenConfirmationInterceptor_Factory_Impl.createFactoryProvider(confirmationTokenConfirmationInterceptorProvider);
      this.sharedPaymentTokenConfirmationInterceptorProvider = SharedPaymentTokenConfirmationInterceptor_Factory.create(realErrorReporterProvider, stripeApiRepositoryProvider, optionsProvider);
      this.factoryProvider4 = SharedPaymentTokenConfirmationInterceptor_Factory_Impl.createFactoryProvider(sharedPaymentTokenConfirmationInterceptorProvider);
      this.provideApplicationIdProvider = ApplicationIdModule_ProvideApplicationIdFactory.create(applicationProvider);
      this.mobileSessionIdProvider = MobileSessionIdModule_MobileSessionIdProviderFactory.create(mobileSessionIdModule);
      // Client params combine the application id with the mobile session id from the session
      // module. The checkout session repository in initialize3 needs them, along with the network
      // client built next.
      this.provideElementsSessionClientParamsProvider = ElementsSessionClientParamsModule_ProvideElementsSessionClientParamsFactory.create(provideApplicationIdProvider, mobileSessionIdProvider);
      this.provideStripeNetworkClientProvider = StripeNetworkClientModule_ProvideStripeNetworkClientFactory.create(stripeNetworkClientModule, provideLoggerProvider, EmbeddedCommonModule_Companion_IoContextFactory.create());
    }

    /**
     * Finishes the intent confirmation definition and builds most confirmation definitions for the
     * registry. These cover Link inline signup, CVC recollection, card art prefetch, attestation,
     * passive challenge, Bacs, external methods and custom methods. It also sets up the Link store
     * and the Link analytics factory that later steps share.
     */
    @SuppressWarnings("unchecked")
    private void initialize3(final CoreCommonModule coreCommonModule,
        final PaymentElementRequestSurfaceModule paymentElementRequestSurfaceModule,
        final PaymentConfigurationModule paymentConfigurationModule,
        final StripeNetworkClientModule stripeNetworkClientModule,
        final MobileSessionIdModule mobileSessionIdModule,
        final IntentConfirmationModule intentConfirmationModule, PaymentMethodMetadata metadata,
        String selectedPaymentMethodCode, Boolean hasSavedPaymentMethods, Integer statusBarColor,
        EmbeddedPaymentElement.Configuration configuration, String paymentElementCallbackIdentifier,
        Application application, SavedStateHandle savedStateHandle,
        PaymentMethodMessagePromotion promotion, EmbeddedLaunchMode launchMode) {
      // Needs the client params and network client assigned at the end of initialize2. The saved
      // payment method repository in initialize5 reuses this same checkout repository.
      this.checkoutSessionRepositoryProvider = CheckoutSessionRepository_Factory.create(provideElementsSessionClientParamsProvider, provideStripeNetworkClientProvider, providePublishableKeyProvider, provideStripeAccountIdProvider);
      this.checkoutSessionConfirmationInterceptorProvider = CheckoutSessionConfirmationInterceptor_Factory.create(providesContextProvider, stripeApiRepositoryProvider, checkoutSessionRepositoryProvider, optionsProvider);
      this.factoryProvider5 = CheckoutSessionConfirmationInterceptor_Factory_Impl.createFactoryProvider(checkoutSessionConfirmationInterceptorProvider);
      // Receives the callback retriever and the five interceptor factories in a fixed order,
      // factoryProvider through factoryProvider5. Swapping two of them would hand the default
      // factory the wrong interceptor kind.
      this.defaultIntentConfirmationInterceptorFactoryProvider = DefaultIntentConfirmationInterceptorFactory_Factory.create(deferredIntentCallbackRetrieverProvider, factoryProvider, factoryProvider2, factoryProvider3, factoryProvider4, factoryProvider5);
      this.stripePaymentLauncherProvider = StripePaymentLauncher_Factory.create(EmbeddedCommonModule_Companion_ProvideEnabledLoggingFactory.create(), EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory.create());
      this.stripePaymentLauncherAssistedFactoryProvider = StripePaymentLauncherAssistedFactory_Impl.createFactoryProvider(stripePaymentLauncherProvider);
      // Uses d_2.b, as promotion does in initialize4. These are the two arguments Factory.build
      // does not null-check, so a null status bar color reaches this provider unchanged.
      this.statusBarColorProvider = d_2.b(statusBarColor);
      // The intent confirmation definition combines the interceptor factory, the payment launcher
      // factory, the status bar color and the payment configuration. It is the first entry added
      // to the confirmation definition set.
      this.providesIntentConfirmationDefinitionProvider = IntentConfirmationModule_ProvidesIntentConfirmationDefinitionFactory.create(intentConfirmationModule, defaultIntentConfirmationInterceptorFactoryProvider, stripePaymentLauncherAssistedFactoryProvider, statusBarColorProvider, providePaymentConfigurationProvider);
      // One Link store is read by the inline-signup confirmation definition, the Link payment
      // launcher and the Link confirmation definition.
      this.defaultLinkStoreProvider = c_2.b(DefaultLinkStore_Factory.create(providesContextProvider));
      // Like the Link component provider, each get returns a new LinkAnalyticsComponentFactory
      // around this component. LinkAnalyticsComponentImpl then reads
      // bindLinkEventsReporterProvider from the parent.
      this.linkAnalyticsComponentFactoryProvider = new g_2() {
        @Override
        public LinkAnalyticsComponent.Factory get() {
          return new LinkAnalyticsComponentFactory(embeddedSheetComponentImpl);
        }
      };
      // The inline-signup definition shares the Link coordinator built in initialize with the form
      // helper factory. Both therefore reach LinkComponents through the same factory provider.
      this.providesLinkConfirmationDefinitionProvider = LinkInlineSignupConfirmationModule_ProvidesLinkConfirmationDefinitionFactory.create(defaultLinkStoreProvider, realLinkConfigurationCoordinatorProvider, linkAnalyticsComponentFactoryProvider);
      this.cvcRecollectionConfirmationDefinitionProvider = CvcRecollectionConfirmationDefinition_Factory.create(CvcRecollectionConfirmationModule_Companion_ProvideCvcRecollectionHandlerFactory.create(), CvcRecollectionConfirmationModule_Companion_ProvideCvcRecollectionLauncherFactoryFactory.create());
      this.provideStripeImageLoaderProvider = c_2.b(EmbeddedActivityModule_Companion_ProvideStripeImageLoaderFactory.create(providesContextProvider));
      this.defaultPaymentOptionCardArtProvider = DefaultPaymentOptionCardArtProvider_Factory.create(PaymentOptionCardArtModule_Companion_ProvidesImageOptimizerFactory.create());
      // Prefetching card art uses the shared image loader, its own coroutine scope from the
      // prefetch module, the card art provider, the IO context and the error reporter.
      this.paymentOptionCardArtPrefetchConfirmationDefinitionProvider = PaymentOptionCardArtPrefetchConfirmationDefinition_Factory.create(provideStripeImageLoaderProvider, PaymentOptionCardArtPrefetchConfirmationModule_Companion_ProvidesCoroutineScopeFactory.create(), defaultPaymentOptionCardArtProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), realErrorReporterProvider);
      this.provideIntegrityRequestManagerProvider = PaymentsIntegrityModule_ProvideIntegrityRequestManagerFactory.create(applicationProvider);
      this.provideAttestationAnalyticsEventsReporter$paymentsheet_releaseProvider = AttestationAnalyticsModule_ProvideAttestationAnalyticsEventsReporter$paymentsheet_releaseFactory.create(defaultAnalyticsRequestExecutorProvider, paymentAnalyticsRequestFactoryProvider, EmbeddedCommonModule_Companion_ProvideDurationProviderFactory.create());
      // One eligibility check, based on whether the payment method is a card, is shared by the
      // attestation definition and the passive challenge definition that follow.
      this.defaultIsEligibleForConfirmationChallengeProvider = DefaultIsEligibleForConfirmationChallenge_Factory.create(ConfirmationHandlerModule_Companion_ProvidesIsCardPaymentMethodFactory.create());
      // The attestation definition takes nine inputs, among them the integrity request manager,
      // its own coroutine scope, the attestation analytics reporter, the publishable key and the
      // application id.
      this.attestationConfirmationDefinitionProvider = AttestationConfirmationDefinition_Factory.create(realErrorReporterProvider, provideIntegrityRequestManagerProvider, AttestationConfirmationModule_Companion_ProvidesCoroutineScopeFactory.create(), EmbeddedCommonModule_Companion_IoContextFactory.create(), provideAttestationAnalyticsEventsReporter$paymentsheet_releaseProvider, providePublishableKeyProvider, EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory.create(), provideApplicationIdProvider, defaultIsEligibleForConfirmationChallengeProvider);
      this.passiveChallengeConfirmationDefinitionProvider = PassiveChallengeConfirmationDefinition_Factory.create(realErrorReporterProvider, PassiveChallengeWarmerModule_ProvidePassiveChallengeWarmerFactory.create(), providePublishableKeyProvider, EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory.create(), defaultIsEligibleForConfirmationChallengeProvider);
      this.bacsConfirmationDefinitionProvider = BacsConfirmationDefinition_Factory.create(BacsConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory.create());
      this.providesExternalPaymentMethodConfirmHandlerProvider = ExternalPaymentMethodConfirmationModule_Companion_ProvidesExternalPaymentMethodConfirmHandlerFactory.create(paymentElementCallbackIdentifierProvider);
      // The external-method definition receives the callback identifier twice: once directly, and
      // once inside the confirm handler derived from it above. The custom-method definition below
      // is wired the same way.
      this.externalPaymentMethodConfirmationDefinitionProvider = ExternalPaymentMethodConfirmationDefinition_Factory.create(paymentElementCallbackIdentifierProvider, providesExternalPaymentMethodConfirmHandlerProvider, realErrorReporterProvider);
      this.provideConfirmCustomPaymentMethodCallbackProvider = CustomPaymentMethodConfirmationModule_Companion_ProvideConfirmCustomPaymentMethodCallbackFactory.create(paymentElementCallbackIdentifierProvider);
      this.customPaymentMethodConfirmationDefinitionProvider = CustomPaymentMethodConfirmationDefinition_Factory.create(paymentElementCallbackIdentifierProvider, provideConfirmCustomPaymentMethodCallbackProvider, realErrorReporterProvider);
    }

    /**
     * Builds the Google Pay and Link definitions and then the set of all eleven definitions. On
     * top of that set it builds the confirmation registry, the confirmation handler, the
     * tap-to-add helper, the state holder, the form interactor and the confirmation helper.
     * Everything after the set depends on it, directly or through the handler.
     */
    @SuppressWarnings("unchecked")
    private void initialize4(final CoreCommonModule coreCommonModule,
        final PaymentElementRequestSurfaceModule paymentElementRequestSurfaceModule,
        final PaymentConfigurationModule paymentConfigurationModule,
        final StripeNetworkClientModule stripeNetworkClientModule,
        final MobileSessionIdModule mobileSessionIdModule,
        final IntentConfirmationModule intentConfirmationModule, PaymentMethodMetadata metadata,
        String selectedPaymentMethodCode, Boolean hasSavedPaymentMethods, Integer statusBarColor,
        EmbeddedPaymentElement.Configuration configuration, String paymentElementCallbackIdentifier,
        Application application, SavedStateHandle savedStateHandle,
        PaymentMethodMessagePromotion promotion, EmbeddedLaunchMode launchMode) {
      this.defaultGooglePayRepositoryFactoryProvider = DefaultGooglePayRepositoryFactory_Factory.create(providesContextProvider, provideLoggerProvider, realErrorReporterProvider);
      this.googlePayPaymentMethodLauncherProvider = GooglePayPaymentMethodLauncher_Factory.create(providesContextProvider, defaultGooglePayRepositoryFactoryProvider, paymentAnalyticsRequestFactoryProvider, defaultAnalyticsRequestExecutorProvider);
      // As with the interceptors, the concrete Google Pay launcher factory is turned into an
      // assisted factory provider, and the Google Pay confirmation definition consumes that
      // provider.
      this.googlePayPaymentMethodLauncherFactoryProvider = GooglePayPaymentMethodLauncherFactory_Impl.createFactoryProvider(googlePayPaymentMethodLauncherProvider);
      this.googlePayConfirmationDefinitionProvider = GooglePayConfirmationDefinition_Factory.create(googlePayPaymentMethodLauncherFactoryProvider, realUserFacingLoggerProvider);
      this.nativeLinkActivityContractProvider = NativeLinkActivityContract_Factory.create(paymentElementCallbackIdentifierProvider, providesRequestSurfaceProvider);
      this.webLinkActivityContractProvider = WebLinkActivityContract_Factory.create(stripeApiRepositoryProvider, realErrorReporterProvider);
      // The Link activity contract chooses among the native contract, the web contract and a gate
      // factory. The web contract depends on the API repository from initialize2.
      this.linkActivityContractProvider = LinkActivityContract_Factory.create(nativeLinkActivityContractProvider, webLinkActivityContractProvider, DefaultLinkGate_Factory_Factory.create());
      this.linkPaymentLauncherProvider = c_2.b(LinkPaymentLauncher_Factory.create(linkAnalyticsComponentFactoryProvider, paymentElementCallbackIdentifierProvider, linkActivityContractProvider, defaultLinkStoreProvider));
      // The Link account holder is backed by the saved state handle. LinkComponentImpl hands it to
      // every Link account manager, so all Link components of this sheet share one holder.
      this.providesLinkAccountHolderProvider = c_2.b(EmbeddedActivityModule_Companion_ProvidesLinkAccountHolderFactory.create(savedStateHandleProvider));
      this.linkConfirmationDefinitionProvider = LinkConfirmationDefinition_Factory.create(linkPaymentLauncherProvider, defaultLinkStoreProvider, providesLinkAccountHolderProvider);
      // Must follow the assignment of all eleven definition providers, the last of which is
      // linkConfirmationDefinitionProvider just above. Any of them still null here would be added
      // to the set as null.
      this.setOfConfirmationDefinitionOfAndAndAndProvider = setOfConfirmationDefinitionOfAndAndAndBuilder(coreCommonModule, paymentElementRequestSurfaceModule, paymentConfigurationModule, stripeNetworkClientModule, mobileSessionIdModule, intentConfirmationModule, metadata, selectedPaymentMethodCode, hasSavedPaymentMethods, statusBarColor, configuration, paymentElementCallbackIdentifier, application, savedStateHandle, promotion, launchMode);
      this.providesConfirmationRegistryProvider = ConfirmationHandlerModule_Companion_ProvidesConfirmationRegistryFactory.create(setOfConfirmationDefinitionOfAndAndAndProvider);
      this.factoryProvider6 = DefaultPrefsRepository_Factory_Factory.create(providesContextProvider, EmbeddedCommonModule_Companion_IoContextFactory.create());
      // The confirmation saver uses a prefs repository factory built from the context and the IO
      // context, and the confirmation handler factory below receives it.
      this.confirmationSaverProvider = ConfirmationSaver_Factory.create(factoryProvider6);
      this.factoryProvider7 = DefaultConfirmationHandler_Factory_Factory.create(providesConfirmationRegistryProvider, savedStateHandleProvider, realErrorReporterProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), provideLoggerProvider, confirmationSaverProvider);
      // Binds the handler factory to the view-model scope. The state holder, the confirmation
      // helper and the activity registrar all read this one field.
      this.provideConfirmationHandlerProvider = c_2.b(EmbeddedActivityModule_Companion_ProvideConfirmationHandlerFactory.create(factoryProvider7, provideViewModelScopeProvider));
      this.factoryProvider8 = DefaultTapToAddHelper_Factory_Factory.create(providesContextProvider, EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory.create(), paymentElementCallbackIdentifierProvider, bindsEventReporterProvider, savedStateHandleProvider, EmbeddedCommonModule_Companion_ProvideEventReporterModeFactory.create());
      // The tap-to-add helper combines the scope, the configuration, its factory, the selection
      // and customer state holders, and the metadata. The state holder, the form interactor and
      // the registrar read it.
      this.providesTapToAddHelperProvider = c_2.b(EmbeddedActivityModule_Companion_ProvidesTapToAddHelperFactory.create(provideViewModelScopeProvider, configurationProvider, factoryProvider8, embeddedSelectionHolderProvider, provideCustomerStateHolderProvider, paymentMethodMetadataProvider));
      // The state holder takes ten inputs, including the confirmation handler and the tap-to-add
      // helper. It is built only after both exist and is injected into the activity as
      // SheetActivityStateHolder.
      this.defaultSheetActivityStateHolderProvider = c_2.b(DefaultSheetActivityStateHolder_Factory.create(paymentMethodMetadataProvider, embeddedSelectionHolderProvider, configurationProvider, provideOnClickOverrideDelegateProvider, bindsEventReporterProvider, provideViewModelScopeProvider, provideConfirmationHandlerProvider, providesTapToAddHelperProvider, provideCustomerStateHolderProvider, launchModeProvider));
      this.promotionProvider = d_2.b(promotion);
      this.providesPaymentMethodMessagePromotionHelperProvider = EmbeddedActivityModule_Companion_ProvidesPaymentMethodMessagePromotionHelperFactory.create(promotionProvider, bindsEventReporterProvider);
      // The form interactor factory receives the selected code and the saved-methods flag passed
      // to build, together with the state holder, the tap-to-add helper and the promotion helper.
      // It is wrapped and stored as provideFormInteractorProvider next.
      this.embeddedFormInteractorFactoryProvider = EmbeddedFormInteractorFactory_Factory.create(paymentMethodMetadataProvider, selectedPaymentMethodCodeProvider, hasSavedPaymentMethodsProvider, embeddedSelectionHolderProvider, embeddedFormHelperFactoryProvider, provideViewModelScopeProvider, defaultSheetActivityStateHolderProvider, providesTapToAddHelperProvider, bindsEventReporterProvider, providesPaymentMethodMessagePromotionHelperProvider);
      this.provideFormInteractorProvider = c_2.b(EmbeddedActivityModule_Companion_ProvideFormInteractorFactory.create(embeddedFormInteractorFactoryProvider));
      // The confirmation helper needs the same handler, selection holder, state holder and launch
      // mode as the state holder. It is consumed only by the form screen provider in initialize5.
      this.defaultSheetActivityConfirmationHelperProvider = DefaultSheetActivityConfirmationHelper_Factory.create(paymentMethodMetadataProvider, provideConfirmationHandlerProvider, configurationProvider, embeddedSelectionHolderProvider, defaultSheetActivityStateHolderProvider, provideOnClickOverrideDelegateProvider, bindsEventReporterProvider, provideCustomerStateHolderProvider, provideViewModelScopeProvider, launchModeProvider);
      this.defaultLinkInlineSignupAvailabilityProvider = DefaultLinkInlineSignupAvailability_Factory.create(paymentMethodMetadataProvider);
    }

    /**
     * Builds the form screen, the customer and saved payment method repositories, the manage and
     * update screen pieces and the navigator. It also builds the registrar, and the Link
     * repository and events reporter that the nested Link components read from this component.
     */
    @SuppressWarnings("unchecked")
    private void initialize5(final CoreCommonModule coreCommonModule,
        final PaymentElementRequestSurfaceModule paymentElementRequestSurfaceModule,
        final PaymentConfigurationModule paymentConfigurationModule,
        final StripeNetworkClientModule stripeNetworkClientModule,
        final MobileSessionIdModule mobileSessionIdModule,
        final IntentConfirmationModule intentConfirmationModule, PaymentMethodMetadata metadata,
        String selectedPaymentMethodCode, Boolean hasSavedPaymentMethods, Integer statusBarColor,
        EmbeddedPaymentElement.Configuration configuration, String paymentElementCallbackIdentifier,
        Application application, SavedStateHandle savedStateHandle,
        PaymentMethodMessagePromotion promotion, EmbeddedLaunchMode launchMode) {
      this.defaultSavedPaymentMethodLinkFormHelperProvider = DefaultSavedPaymentMethodLinkFormHelper_Factory.create(defaultLinkInlineSignupAvailabilityProvider, realLinkConfigurationCoordinatorProvider, savedStateHandleProvider, EmbeddedActivityModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory.create());
      // The saved-method confirm interactor factory combines the scope, the metadata, the state
      // holder and the saved-method Link form helper built just above.
      this.provideSavedPaymentMethodConfirmInteractorFactoryProvider = EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodConfirmInteractorFactoryFactory.create(provideViewModelScopeProvider, paymentMethodMetadataProvider, defaultSheetActivityStateHolderProvider, defaultSavedPaymentMethodLinkFormHelperProvider);
      // The form screen provider gathers the form interactor, the event reporter, the state
      // holder, the confirmation helper, the selection holder, the saved-method confirm factory,
      // the customer state holder and the launch mode. The navigator receives it at the end of
      // this method.
      this.formProvider = EmbeddedNavigator_Screen_Form_Factory.create(provideFormInteractorProvider, bindsEventReporterProvider, defaultSheetActivityStateHolderProvider, defaultSheetActivityConfirmationHelperProvider, embeddedSelectionHolderProvider, provideSavedPaymentMethodConfirmInteractorFactoryProvider, provideCustomerStateHolderProvider, launchModeProvider);
      this.customerApiRepositoryProvider = c_2.b(CustomerApiRepository_Factory.create(stripeApiRepositoryProvider, providePaymentConfigurationProvider, provideLoggerProvider, realErrorReporterProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), EmbeddedCommonModule_Companion_ProvideProductUsageTokensFactory.create()));
      // Saved payment method operations go through both the customer repository and the checkout
      // session repository, the latter first built in initialize3.
      this.defaultSavedPaymentMethodRepositoryProvider = DefaultSavedPaymentMethodRepository_Factory.create(customerApiRepositoryProvider, checkoutSessionRepositoryProvider);
      // The navigator and the update-screen interactor factory depend on each other, so both start as delegates filled in below.
      this.provideEmbeddedNavigatorProvider = new b_2();
      this.provideUiContextProvider = c_2.b(EmbeddedCommonModule_Companion_ProvideUiContextFactory.create());
      this.defaultEmbeddedUpdateScreenInteractorFactoryProvider = new b_2();
      // Receives the navigator and update-screen factory providers while they are still empty b_2
      // objects. It keeps those same objects, so they must be filled before anything calls get on
      // them.
      this.manageSavedPaymentMethodMutatorFactoryProvider = ManageSavedPaymentMethodMutatorFactory_Factory.create(bindsEventReporterProvider, defaultSavedPaymentMethodRepositoryProvider, embeddedSelectionHolderProvider, provideCustomerStateHolderProvider, provideEmbeddedNavigatorProvider, paymentMethodMetadataProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), provideUiContextProvider, provideViewModelScopeProvider, defaultEmbeddedUpdateScreenInteractorFactoryProvider);
      this.provideSavedPaymentMethodMutatorProvider = c_2.b(EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodMutatorFactory.create(manageSavedPaymentMethodMutatorFactoryProvider));
      // Fills the update-screen factory. It depends on the mutator built above, which in turn
      // holds this same object, and it also receives the navigator provider that is filled later
      // in this method.
      b_2.a(defaultEmbeddedUpdateScreenInteractorFactoryProvider, DefaultEmbeddedUpdateScreenInteractorFactory_Factory.create(provideSavedPaymentMethodMutatorProvider, paymentMethodMetadataProvider, provideCustomerStateHolderProvider, embeddedSelectionHolderProvider, bindsEventReporterProvider, provideEmbeddedNavigatorProvider));
      this.defaultEmbeddedManageScreenInteractorFactoryProvider = DefaultEmbeddedManageScreenInteractorFactory_Factory.create(paymentMethodMetadataProvider, provideCustomerStateHolderProvider, embeddedSelectionHolderProvider, provideSavedPaymentMethodMutatorProvider, bindsEventReporterProvider, provideEmbeddedNavigatorProvider);
      // The initial manage screen is chosen from the customer state and metadata, using both the
      // update-screen and manage-screen interactor factories.
      this.initialManageScreenFactoryProvider = InitialManageScreenFactory_Factory.create(provideCustomerStateHolderProvider, paymentMethodMetadataProvider, defaultEmbeddedUpdateScreenInteractorFactoryProvider, defaultEmbeddedManageScreenInteractorFactoryProvider);
      // Fills the navigator last, once the form provider and initial manage screen factory exist.
      // From here on, the mutator, the update and manage interactor factories and
      // injectEmbeddedSheetActivity all resolve to this navigator.
      b_2.a(provideEmbeddedNavigatorProvider, c_2.b(EmbeddedActivityModule_Companion_ProvideEmbeddedNavigatorFactory.create(launchModeProvider, formProvider, initialManageScreenFactoryProvider, provideViewModelScopeProvider, bindsEventReporterProvider)));
      // The registrar ties the confirmation handler and the tap-to-add helper to the metadata. The
      // activity receives it as SheetActivityRegistrar.
      this.defaultSheetActivityRegistrarProvider = c_2.b(DefaultSheetActivityRegistrar_Factory.create(provideConfirmationHandlerProvider, providesTapToAddHelperProvider, paymentMethodMetadataProvider));
      this.provideConsumersApiServiceProvider = c_2.b(LinkCommonModule_Companion_ProvideConsumersApiServiceFactory.create(provideLoggerProvider, EmbeddedCommonModule_Companion_IoContextFactory.create()));
      this.provideLocaleProvider = c_2.b(CoreCommonModule_ProvideLocaleFactory.create(coreCommonModule));
      // The Link API repository takes nine inputs, including the consumers API service and locale
      // built just above. Only the wrapped bindLinkRepositoryProvider is read afterwards, by
      // LinkComponentImpl.
      this.linkApiRepositoryProvider = LinkApiRepository_Factory.create(applicationProvider, providesRequestSurfaceProvider, providePublishableKeyProvider, provideStripeAccountIdProvider, stripeApiRepositoryProvider, provideConsumersApiServiceProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), provideLocaleProvider, realErrorReporterProvider);
      this.bindLinkRepositoryProvider = c_2.b(linkApiRepositoryProvider);
      this.defaultLinkEventsReporterProvider = DefaultLinkEventsReporter_Factory.create(defaultAnalyticsRequestExecutorProvider, paymentAnalyticsRequestFactoryProvider, realErrorReporterProvider, EmbeddedCommonModule_Companion_IoContextFactory.create(), provideLoggerProvider, EmbeddedCommonModule_Companion_ProvideDurationProviderFactory.create());
      // LinkComponentImpl and LinkAnalyticsComponentImpl read this wrapped events reporter. Being
      // assigned in the last step is why neither may be built before construction ends.
      this.bindLinkEventsReporterProvider = c_2.b(defaultLinkEventsReporterProvider);
    }

    /**
     * Sets six activity fields. The event reporter, customer state holder, navigator, selection
     * holder, registrar and state holder each come from one shared field, each cast from g_2.get
     * to the declared type. The navigator is only usable here because initialize5 has already
     * filled its placeholder.
     */
    private EmbeddedSheetActivity injectEmbeddedSheetActivity(EmbeddedSheetActivity instance) {
      EmbeddedSheetActivity_MembersInjector.injectEventReporter(instance, (EventReporter) bindsEventReporterProvider.get());
      EmbeddedSheetActivity_MembersInjector.injectCustomerStateHolder(instance, (CustomerStateHolder) provideCustomerStateHolderProvider.get());
      EmbeddedSheetActivity_MembersInjector.injectEmbeddedNavigator(instance, (EmbeddedNavigator) provideEmbeddedNavigatorProvider.get());
      EmbeddedSheetActivity_MembersInjector.injectSelectionHolder(instance, (EmbeddedSelectionHolder) embeddedSelectionHolderProvider.get());
      EmbeddedSheetActivity_MembersInjector.injectSheetActivityRegistrar(instance, (SheetActivityRegistrar) defaultSheetActivityRegistrarProvider.get());
      EmbeddedSheetActivity_MembersInjector.injectSheetActivityStateHolder(instance, (SheetActivityStateHolder) defaultSheetActivityStateHolderProvider.get());
      return instance;
    }

    /**
     * Builds a new EmbeddedSheetViewModel on every call and passes it this component along with
     * the scope from the shared scope field.
     */
    @Override
    public EmbeddedSheetViewModel getViewModel() {
      return new EmbeddedSheetViewModel(embeddedSheetComponentImpl, (CoroutineScope) provideViewModelScopeProvider.get());
    }

    /**
     * Returns the same wrapped holder that is injected into the activity, so callers and the
     * activity read one provider.
     */
    @Override
    public CustomerStateHolder getCustomerStateHolder() {
      return (CustomerStateHolder) provideCustomerStateHolderProvider.get();
    }

    @Override
    public EmbeddedSelectionHolder getSelectionHolder() {
      return (EmbeddedSelectionHolder) embeddedSelectionHolderProvider.get();
    }

    /**
     * Delegates to injectEmbeddedSheetActivity and drops its return value. The activity passed in
     * is updated in place.
     */
    @Override
    public void inject(EmbeddedSheetActivity activity) {
      injectEmbeddedSheetActivity(activity);
    }

    /**
     * Builds the h_2 from eleven individual definition providers and an empty list of collection
     * providers. It reads the definition fields directly, so it is only valid once initialize4 has
     * assigned them. The method parameters are accepted but not used.
     */
    @SuppressWarnings("unchecked")
    public h_2 setOfConfirmationDefinitionOfAndAndAndBuilder(
        final CoreCommonModule coreCommonModule,
        final PaymentElementRequestSurfaceModule paymentElementRequestSurfaceModule,
        final PaymentConfigurationModule paymentConfigurationModule,
        final StripeNetworkClientModule stripeNetworkClientModule,
        final MobileSessionIdModule mobileSessionIdModule,
        final IntentConfirmationModule intentConfirmationModule, PaymentMethodMetadata metadata,
        String selectedPaymentMethodCode, Boolean hasSavedPaymentMethods, Integer statusBarColor,
        EmbeddedPaymentElement.Configuration configuration, String paymentElementCallbackIdentifier,
        Application application, SavedStateHandle savedStateHandle,
        PaymentMethodMessagePromotion promotion, EmbeddedLaunchMode launchMode) {
      // The capacity of 11 matches the eleven add calls below. Adding another definition means
      // adding another call here, and keeping the capacity in step avoids a resize.
      List<g_2> individualProviders = new ArrayList<>(11);
      List<g_2> collectionProviders = Collections.emptyList();
      individualProviders.add(providesIntentConfirmationDefinitionProvider);
      individualProviders.add(providesLinkConfirmationDefinitionProvider);
      individualProviders.add(cvcRecollectionConfirmationDefinitionProvider);
      individualProviders.add(paymentOptionCardArtPrefetchConfirmationDefinitionProvider);
      individualProviders.add(attestationConfirmationDefinitionProvider);
      individualProviders.add(passiveChallengeConfirmationDefinitionProvider);
      individualProviders.add(bacsConfirmationDefinitionProvider);
      individualProviders.add(externalPaymentMethodConfirmationDefinitionProvider);
      individualProviders.add(customPaymentMethodConfirmationDefinitionProvider);
      individualProviders.add(googlePayConfirmationDefinitionProvider);
      individualProviders.add(linkConfirmationDefinitionProvider);
      return new h_2(individualProviders, collectionProviders);
    }
  }

  /**
   * Keeps only the parent component. Each create builds a new LinkAnalyticsComponentImpl with its
   * own analytics helper providers.
   */
  public static final class LinkAnalyticsComponentFactory implements LinkAnalyticsComponent.Factory {
    private final EmbeddedSheetComponentImpl embeddedSheetComponentImpl;

    private LinkAnalyticsComponentFactory(EmbeddedSheetComponentImpl embeddedSheetComponentImpl) {
      this.embeddedSheetComponentImpl = embeddedSheetComponentImpl;
    }

    @Override
    public LinkAnalyticsComponent create() {
      return new LinkAnalyticsComponentImpl(embeddedSheetComponentImpl);
    }
  }

  /**
   * A small graph exposing the Link analytics helper. Its only outside input is the parent's
   * bindLinkEventsReporterProvider.
   */
  public static final class LinkAnalyticsComponentImpl implements LinkAnalyticsComponent {
    private final EmbeddedSheetComponentImpl embeddedSheetComponentImpl;

    private final LinkAnalyticsComponentImpl linkAnalyticsComponentImpl = this;

    g_2 defaultLinkAnalyticsHelperProvider;

    g_2 bindLinkAnalyticsHelperProvider;

    public LinkAnalyticsComponentImpl(EmbeddedSheetComponentImpl embeddedSheetComponentImpl) {
      this.embeddedSheetComponentImpl = embeddedSheetComponentImpl;

      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Reads the parent field assigned in initialize5. A component created before that step would
      // pass null here.
      this.defaultLinkAnalyticsHelperProvider = DefaultLinkAnalyticsHelper_Factory.create(embeddedSheetComponentImpl.bindLinkEventsReporterProvider);
      this.bindLinkAnalyticsHelperProvider = c_2.b(defaultLinkAnalyticsHelperProvider);
    }

    /**
     * Returns the helper through the wrapped provider rather than
     * defaultLinkAnalyticsHelperProvider, matching the pattern used for the parent's event
     * reporter.
     */
    @Override
    public LinkAnalyticsHelper getLinkAnalyticsHelper() {
      return (LinkAnalyticsHelper) bindLinkAnalyticsHelperProvider.get();
    }
  }

  /**
   * Keeps only the parent component. Each create builds a new LinkComponentImpl for the given
   * LinkConfiguration, so two configurations get two independent gates, auth objects and account
   * managers.
   */
  public static final class LinkComponentFactory implements LinkComponent.Factory {
    private final EmbeddedSheetComponentImpl embeddedSheetComponentImpl;

    private LinkComponentFactory(EmbeddedSheetComponentImpl embeddedSheetComponentImpl) {
      this.embeddedSheetComponentImpl = embeddedSheetComponentImpl;
    }

    @Override
    public LinkComponent create(LinkConfiguration configuration) {
      // A null configuration throws NullPointerException before any LinkComponentImpl is built.
      Objects.requireNonNull(configuration);
      return new LinkComponentImpl(embeddedSheetComponentImpl, configuration);
    }
  }

  /**
   * Builds one Link graph per configuration. It mixes its own gate, auth, account manager,
   * attestation check and inline signup providers with the parent's repository, events reporter,
   * account holder, integrity manager, error reporter and logger.
   */
  public static final class LinkComponentImpl extends LinkComponent {
    private final EmbeddedSheetComponentImpl embeddedSheetComponentImpl;

    private final LinkConfiguration configuration;

    private final LinkComponentImpl linkComponentImpl = this;

    g_2 configurationProvider;

    g_2 defaultLinkGateProvider;

    g_2 bindsLinkGateProvider;

    g_2 provideApplicationIdProvider;

    g_2 defaultLinkAuthProvider;

    g_2 bindsLinkAuthProvider;

    g_2 defaultLinkAccountManagerProvider;

    g_2 bindLinkAccountManagerProvider;

    g_2 defaultLinkAttestationCheckProvider;

    g_2 bindsLinkAttestationCheckProvider;

    InlineSignupViewModel_Factory inlineSignupViewModelProvider;

    g_2 linkInlineSignupAssistedViewModelFactoryProvider;

    public LinkComponentImpl(EmbeddedSheetComponentImpl embeddedSheetComponentImpl,
        LinkConfiguration configuration) {
      this.embeddedSheetComponentImpl = embeddedSheetComponentImpl;
      // The configuration is kept both as a plain field, returned by getConfiguration, and wrapped
      // in configurationProvider for the factories below.
      this.configuration = configuration;

      initialize(configuration);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final LinkConfiguration configuration) {
      this.configurationProvider = d_2.a(configuration);
      this.defaultLinkGateProvider = DefaultLinkGate_Factory.create(configurationProvider);
      this.bindsLinkGateProvider = c_2.b(defaultLinkGateProvider);
      // A new application id provider built from the parent's applicationProvider. It is separate
      // from the parent's own provideApplicationIdProvider object, though both start from the same
      // application.
      this.provideApplicationIdProvider = ApplicationIdModule_ProvideApplicationIdFactory.create(embeddedSheetComponentImpl.applicationProvider);
      // Auth depends on the wrapped gate. It is assigned after bindsLinkGateProvider, and the
      // account manager and attestation check below then use the wrapped auth and account manager
      // in turn.
      this.defaultLinkAuthProvider = DefaultLinkAuth_Factory.create(bindsLinkGateProvider, embeddedSheetComponentImpl.bindLinkRepositoryProvider, embeddedSheetComponentImpl.provideIntegrityRequestManagerProvider, embeddedSheetComponentImpl.realErrorReporterProvider, configurationProvider, provideApplicationIdProvider);
      this.bindsLinkAuthProvider = c_2.b(defaultLinkAuthProvider);
      // The account manager uses the parent's Link account holder, so every LinkComponent of one
      // sheet shares the holder backed by the sheet's saved state handle.
      this.defaultLinkAccountManagerProvider = DefaultLinkAccountManager_Factory.create(embeddedSheetComponentImpl.providesLinkAccountHolderProvider, configurationProvider, embeddedSheetComponentImpl.bindLinkRepositoryProvider, embeddedSheetComponentImpl.bindLinkEventsReporterProvider, embeddedSheetComponentImpl.realErrorReporterProvider, LinkModule_Companion_ProvideLinkLaunchModeFactory.create(), bindsLinkAuthProvider);
      this.bindLinkAccountManagerProvider = c_2.b(defaultLinkAccountManagerProvider);
      // The attestation check needs the wrapped account manager, which is why it follows
      // bindLinkAccountManagerProvider.
      this.defaultLinkAttestationCheckProvider = DefaultLinkAttestationCheck_Factory.create(bindsLinkGateProvider, embeddedSheetComponentImpl.provideIntegrityRequestManagerProvider, bindLinkAccountManagerProvider, configurationProvider, embeddedSheetComponentImpl.realErrorReporterProvider, EmbeddedCommonModule_Companion_IoContextFactory.create());
      this.bindsLinkAttestationCheckProvider = c_2.b(defaultLinkAttestationCheckProvider);
      this.inlineSignupViewModelProvider = InlineSignupViewModel_Factory.create(configurationProvider, bindLinkAccountManagerProvider, embeddedSheetComponentImpl.bindLinkEventsReporterProvider, embeddedSheetComponentImpl.provideLoggerProvider);
      // Turns the inline signup view model factory into an assisted factory provider.
      // getInlineSignupViewModelFactory returns the result of calling get on it.
      this.linkInlineSignupAssistedViewModelFactoryProvider = LinkInlineSignupAssistedViewModelFactory_Impl.createFactoryProvider(inlineSignupViewModelProvider);
    }

    /**
     * Like the other getters here, it returns the wrapped provider's value, cast from g_2.get.
     */
    @Override
    public LinkGate getLinkGate$paymentsheet_release() {
      return (LinkGate) bindsLinkGateProvider.get();
    }

    @Override
    public LinkAccountManager getLinkAccountManager$paymentsheet_release() {
      return (LinkAccountManager) bindLinkAccountManagerProvider.get();
    }

    @Override
    public LinkAttestationCheck getLinkAttestationCheck$paymentsheet_release() {
      return (LinkAttestationCheck) bindsLinkAttestationCheckProvider.get();
    }

    @Override
    public LinkInlineSignupAssistedViewModelFactory getInlineSignupViewModelFactory$paymentsheet_release(
        ) {
      return (LinkInlineSignupAssistedViewModelFactory) linkInlineSignupAssistedViewModelFactoryProvider.get();
    }

    /**
     * Returns the stored field directly, without going through configurationProvider.
     */
    @Override
    public LinkConfiguration getConfiguration$paymentsheet_release() {
      return configuration;
    }
  }
}
