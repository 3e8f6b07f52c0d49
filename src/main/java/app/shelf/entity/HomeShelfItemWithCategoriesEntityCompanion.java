package app.shelf.entity;

/**
 * Always returns the single HomeShelfItemWithCategoriesEntitySerializer instance.
 */
public final class HomeShelfItemWithCategoriesEntityCompanion {
    
    public final lx.b_2 serializer() {
        return HomeShelfItemWithCategoriesEntitySerializer.INSTANCE;
    }

}
