/*
 * Builds a new unmodifiable set on each get, from providers of single elements and providers of
 * whole collections. The collection providers are called first so their sizes can be added to the
 * single-provider count to size the HashSet. Single elements are added next, then the collection
 * elements. Duplicates collapse, and any null element throws.
 */
package app.di.provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class SetProvider<T> implements Provider2<Set<T>> {
    public static final int INITIAL_SIZE;

    static {
        INITIAL_SIZE = 0;
        InstanceProvider.of(Collections.EMPTY_SET);
    }

    public final List<Provider2<T>> singleProviders;
    public final List<Provider2<Collection<T>>> collectionProviders;

    public SetProvider(List<Provider2<T>> singleProviders, List<Provider2<Collection<T>>> collectionProviders) {
        this.singleProviders = singleProviders;
        this.collectionProviders = collectionProviders;
    }

    @Override public Set<T> get() {
        int totalSize = singleProviders.size();
        List<Collection<T>> providedCollections = new ArrayList<>(collectionProviders.size());
        for (int i = 0, size = collectionProviders.size(); i < size; i++) {
            Collection<T> providedCollection = collectionProviders.get(i).get();
            totalSize += providedCollection.size();
            providedCollections.add(providedCollection);
        }
        // Sizes the set for totalSize entries at load factor 0.75. A total of 6 gives (int)(6 /
        // 0.75 + 1) = 9, and totals below 3 just add one. From 1073741824 up, Integer.MAX_VALUE is
        // used.
        HashSet<T> contributions = new HashSet<>(totalSize < 3
                ? totalSize + 1
                : totalSize < 1073741824 ? (int) (totalSize / 0.75f + 1.0F) : Integer.MAX_VALUE);

        for (int i = 0, size = singleProviders.size(); i < size; i++) {
            T next = singleProviders.get(i).get();
            // A null element throws NullPointerException, and no set is returned.
            Objects.requireNonNull(next);
            contributions.add(next);
        }
        for (int i = 0, size = providedCollections.size(); i < size; i++) {
            for (T element : providedCollections.get(i)) {
                Objects.requireNonNull(element);
                contributions.add(element);
            }
        }
        return Collections.unmodifiableSet(contributions);
    }
}
