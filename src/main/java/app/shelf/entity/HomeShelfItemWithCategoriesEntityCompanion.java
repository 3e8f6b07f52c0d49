package app.shelf.entity;

/**
 * Always returns the single HomeShelfItemWithCategoriesEntity serializer instance.
 */
public final class HomeShelfItemWithCategoriesEntityCompanion {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return HomeShelfItemWithCategoriesEntity.Companion.serializer();
    }

}
