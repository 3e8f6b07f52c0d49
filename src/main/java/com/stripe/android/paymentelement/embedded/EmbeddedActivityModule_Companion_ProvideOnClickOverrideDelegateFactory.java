/*
 * Provides the OnClickOverrideDelegate declared by the embedded activity module's Companion as a
 * Provider2. get goes through the static method to the Companion call; the factory has no fields,
 * so create hands out one shared instance.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentelement.embedded.form.OnClickOverrideDelegate;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class EmbeddedActivityModule_Companion_ProvideOnClickOverrideDelegateFactory implements Provider2 {
  @Override
  public OnClickOverrideDelegate get() {
    return provideOnClickOverrideDelegate();
  }

  /**
   * Every caller gets the same stateless factory from the holder.
   */
  public static EmbeddedActivityModule_Companion_ProvideOnClickOverrideDelegateFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Takes no arguments, since the Companion builds the delegate without inputs; the result passes
   * through ValueBase.p and the same reference is returned.
   */
  public static OnClickOverrideDelegate provideOnClickOverrideDelegate() {
    OnClickOverrideDelegate delegate = EmbeddedActivityModule.Companion.provideOnClickOverrideDelegate();
    ValueBase.p(delegate);
    return delegate;
  }

  /**
   * The holder class is initialized once, on first access, which is when INSTANCE is built.
   */
  public static final class InstanceHolder {
    static final EmbeddedActivityModule_Companion_ProvideOnClickOverrideDelegateFactory INSTANCE = new EmbeddedActivityModule_Companion_ProvideOnClickOverrideDelegateFactory();

    private InstanceHolder() {}
  }
}
