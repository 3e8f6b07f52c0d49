/*
 * Shares one factory through create and supplies a TerminalWrapper by calling
 * TapToAddConnectionModule.Companion with no inputs on each get.
 */
package com.stripe.android.common.taptoadd;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class TapToAddConnectionModule_Companion_ProvidesTerminalWrapperFactory implements Provider2 {
  public static TapToAddConnectionModule_Companion_ProvidesTerminalWrapperFactory create() {
    return TapToAddConnectionModule_Companion_ProvidesTerminalWrapperFactory.InstanceHolder.INSTANCE;
  }

  public static TerminalWrapper providesTerminalWrapper() {
    TerminalWrapper wrapper = TapToAddConnectionModule.Companion.providesTerminalWrapper();
    // The wrapper is passed to ValueBase.p before it is returned, and the reference returned is
    // the same object the companion produced.
    ValueBase.p(wrapper);
    return wrapper;
  }

  @Override
  public TerminalWrapper get() {
    return providesTerminalWrapper();
  }

  public static final class InstanceHolder {
    static final TapToAddConnectionModule_Companion_ProvidesTerminalWrapperFactory INSTANCE = new TapToAddConnectionModule_Companion_ProvidesTerminalWrapperFactory();

    private InstanceHolder() {
    }
  }
}
