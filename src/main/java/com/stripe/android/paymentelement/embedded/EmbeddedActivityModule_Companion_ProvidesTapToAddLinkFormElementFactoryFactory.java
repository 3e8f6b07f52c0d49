/*
 * Supplies a LinkFormElementFactory that needs no inputs: get() calls the static builder, which
 * asks EmbeddedActivityModule.Companion for the factory.
 */
package com.stripe.android.paymentelement.embedded;

import app.di.provider.Provider2;

import com.stripe.android.common.spms.LinkFormElementFactory;

import io.sentry.config.ValueBase;

public final class EmbeddedActivityModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory implements Provider2 {
  @Override
  public LinkFormElementFactory get() {
    return providesTapToAddLinkFormElementFactory();
  }

  public static EmbeddedActivityModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory create(
      ) {
    // Returns the one shared instance instead of allocating a new one; this works because this
    // factory holds no state.
    return InstanceHolder.INSTANCE;
  }

  public static LinkFormElementFactory providesTapToAddLinkFormElementFactory() {
    LinkFormElementFactory factory = EmbeddedActivityModule.Companion.providesTapToAddLinkFormElementFactory();
    ValueBase.p(factory);
    return factory;
  }

  public static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first initialized, which under Java class-initialization
     * rules happens on the first create() call.
     */
    static final EmbeddedActivityModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory INSTANCE = new EmbeddedActivityModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory();

    private InstanceHolder() {}
  }
}
