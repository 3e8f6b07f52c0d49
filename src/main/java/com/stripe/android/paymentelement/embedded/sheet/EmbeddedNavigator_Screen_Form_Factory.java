/*
 * Builds EmbeddedNavigator.Screen.Form instances from eight dependencies, including a
 * VerticalModeFormInteractor, the sheet state holder, the confirmation helper and a
 * SavedPaymentMethodConfirmInteractor.Factory. create() records one Provider2 per dependency,
 * get() resolves and casts them all, and newInstance calls the Form constructor. The state holder
 * and confirmation helper are requested as SheetActivityStateHolder and
 * SheetActivityConfirmationHelper rather than as the Default classes, so any provider whose value
 * has those types fits.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import app.di.provider.Provider2;

import com.stripe.android.paymentelement.embedded.EmbeddedLaunchMode;
import com.stripe.android.paymentelement.embedded.EmbeddedSelectionHolder;
import com.stripe.android.paymentsheet.CustomerStateHolder;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.verticalmode.SavedPaymentMethodConfirmInteractor;
import com.stripe.android.paymentsheet.verticalmode.VerticalModeFormInteractor;

public final class EmbeddedNavigator_Screen_Form_Factory implements Provider2 {
  private final Provider2 formInteractorProvider;

  private final Provider2 eventReporterProvider;

  private final Provider2 sheetActivityStateHolderProvider;

  private final Provider2 confirmationHelperProvider;

  private final Provider2 embeddedSelectionHolderProvider;

  /**
   * Supplies a factory object, not an interactor; Form receives the factory itself.
   */
  private final Provider2 savedPaymentMethodConfirmInteractorFactoryProvider;

  private final Provider2 customerStateHolderProvider;

  private final Provider2 launchModeProvider;

  /**
   * Private; instances come only from create(), and no provider is called here.
   */
  private EmbeddedNavigator_Screen_Form_Factory(
      Provider2 formInteractor, Provider2 eventReporter,
      Provider2 sheetActivityStateHolder,
      Provider2 confirmationHelper,
      Provider2 embeddedSelectionHolder,
      Provider2 savedPaymentMethodConfirmInteractorFactory,
      Provider2 customerStateHolder, Provider2 launchMode) {
    this.formInteractorProvider = formInteractor;
    this.eventReporterProvider = eventReporter;
    this.sheetActivityStateHolderProvider = sheetActivityStateHolder;
    this.confirmationHelperProvider = confirmationHelper;
    this.embeddedSelectionHolderProvider = embeddedSelectionHolder;
    this.savedPaymentMethodConfirmInteractorFactoryProvider = savedPaymentMethodConfirmInteractorFactory;
    this.customerStateHolderProvider = customerStateHolder;
    this.launchModeProvider = launchMode;
  }

  @Override
  public EmbeddedNavigator.Screen.Form get() {
    // The eight providers are invoked in order, form interactor first and launch mode last. A
    // mistyped value triggers ClassCastException, and the remaining providers are skipped.
    return newInstance((VerticalModeFormInteractor) formInteractorProvider.get(), (EventReporter) eventReporterProvider.get(), (SheetActivityStateHolder) sheetActivityStateHolderProvider.get(), (SheetActivityConfirmationHelper) confirmationHelperProvider.get(), (EmbeddedSelectionHolder) embeddedSelectionHolderProvider.get(), (SavedPaymentMethodConfirmInteractor.Factory) savedPaymentMethodConfirmInteractorFactoryProvider.get(), (CustomerStateHolder) customerStateHolderProvider.get(), (EmbeddedLaunchMode) launchModeProvider.get());
  }

  /**
   * The parameters are all Provider2, so this order must stay in step with the constructor and
   * get(); the compiler cannot flag a swap.
   */
  public static EmbeddedNavigator_Screen_Form_Factory create(
      Provider2 formInteractor, Provider2 eventReporter,
      Provider2 sheetActivityStateHolder,
      Provider2 confirmationHelper,
      Provider2 embeddedSelectionHolder,
      Provider2 savedPaymentMethodConfirmInteractorFactory,
      Provider2 customerStateHolder, Provider2 launchMode) {
    return new EmbeddedNavigator_Screen_Form_Factory(formInteractor, eventReporter, sheetActivityStateHolder, confirmationHelper, embeddedSelectionHolder, savedPaymentMethodConfirmInteractorFactory, customerStateHolder, launchMode);
  }

  /**
   * Typed entry point for callers that already have the dependencies; no providers are involved.
   */
  public static EmbeddedNavigator.Screen.Form newInstance(VerticalModeFormInteractor formInteractor,
      EventReporter eventReporter, SheetActivityStateHolder sheetActivityStateHolder,
      SheetActivityConfirmationHelper confirmationHelper,
      EmbeddedSelectionHolder embeddedSelectionHolder,
      SavedPaymentMethodConfirmInteractor.Factory savedPaymentMethodConfirmInteractorFactory,
      CustomerStateHolder customerStateHolder, EmbeddedLaunchMode launchMode) {
    // A new Form per call; nothing is cached by this factory.
    return new EmbeddedNavigator.Screen.Form(formInteractor, eventReporter, sheetActivityStateHolder, confirmationHelper, embeddedSelectionHolder, savedPaymentMethodConfirmInteractorFactory, customerStateHolder, launchMode);
  }
}
