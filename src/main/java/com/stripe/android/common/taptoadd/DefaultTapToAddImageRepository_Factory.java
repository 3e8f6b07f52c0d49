/*
 * Builds DefaultTapToAddImageRepository objects from a coroutine context, a view model coroutine
 * scope and a StripeImageLoader, each fetched from its own provider. create stores the three
 * providers, and get reads them and calls newInstance, which passes the values unchanged to the
 * repository constructor.
 */
package com.stripe.android.common.taptoadd;

import kotlin.coroutines.CoroutineContext;

import com.stripe.android.uicore.image.StripeImageLoader;

import app.di.provider.Provider2;

import kotlinx.coroutines.CoroutineScope;

public final class DefaultTapToAddImageRepository_Factory implements Provider2 {
  private final Provider2 coroutineContextProvider;

  private final Provider2 viewModelScopeProvider;

  private final Provider2 imageLoaderProvider;

  private DefaultTapToAddImageRepository_Factory(
      Provider2 coroutineContextProvider,
      Provider2 viewModelScopeProvider,
      Provider2 imageLoaderProvider) {
    this.coroutineContextProvider = coroutineContextProvider;
    this.viewModelScopeProvider = viewModelScopeProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  public static DefaultTapToAddImageRepository_Factory create(
      Provider2 coroutineContextProvider,
      Provider2 viewModelScopeProvider,
      Provider2 imageLoaderProvider) {
    return new DefaultTapToAddImageRepository_Factory(coroutineContextProvider, viewModelScopeProvider, imageLoaderProvider);
  }

  /**
   * Both the context and the scope are passed on, and this method does not combine them, so the
   * repository decides which of them its work runs in.
   */
  public static DefaultTapToAddImageRepository newInstance(
      CoroutineContext coroutineContext, CoroutineScope viewModelScope,
      StripeImageLoader imageLoader) {
    return new DefaultTapToAddImageRepository(coroutineContext, viewModelScope, imageLoader);
  }

  @Override
  public DefaultTapToAddImageRepository get() {
    return newInstance((CoroutineContext) coroutineContextProvider.get(), (CoroutineScope) viewModelScopeProvider.get(), (StripeImageLoader) imageLoaderProvider.get());
  }
}
