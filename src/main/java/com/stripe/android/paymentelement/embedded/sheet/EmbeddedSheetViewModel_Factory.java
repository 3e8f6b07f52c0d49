/*
 * Builds EmbeddedSheetViewModel objects from a component provider and a coroutine scope provider.
 * Both providers are asked for values on every get, and newInstance calls the constructor, so each
 * call yields a new view model.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import app.di.provider.g_2;

import kotlinx.coroutines.CoroutineScope;

public final class EmbeddedSheetViewModel_Factory implements g_2 {
    private final g_2 componentProvider;
    private final g_2 customViewModelScopeProvider;

    private EmbeddedSheetViewModel_Factory(g_2 componentProvider, g_2 customViewModelScopeProvider) {
        this.componentProvider = componentProvider;
        this.customViewModelScopeProvider = customViewModelScopeProvider;
    }

    public static EmbeddedSheetViewModel_Factory create(g_2 componentProvider, g_2 customViewModelScopeProvider) {
        return new EmbeddedSheetViewModel_Factory(componentProvider, customViewModelScopeProvider);
    }

    /**
     * Direct construction path for callers that already hold a component and a scope; no provider
     * is involved.
     */
    public static EmbeddedSheetViewModel newInstance(EmbeddedSheetComponent component, CoroutineScope customViewModelScope) {
        return new EmbeddedSheetViewModel(component, customViewModelScope);
    }

    @Override
    public EmbeddedSheetViewModel get() {
        // The component is fetched before the scope, and a mismatched provider value fails its
        // cast with ClassCastException.
        return newInstance((EmbeddedSheetComponent) this.componentProvider.get(), (CoroutineScope) this.customViewModelScopeProvider.get());
    }
}
