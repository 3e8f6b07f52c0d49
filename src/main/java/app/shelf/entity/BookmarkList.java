/*
 * Serializable holder of one list, items.
 */
package app.shelf.entity;

import java.util.List;
import app.support2.ProviderFactory;

@kotlinx.serialization.Serializable
public final class BookmarkList {
    public static final AppContainer Companion = new AppContainer();
    /**
     * ProviderFactory(17) builds this slot on first use; under PUBLICATION, racing threads may
     * each build it, and one result is kept.
     */
    public static final kotlin.Lazy[] childSerializers = {kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProviderFactory(17))};
    public List items;

}
