/*
 * Hands out one shared factory through create, while each get or newInstance call constructs a
 * fresh DefaultHasStripeTerminalCoreLibrary with no arguments.
 */
package com.stripe.android.common.taptoadd;

import app.di.provider.Provider2;

public final class DefaultHasStripeTerminalCoreLibrary_Factory implements Provider2 {
  public static DefaultHasStripeTerminalCoreLibrary_Factory create() {
    return DefaultHasStripeTerminalCoreLibrary_Factory.InstanceHolder.INSTANCE;
  }

  public static DefaultHasStripeTerminalCoreLibrary newInstance() {
    return new DefaultHasStripeTerminalCoreLibrary();
  }

  @Override
  public DefaultHasStripeTerminalCoreLibrary get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * The JVM initialises InstanceHolder once and thread-safely on the first create call, so this
     * instance is built then.
     */
    static final DefaultHasStripeTerminalCoreLibrary_Factory INSTANCE = new DefaultHasStripeTerminalCoreLibrary_Factory();

    private InstanceHolder() {
    }
  }
}
