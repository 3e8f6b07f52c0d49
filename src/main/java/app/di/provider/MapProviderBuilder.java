/*
 * Collects value providers keyed by Class, in insertion order, rejecting null providers.
 */
package app.di.provider;

import java.util.LinkedHashMap;

public final class MapProviderBuilder<V> {
    public final LinkedHashMap<Class<?>, Provider2<V>> map;

    public MapProviderBuilder() {
        // A capacity of 15 lets 11 entries fit without a resize under the default load factor.
        this.map = new LinkedHashMap<>((int) (11 / 0.75f + 1.0F));
    }

    public final void put(Class<?> key, Provider2<V> providerOfValue) {
        if (providerOfValue == null)
            throw new NullPointerException("provider");
        // A repeated key replaces the earlier provider.
        map.put(key, providerOfValue);
    }
}
