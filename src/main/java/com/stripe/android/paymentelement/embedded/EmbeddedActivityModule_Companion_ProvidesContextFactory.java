/*
 * Supplies a Context built from an Application: get() pulls the Application from the wrapped
 * provider, casts it, and hands it to providesContext, which asks EmbeddedActivityModule.Companion
 * for the Context.
 */
package com.stripe.android.paymentelement.embedded;

import android.app.Application;
import android.content.Context;

import app.di.provider.Provider2;

import io.sentry.config.ValueBase;

public final class EmbeddedActivityModule_Companion_ProvidesContextFactory implements Provider2 {
  private final Provider2 applicationProvider;

  /**
   * Private, so instances come only from create(); the provider is stored here but not called
   * until get().
   */
  private EmbeddedActivityModule_Companion_ProvidesContextFactory(Provider2 application) {
    this.applicationProvider = application;
  }

  @Override
  public Context get() {
    // The cast throws ClassCastException if the provider yields something other than an
    // Application.
    return providesContext((Application) applicationProvider.get());
  }

  public static EmbeddedActivityModule_Companion_ProvidesContextFactory create(
      Provider2 application) {
    return new EmbeddedActivityModule_Companion_ProvidesContextFactory(application);
  }

  /**
   * Direct callers get the same ValueBase.p step as get() before the Context is returned.
   */
  public static Context providesContext(Application application) {
    Context context = EmbeddedActivityModule.Companion.providesContext(application);
    ValueBase.p(context);
    return context;
  }
}
