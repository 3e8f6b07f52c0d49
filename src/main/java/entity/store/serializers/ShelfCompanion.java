/*
 * Returns the ProductDetailEntitySerializer singleton typed for Book, which holds this as its
 * Companion.
 */
package entity.store.serializers;

public final class ShelfCompanion {
    public final kotlinx.serialization.KSerializer<Book> serializer() {
        return ProductDetailEntitySerializer.INSTANCE;
    }
}
