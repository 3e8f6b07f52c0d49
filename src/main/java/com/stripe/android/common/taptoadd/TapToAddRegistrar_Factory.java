/*
 * Creates a new TapToAddRegistrar from a ConfirmationHandler, an ActivityResultCaller and a
 * LifecycleOwner, each taken from its own g_2 when get() is called. create wires the three g_2
 * fields, get() resolves and casts them, and newInstance calls the constructor, so every get()
 * yields a fresh registrar.
 */
package com.stripe.android.common.taptoadd;

import androidx.activity.result.ActivityResultCaller;
import androidx.lifecycle.LifecycleOwner;

import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;

import app.di.provider.g_2;

public final class TapToAddRegistrar_Factory implements g_2 {

    private final g_2 confirmationHandlerProvider;

    private final g_2 activityResultCallerProvider;

    private final g_2 lifecycleOwnerProvider;

    private TapToAddRegistrar_Factory(g_2 confirmationHandlerProvider,
            g_2 activityResultCallerProvider, g_2 lifecycleOwnerProvider) {
        this.confirmationHandlerProvider = confirmationHandlerProvider;
        this.activityResultCallerProvider = activityResultCallerProvider;
        this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    }

    public static TapToAddRegistrar_Factory create(g_2 confirmationHandlerProvider,
            g_2 activityResultCallerProvider, g_2 lifecycleOwnerProvider) {
        return new TapToAddRegistrar_Factory(confirmationHandlerProvider, activityResultCallerProvider, lifecycleOwnerProvider);
    }

    /**
     * Usable without any g_2 when the three values are already at hand; the arguments go straight
     * to the constructor in the same order.
     */
    public static TapToAddRegistrar newInstance(ConfirmationHandler confirmationHandler,
            ActivityResultCaller activityResultCaller, LifecycleOwner lifecycleOwner) {
        return new TapToAddRegistrar(confirmationHandler, activityResultCaller, lifecycleOwner);
    }

    @Override
    public TapToAddRegistrar get() {
        return newInstance((ConfirmationHandler) confirmationHandlerProvider.get(), (ActivityResultCaller) activityResultCallerProvider.get(), (LifecycleOwner) lifecycleOwnerProvider.get());
    }
}
