/*
 * Supplies DefaultLinkStore instances: create wraps a Context provider, and get reads that
 * provider and passes the Context to newInstance, which constructs a new store on each call.
 */
package com.stripe.android.link.account;

import android.content.Context;

import app.di.provider.Provider2;

public final class DefaultLinkStore_Factory implements Provider2 {
    private final Provider2 contextProvider;

    private DefaultLinkStore_Factory(Provider2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DefaultLinkStore_Factory create(Provider2 contextProvider) {
        return new DefaultLinkStore_Factory(contextProvider);
    }

    public static DefaultLinkStore newInstance(Context context) {
        return new DefaultLinkStore(context);
    }

    @Override
    public DefaultLinkStore get() {
        return newInstance((Context) this.contextProvider.get());
    }
}
