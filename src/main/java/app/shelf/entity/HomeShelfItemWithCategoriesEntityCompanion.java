package app.shelf.entity;

/**
 * Always returns the single HomeShelfItemWithCategoriesEntitySerializer instance.
 */
public final class HomeShelfItemWithCategoriesEntityCompanion {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return HomeShelfItemWithCategoriesEntitySerializer.INSTANCE;
    }

}
