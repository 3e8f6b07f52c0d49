/*
 * Fills the six dependency fields of an existing EmbeddedSheetActivity from six providers. create
 * only stores the providers, and injectMembers asks each one for a value through get() on every
 * call, then writes it through a static setter. The static setters also work alone when one field
 * must be set on an activity. No null check is made, so a field holds whatever its provider
 * returned.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import com.stripe.android.paymentelement.embedded.EmbeddedSelectionHolder;
import com.stripe.android.paymentsheet.CustomerStateHolder;
import com.stripe.android.paymentsheet.analytics.EventReporter;

import sq.b_2;

import app.di.provider.g_2;

public final class EmbeddedSheetActivity_MembersInjector implements b_2 {
    /**
     * Providers are held unopened; none is queried until injectMembers runs.
     */
    private final g_2 customerStateHolderProvider;
    private final g_2 embeddedNavigatorProvider;
    private final g_2 eventReporterProvider;
    private final g_2 selectionHolderProvider;
    private final g_2 sheetActivityRegistrarProvider;
    private final g_2 sheetActivityStateHolderProvider;

    /**
     * The parameter order, with the event reporter first, differs from the field declaration
     * order. create passes its arguments straight through in this order, and all six share one
     * type, so a swapped argument compiles but wires the wrong provider.
     */
    private EmbeddedSheetActivity_MembersInjector(g_2 eventReporterProvider, g_2 customerStateHolderProvider, g_2 embeddedNavigatorProvider, g_2 selectionHolderProvider, g_2 sheetActivityRegistrarProvider, g_2 sheetActivityStateHolderProvider) {
        this.eventReporterProvider = eventReporterProvider;
        this.customerStateHolderProvider = customerStateHolderProvider;
        this.embeddedNavigatorProvider = embeddedNavigatorProvider;
        this.selectionHolderProvider = selectionHolderProvider;
        this.sheetActivityRegistrarProvider = sheetActivityRegistrarProvider;
        this.sheetActivityStateHolderProvider = sheetActivityStateHolderProvider;
    }

    public static b_2 create(g_2 eventReporterProvider, g_2 customerStateHolderProvider, g_2 embeddedNavigatorProvider, g_2 selectionHolderProvider, g_2 sheetActivityRegistrarProvider, g_2 sheetActivityStateHolderProvider) {
        return new EmbeddedSheetActivity_MembersInjector(eventReporterProvider, customerStateHolderProvider, embeddedNavigatorProvider, selectionHolderProvider, sheetActivityRegistrarProvider, sheetActivityStateHolderProvider);
    }

    public static void injectCustomerStateHolder(EmbeddedSheetActivity instance, CustomerStateHolder customerStateHolder) {
        instance.customerStateHolder = customerStateHolder;
    }

    public static void injectEmbeddedNavigator(EmbeddedSheetActivity instance, EmbeddedNavigator embeddedNavigator) {
        instance.embeddedNavigator = embeddedNavigator;
    }

    public static void injectEventReporter(EmbeddedSheetActivity instance, EventReporter eventReporter) {
        instance.eventReporter = eventReporter;
    }

    public static void injectSelectionHolder(EmbeddedSheetActivity instance, EmbeddedSelectionHolder selectionHolder) {
        instance.selectionHolder = selectionHolder;
    }

    public static void injectSheetActivityRegistrar(EmbeddedSheetActivity instance, SheetActivityRegistrar sheetActivityRegistrar) {
        instance.sheetActivityRegistrar = sheetActivityRegistrar;
    }

    public static void injectSheetActivityStateHolder(EmbeddedSheetActivity instance, SheetActivityStateHolder sheetActivityStateHolder) {
        instance.sheetActivityStateHolder = sheetActivityStateHolder;
    }

    /**
     * Untyped entry point; a non-activity argument throws ClassCastException before any provider
     * is queried.
     */
    public void injectMembers(Object obj) {
        injectMembers((EmbeddedSheetActivity) obj);
    }

    /**
     * Fields are assigned in a fixed order: event reporter, customer state holder, navigator,
     * selection holder, registrar, then state holder. If one provider throws or returns a wrong
     * type, the fields set before it stay assigned and the later ones are left untouched.
     */
    public void injectMembers(EmbeddedSheetActivity instance) {
        injectEventReporter(instance, (EventReporter) this.eventReporterProvider.get());
        injectCustomerStateHolder(instance, (CustomerStateHolder) this.customerStateHolderProvider.get());
        injectEmbeddedNavigator(instance, (EmbeddedNavigator) this.embeddedNavigatorProvider.get());
        injectSelectionHolder(instance, (EmbeddedSelectionHolder) this.selectionHolderProvider.get());
        injectSheetActivityRegistrar(instance, (SheetActivityRegistrar) this.sheetActivityRegistrarProvider.get());
        injectSheetActivityStateHolder(instance, (SheetActivityStateHolder) this.sheetActivityStateHolderProvider.get());
    }
}
