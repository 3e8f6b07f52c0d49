/*
 * Shares a single factory through create, while get and newInstance each construct a new
 * DefaultStripeTerminalVersionValidator with no arguments.
 */
package com.stripe.android.common.taptoadd;

import app.di.provider.Provider2;

public final class DefaultStripeTerminalVersionValidator_Factory implements Provider2 {
  public static DefaultStripeTerminalVersionValidator_Factory create() {
    return DefaultStripeTerminalVersionValidator_Factory.InstanceHolder.INSTANCE;
  }

  public static DefaultStripeTerminalVersionValidator newInstance() {
    return new DefaultStripeTerminalVersionValidator();
  }

  @Override
  public DefaultStripeTerminalVersionValidator get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * Created on the first create call, when the JVM initialises this holder once, so no explicit
     * locking is needed.
     */
    static final DefaultStripeTerminalVersionValidator_Factory INSTANCE = new DefaultStripeTerminalVersionValidator_Factory();

    private InstanceHolder() {
    }
  }
}
