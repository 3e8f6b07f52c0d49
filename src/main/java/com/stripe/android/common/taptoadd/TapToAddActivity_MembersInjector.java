/*
 * Fills three fields of a TapToAddActivity instance: a navigator, a registrar and an image
 * repository, each fetched from its own provider. create stores the providers, and injectMembers
 * reads them and assigns each value through a static inject method that writes the activity field
 * directly. Those fields must be visible within this package for the assignments to compile.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.android.common.taptoadd.ui.TapToAddNavigator;

import app.di.provider.Provider2;

import injection.MembersInjector;

public final class TapToAddActivity_MembersInjector implements MembersInjector {
  private final Provider2 tapToAddNavigatorProvider;

  private final Provider2 tapToAddRegistrarProvider;

  private final Provider2 tapToAddImageRepositoryProvider;

  private TapToAddActivity_MembersInjector(
      Provider2 tapToAddNavigatorProvider,
      Provider2 tapToAddRegistrarProvider,
      Provider2 tapToAddImageRepositoryProvider) {
    this.tapToAddNavigatorProvider = tapToAddNavigatorProvider;
    this.tapToAddRegistrarProvider = tapToAddRegistrarProvider;
    this.tapToAddImageRepositoryProvider = tapToAddImageRepositoryProvider;
  }

  public static MembersInjector create(
      Provider2 tapToAddNavigatorProvider,
      Provider2 tapToAddRegistrarProvider,
      Provider2 tapToAddImageRepositoryProvider) {
    return new TapToAddActivity_MembersInjector(tapToAddNavigatorProvider, tapToAddRegistrarProvider, tapToAddImageRepositoryProvider);
  }

  /**
   * The static inject methods let a caller set one field to a value it already has, without using
   * the providers.
   */
  public static void injectTapToAddImageRepository(TapToAddActivity instance,
      TapToAddImageRepository tapToAddImageRepository) {
    instance.tapToAddImageRepository = tapToAddImageRepository;
  }

  public static void injectTapToAddNavigator(TapToAddActivity instance,
      TapToAddNavigator tapToAddNavigator) {
    instance.tapToAddNavigator = tapToAddNavigator;
  }

  public static void injectTapToAddRegistrar(TapToAddActivity instance,
      TapToAddRegistrar tapToAddRegistrar) {
    instance.tapToAddRegistrar = tapToAddRegistrar;
  }

  public void injectMembers(Object instance) {
    // The untyped overload casts and delegates, so passing anything other than a TapToAddActivity
    // throws ClassCastException.
    injectMembers((TapToAddActivity) instance);
  }

  public void injectMembers(final TapToAddActivity instance) {
    // Fields are set in the order navigator, registrar, image repository, with one provider read
    // per field on each call.
    injectTapToAddNavigator(instance, (TapToAddNavigator) tapToAddNavigatorProvider.get());
    injectTapToAddRegistrar(instance, (TapToAddRegistrar) tapToAddRegistrarProvider.get());
    injectTapToAddImageRepository(instance, (TapToAddImageRepository) tapToAddImageRepositoryProvider.get());
  }
}
