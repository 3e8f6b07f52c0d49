/*
 * Serializable sync reply holding two lists, items and categories, with PlaceholderSpan as its
 * Companion.
 */
package app.shelf.entity;

import java.util.List;
import app.support2.ProviderFactory;

@kotlinx.serialization.Serializable
public final class ShelfSyncResponse {
    public static final PlaceholderSpan Companion = new PlaceholderSpan();
    /**
     * Both slots are built lazily, from ProviderFactory(20) and ProviderFactory(21) respectively.
     */
    public static final kotlin.Lazy[] childSerializers = {kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProviderFactory(20)), kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProviderFactory(21))};
    public List items;
    public List categories;

}
