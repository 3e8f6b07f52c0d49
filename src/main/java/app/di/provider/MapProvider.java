package app.di.provider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link Provider2} of {@link Map} that is created from the values of other providers.
 *
 * @param <K> the {@link Map} key type
 * @param <V> the {@link Map} value type
 */
public final class MapProvider<K, V> extends AbstractMapProvider {
    public static final int DEFAULT_SIZE;

    static {
        DEFAULT_SIZE = 0;
        InstanceProvider.of(Collections.EMPTY_MAP);
    }

    public MapProvider(LinkedHashMap<K, Provider2<V>> map) {
        super(map);
    }


    @Override public Map<K, V> get() {
        int size = providers.size();
        // Capacity that fits size entries without rehashing at load factor 0.75, e.g. 6 gives 6 /
        // 0.75 + 1 = 9; huge sizes clamp to Integer.MAX_VALUE.
        int calculated = size < 3
                ? size + 1
                : size < 1073741824 ? (int) (size / 0.75f + 1.0F) : Integer.MAX_VALUE;
        LinkedHashMap<K, V> contributions = new LinkedHashMap<>(calculated);

        for (Map.Entry<K, Provider2<V>> entry : ((Map<K, Provider2<V>>) providers).entrySet()) {
            K key = entry.getKey();
            // Every provider is called on each get; values are not cached here.
            V value = entry.getValue().get();

            contributions.put(key, value);
        }
        return Collections.unmodifiableMap(contributions);
    }
}
