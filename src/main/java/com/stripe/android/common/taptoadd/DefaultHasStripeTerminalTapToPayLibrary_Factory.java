/*
 * Hands out one shared factory through create. Every get or newInstance call still constructs a
 * new DefaultHasStripeTerminalTapToPayLibrary, since it needs no inputs.
 */
package com.stripe.android.common.taptoadd;

import app.di.provider.Provider2;

public final class DefaultHasStripeTerminalTapToPayLibrary_Factory implements Provider2 {
  public static DefaultHasStripeTerminalTapToPayLibrary_Factory create() {
    return DefaultHasStripeTerminalTapToPayLibrary_Factory.InstanceHolder.INSTANCE;
  }

  public static DefaultHasStripeTerminalTapToPayLibrary newInstance() {
    return new DefaultHasStripeTerminalTapToPayLibrary();
  }

  @Override
  public DefaultHasStripeTerminalTapToPayLibrary get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * The JVM initialises this once on the first create call, so the shared instance is lazy and
     * needs no locking.
     */
    static final DefaultHasStripeTerminalTapToPayLibrary_Factory INSTANCE = new DefaultHasStripeTerminalTapToPayLibrary_Factory();

    private InstanceHolder() {
    }
  }
}
