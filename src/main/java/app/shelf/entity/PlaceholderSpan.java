package app.shelf.entity;

/**
 * Always returns the single ShelfSyncResponse serializer instance.
 */
public final class PlaceholderSpan {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return com.pelnetec.talnenia.entity.shelf.ShelfSyncResponse.Companion.serializer();
    }

}
