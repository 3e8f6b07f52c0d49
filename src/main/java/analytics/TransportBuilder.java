/*
 * Builds an io.sentry.transport.p_2 from a Context that must be assigned first, and fills its
 * fields b through g in dependency order. The context factory stored in c feeds everything created
 * after it. metaProvider is built from the HTTP client factory and the host resolver, then handed
 * to several consumers. Each call to build() creates a fresh p_2 and fresh dependencies, and the
 * builder keeps nothing besides the context field.
 */
package analytics;

import android.content.Context;

import androidx.appcompat.widget.n3_2;

import app.analytics.AppServiceHolder;
import app.core3.AppComponent;
import app.holder.StateHolder;

import factory.ContextFactory;

import globals.Globals;

import net.HttpClientFactory;

import provider.Providers;

import resolver.HostResolver;

import supplier.Supplier2;

import voice.DispatchHolder;

public final class TransportBuilder {
    /**
     * Must be set before build() is called; build reads it once and throws if it is null.
     */
    public Context context;

    public io.sentry.transport.p_2 build() {
        Context context = this.context;
        if (context != null) {
            io.sentry.transport.p_2 components = new io.sentry.transport.p_2();
            components.b = Providers.provide(Globals.instance);
            ContextFactory contextFactory = new ContextFactory(2, context);
            // Stored in c first because d, e, the host resolver and the state holder all read
            // components.c back, casting it to ContextFactory.
            components.c = contextFactory;
            DispatchHolder dispatchHolder = new DispatchHolder(2, contextFactory);
            components.d = Providers.provide(new io.sentry.internal.debugmeta.c_2(26, contextFactory, dispatchHolder));
            HttpClientFactory httpClientFactory = new HttpClientFactory(6, (ContextFactory) components.c);
            components.e = httpClientFactory;
            // The host resolver and the HTTP client factory stored in e together produce
            // metaProvider, which is kept in f and passed repeatedly below.
            Supplier2 hostResolver = Providers.provide(new HostResolver((ContextFactory) components.c, 0));
            Supplier2 metaProvider = Providers.provide(new io.sentry.internal.debugmeta.c_2(3, (HttpClientFactory) components.e, hostResolver));
            components.f = metaProvider;
            // A single state holder is shared by the three consumers below
            StateHolder stateHolder = new StateHolder((ContextFactory) components.c, metaProvider, new io.sentry.hints.i_2(1), 1);
            AppServiceHolder serviceHolder = new AppServiceHolder(
                (Supplier2)components.b,
                (Supplier2)components.d,
                stateHolder,
                metaProvider,
                metaProvider);
            // g is built last because its repository needs the service holder, an n3_2 and an
            // AppComponent, and all three depend on the fields set above.
            components.g = Providers.provide(new io.sentry.android.sqlite.SdkRepository(serviceHolder, new n3_2(
                (ContextFactory) components.c,
                (Supplier2)components.d,
                metaProvider,
                stateHolder,
                (Supplier2)components.b,
                metaProvider,
                metaProvider), new AppComponent(
                (Supplier2)components.b,
                metaProvider,
                stateHolder,
                metaProvider,
                1), 25));
            return components;
        }

        // Reached only when context is null; the message is the canonical name of Context followed
        // by "must be set".
        throw new IllegalStateException(Context.class.getCanonicalName() + " " + "must be set");
    }
}
