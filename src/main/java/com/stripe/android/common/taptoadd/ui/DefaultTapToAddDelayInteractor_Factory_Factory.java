/*
 * Builds DefaultTapToAddDelayInteractor.Factory objects from a coroutine context provider and a
 * navigator provider. get() resolves only the context, passes the navigator provider on
 * unresolved, and creates a new Factory on each call.
 */
package com.stripe.android.common.taptoadd.ui;

import kotlin.coroutines.CoroutineContext;
import app.di.provider.Provider2;
import supplier.Supplier2;

public final class DefaultTapToAddDelayInteractor_Factory_Factory implements Provider2 {
  private final Provider2<CoroutineContext> coroutineContextProvider;

  private final Provider2<TapToAddNavigator> navigatorProvider;

  private DefaultTapToAddDelayInteractor_Factory_Factory(Provider2<CoroutineContext> coroutineContextProvider,
      Provider2<TapToAddNavigator> navigatorProvider) {
    this.coroutineContextProvider = coroutineContextProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static DefaultTapToAddDelayInteractor_Factory_Factory create(
      Provider2 coroutineContextProvider, Provider2 navigatorProvider) {
    return new DefaultTapToAddDelayInteractor_Factory_Factory(coroutineContextProvider, navigatorProvider);
  }

  public static DefaultTapToAddDelayInteractor.Factory newInstance(
      CoroutineContext defaultContext, Supplier2<TapToAddNavigator> navigator) {
    return new DefaultTapToAddDelayInteractor.Factory(defaultContext, navigator);
  }

  @Override
  public DefaultTapToAddDelayInteractor.Factory get() {
    // The navigator is not resolved here, so creating this Factory does not require a
    // TapToAddNavigator to be built first.
    return newInstance(coroutineContextProvider.get(), navigatorProvider);
  }
}
