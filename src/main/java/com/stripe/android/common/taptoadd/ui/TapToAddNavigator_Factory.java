/*
 * Builds TapToAddNavigator objects from a coroutine scope, an InitialTapToAddScreenFactory and a
 * state holder. All three are resolved on each get(), and every call returns a new navigator.
 */
package com.stripe.android.common.taptoadd.ui;

import app.di.provider.Provider2;
import kotlinx.coroutines.CoroutineScope;

public final class TapToAddNavigator_Factory implements Provider2 {
  private final Provider2<CoroutineScope> coroutineScopeProvider;

  /**
   * Resolving this provider builds the interactor factories behind the initial screen. Those keep
   * the navigator only as a provider, so building a navigator here does not need another navigator
   * first.
   */
  private final Provider2<InitialTapToAddScreenFactory> initialTapToAddScreenFactoryProvider;

  private final Provider2<TapToAddStateHolder> stateHolderProvider;

  private TapToAddNavigator_Factory(Provider2<CoroutineScope> coroutineScopeProvider,
                                   Provider2<InitialTapToAddScreenFactory> initialTapToAddScreenFactoryProvider,
                                   Provider2<TapToAddStateHolder> stateHolderProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
    this.initialTapToAddScreenFactoryProvider = initialTapToAddScreenFactoryProvider;
    this.stateHolderProvider = stateHolderProvider;
  }

  public static TapToAddNavigator_Factory create(Provider2 coroutineScopeProvider,
      Provider2 initialTapToAddScreenFactoryProvider,
      Provider2 stateHolderProvider) {
    return new TapToAddNavigator_Factory(coroutineScopeProvider, initialTapToAddScreenFactoryProvider, stateHolderProvider);
  }

  public static TapToAddNavigator newInstance(CoroutineScope coroutineScope,
      InitialTapToAddScreenFactory initialTapToAddScreenFactory,
      TapToAddStateHolder stateHolder) {
    return new TapToAddNavigator(coroutineScope, initialTapToAddScreenFactory, stateHolder);
  }

  @Override
  public TapToAddNavigator get() {
    // Resolves in the constructor's order: scope, then initial screen factory, then state holder.
    // A failure in any provider means no navigator is built.
    return newInstance(coroutineScopeProvider.get(), initialTapToAddScreenFactoryProvider.get(), stateHolderProvider.get());
  }
}
