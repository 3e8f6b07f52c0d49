/*
 * Builds a TapToAddViewModel from a TapToAddViewModelComponent and a CoroutineScope. create stores
 * the two g_2 fields, get() resolves and casts both, and newInstance calls the constructor, so
 * each get() returns a new view model.
 */
package com.stripe.android.common.taptoadd;

import kotlinx.coroutines.CoroutineScope;

import app.di.provider.g_2;

public final class TapToAddViewModel_Factory implements g_2 {

    private final g_2 componentProvider;

    private final g_2 customViewModelScopeProvider;

    private TapToAddViewModel_Factory(g_2 componentProvider,
            g_2 customViewModelScopeProvider) {
        this.componentProvider = componentProvider;
        this.customViewModelScopeProvider = customViewModelScopeProvider;
    }

    public static TapToAddViewModel_Factory create(g_2 componentProvider,
            g_2 customViewModelScopeProvider) {
        return new TapToAddViewModel_Factory(componentProvider, customViewModelScopeProvider);
    }

    /**
     * The component comes first and the scope second, as the constructor expects. Callers who
     * already hold both values can use this without any g_2.
     */
    public static TapToAddViewModel newInstance(TapToAddViewModelComponent component,
            CoroutineScope customViewModelScope) {
        return new TapToAddViewModel(component, customViewModelScope);
    }

    @Override
    public TapToAddViewModel get() {
        return newInstance(((TapToAddViewModelComponent) componentProvider.get()), ((CoroutineScope) customViewModelScopeProvider.get()));
    }
}
